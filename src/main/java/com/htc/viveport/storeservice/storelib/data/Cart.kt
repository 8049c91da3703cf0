/*
 * Serializable cart entry; quantity falls back to zero when omitted.
 */
package com.htc.viveport.storeservice.storelib.data

import kotlinx.serialization.Serializable

@Serializable
data class Cart(
    val id: String,
    val quantity : Int = 0
)
