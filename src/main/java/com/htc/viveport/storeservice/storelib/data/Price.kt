/*
 * Serializable price holding a currency, a current amount, and an optional original amount that
 * defaults to null.
 */
package com.htc.viveport.storeservice.storelib.data

import kotlinx.serialization.Serializable

@Serializable
data class Price(
    val currency: String,
    val current: DisplayValue,
    val original: DisplayValue? = null,
) {
    /**
     * Pairs ready-made display text with its numeric Float value.
     */
    @Serializable
    data class DisplayValue(
        val display: String,
        val value: Float
    )
}
