/*
 * Serializable record of two prices, a description and a purchase state.
 */
package com.htc.viveport.storeservice.storelib.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding tolerates missing fields.
 */
@Serializable
data class PayPerDownload(
    val regularPrice: Float = 0.0f,
    val finalPrice: Float = 0.0f,
    var desc: String = "",
    var purchasable: PurchaseState = PurchaseState.NotAllowed
)
