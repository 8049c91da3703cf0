/*
 * Serializable pair of flags for controller and hand-tracking support.
 */
package com.htc.viveport.storeservice.storelib.data

import kotlinx.serialization.Serializable

@Serializable
data class ManifestInfo(
    val controllerSupported: Boolean,
    val handTrackingSupported: Boolean
)
