/*
 * Lists app-level functions; both entries keep the default timeout of 0.
 */
package com.htc.viveport.storeservice.storelib

enum class AppFunction(override val timeout: Int = 0) : IFunction {
    IsHandTrackingRequired,
    GetManifestInfo,
}
