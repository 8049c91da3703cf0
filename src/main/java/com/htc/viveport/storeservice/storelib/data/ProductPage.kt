/*
 * Serializable page of Product results, carrying item and page totals, page size and index.
 */
package com.htc.viveport.storeservice.storelib.data

import kotlinx.serialization.Serializable

@Serializable
data class ProductPage(
    val totalItemSize: Int,
    val pageSize: Int,
    val totalPageSize: Int,
    val pageIndex: Int,
    val items: List<Product>
)
