/*
 * Serializable record pairing an id and quantity with integer values.
 */
package com.htc.viveport.storeservice.storelib.data

import kotlinx.serialization.Serializable

@Serializable
data class BundleOption(
    val id: Int,
    val quantity: Int,
    val value: List<Int>
)
