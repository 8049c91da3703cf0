/*
 * Serializable promotion record with a required id; its four text fields may be null.
 */
package com.htc.viveport.storeservice.storelib.data

import kotlinx.serialization.Serializable

@Serializable
data class Promotion(
    val id: String,
    val desc: String?,
    val promoStr: String?,
    val priceStr: String?,
    val tag: String?
)
