/*
 * Serializable string lists for interface, audio and subtitle, all required when decoding.
 */
package com.htc.viveport.storeservice.storelib.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Backticks let the Kotlin keyword interface serve as a property name.
 */
@Serializable
data class LangSupported(
    @SerialName( "interface")
    val `interface`: List<String>,
    val audio: List<String>,
    val subtitle: List<String>
) {
}
