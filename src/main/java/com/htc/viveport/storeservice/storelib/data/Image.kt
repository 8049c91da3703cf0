/*
 * Holds three image strings as a kotlinx-serializable value; decoding requires all three fields.
 */
package com.htc.viveport.storeservice.storelib.data

import kotlinx.serialization.Serializable

@Serializable
data class Image(
    val thumbnail: String,
    val portrait: String,
    val square: String
) {
}
