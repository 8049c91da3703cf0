/*
 * Lifecycle functions; Prepare and UnInit both override the default 22 with timeout 0.
 */
package com.htc.viveport.storeservice.storelib

enum class Function(override val timeout: Int = 22) : IFunction {
    Prepare(timeout = 0), UnInit(timeout = 0)
}
