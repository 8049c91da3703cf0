/*
 * Describes a product for kotlinx serialization by id, platform, type, title and image;
 * itemOptionId and optionId become zero when missing from input.
 */
package com.htc.viveport.storeservice.storelib.data

import kotlinx.serialization.Serializable

@Serializable
data class Product(
    val id: String,
    val platform: AppPlatform,
    val type: AppType,
    val title: String,
    val image: Image,
    val itemOptionId: Int = 0,
    val optionId: Int = 0
)
