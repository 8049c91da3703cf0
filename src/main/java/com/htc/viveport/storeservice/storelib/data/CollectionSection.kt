/*
 * Serializable model of a collection section and its products, whose image and video groups can
 * each be collapsed to null through orNull when they hold no usable value.
 */
package com.htc.viveport.storeservice.storelib.data

import kotlinx.serialization.Serializable

/**
 * ├──Section
 *    └──Product
 *       ├──Image
 *       ├──Video
 *       ├──Gallery
 *       └──AppData
 *
 */

@Serializable
data class CollectionSection(
    val key: String,
    val name: String,
    val total: Int,
    val products: List<Product>
) {
    @Serializable
    data class Product(
        val id: String,
        val title: String,
        val images: Images?,
        val videos: Videos?,
        val gallery: List<String>?,
        val appData: AppData?
    )

    @Serializable
    data class Images(
        val large: String?,
        val medium: String?,
        val small: String?,
        val portrait: String?,
        val square: String?
    ) {
        /**
         * Returns null only when all five image fields are null or blank; a single non-blank field
         * keeps the whole object.
         */
        fun orNull() = if (
            large.isNullOrBlank() &&
            medium.isNullOrBlank() &&
            small.isNullOrBlank() &&
            portrait.isNullOrBlank() &&
            square.isNullOrBlank()
        ) null else this
    }

    @Serializable
    data class Videos(
        val mp4: Video?,
        val webm: Video?
    ) {
        /**
         * Checks only for null entries, so a present Video with blank fields still keeps this
         * object non-null.
         */
        fun orNull() = if (
            mp4 == null &&
            webm == null
        ) null else this
    }

    @Serializable
    data class Video(
        val cover: String?,
        val url: String
    ) {
        /**
         * Null only when both cover and url are blank; url is non-nullable, so plain isBlank
         * suffices.
         */
        fun orNull() = if (
            cover.isNullOrBlank() &&
            url.isBlank()
        ) null else this
    }
}
