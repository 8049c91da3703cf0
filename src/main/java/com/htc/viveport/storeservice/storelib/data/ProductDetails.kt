/*
 * Holds one store product's details as a kotlinx.serialization record, with the id written as a
 * string and each date written as a long through custom serializers.
 */
package com.htc.viveport.storeservice.storelib.data

import java.util.Date
import kotlinx.serialization.Serializable

/**
 * When decoding, ownershipEndDate and pricing default to null and may be left out; every other
 * property is required. Keys match property names as written, lang_supported included.
 */
@Serializable
data class ProductDetails(
    @Serializable(AppDataIdAsStringSerializer::class)
    val id: AppDataId,
    val status: AppStatus,
    @Serializable(DateAsLongSerializer::class)
    val ownershipEndDate: Date? = null,
    val title: String,
    val thumbnail: String,
    val verCode: Long,
    @Serializable(DateAsLongSerializer::class)
    val updateTime: Date,
    val platform: AppPlatform,
    val diskSpace: String,
    val contentRating: String,
    val playArea: List<String>,
    val genres: List<String>,
    val lang_supported: LangSupported,
    val developer: String,
    val developerContact: String,
    val developerIcon: String,
    val publisher: String,
    val publisherEmail: String,
    val privacyUrl: String,
    val termsUrl: String,
    val desc: String,
    val gallery: List<Media>,
    val pricing: Pricing? = null,
)
