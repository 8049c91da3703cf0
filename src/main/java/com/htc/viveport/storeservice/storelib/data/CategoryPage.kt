/*
 * Serializable page holding one staff-picks row plus genre rows.
 */
package com.htc.viveport.storeservice.storelib.data

import kotlinx.serialization.Serializable

@Serializable
data class CategoryPage (
    val staffPicks: CategoryRow,
    val genre: List<CategoryRow>
)
