/*
 * Holds price data for kotlinx serialization: an optional pay-per-download entry, a required
 * subscription, plus currency and symbol text.
 */
package com.htc.viveport.storeservice.storelib.data

import kotlinx.serialization.Serializable

@Serializable
data class Pricing(
    val payPerDownload: PayPerDownload? = null,
    val subscription: Subscription,
    val currency: String,
    val symbol: String
)
