/*
 * Immutable record of level, version, package and flag fields, serialized by kotlinx.serialization
 * with property names as keys.
 */
package com.htc.viveport.storeservice.storelib.data

import kotlinx.serialization.Serializable

@Serializable
data class ServiceInfo(
    val apiLevel: Int,
    val minLevel: Int,
    val versionCode: Int,
    val versionName: String,
    val packageName: String,
    val debug: Boolean,
    val stage: Boolean
)
