/*
 * Serializable category row carrying a product list plus a separate totalProduct count.
 */
package com.htc.viveport.storeservice.storelib.data

import kotlinx.serialization.Serializable

@Serializable
data class CategoryRow(
    val id: Int,
    val name: String,
    val totalProduct: Int,
    val products: List<Product>
)
