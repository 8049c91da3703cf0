/*
 * Models a bundle's details for kotlinx.serialization, grouping its text, media, included
 * products, pricing and bundle options.
 */
package com.htc.viveport.storeservice.storelib.data

import kotlinx.serialization.Serializable

@Serializable
data class BundleDetails(
        val id: String,
        val title: String,
        val desc: String,
        val shortDesc: String,
        val image: Image,
        val video: Video,
        val products: List<Product>,
        val pricing: Pricing,
        val bundleOptions: List<BundleOption>
) {
    /**
     * Each video field is nullable, so a bundle may carry any subset of cover image, MP4 and WebM
     * sources.
     */
    @Serializable
    data class Video(
            val coverImage: String?,
            val mp4: String?,
            val webm: String?
    )
}
