/*
 * Bundles currency, symbol, country and locale strings into one serializable value.
 */
package com.htc.viveport.storeservice.storelib.data

import kotlinx.serialization.Serializable

/**
 * Property names serve as the serialized field keys.
 */
@Serializable
data class StoreInfo(
    val currency: String,
    val symbol: String,
    val country: String,
    val locale: String,
    val localeDesc: String,
)
