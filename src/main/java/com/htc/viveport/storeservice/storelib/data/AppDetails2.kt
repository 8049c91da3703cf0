/*
 * Holds one app's store listing details as an immutable kotlinx-serialization record, with custom
 * serializers for the id and both dates.
 */
package com.htc.viveport.storeservice.storelib.data

import java.util.Date
import kotlinx.serialization.Serializable

/**
 * Only ownershipEndDate accepts null; no property has a default value, so decoding requires every
 * field to be present.
 */
@Serializable
data class AppDetails2(
    @Serializable(with = AppDataIdAsStringSerializer::class)
    val id: AppDataId,
    val status: AppStatus,
    @Serializable(with = DateAsLongSerializer::class)
    val ownershipEndDate: Date?,
    val title: String,
    val thumbnail: String,
    val verCode: Long,
    @Serializable(with = DateAsLongSerializer::class)
    val updateTime: Date,
    val platform: AppPlatform,
    val diskSpace: String,
    val contentRating: String,
    val playArea: List<String>,
    val developer: String,
    val publisher: String,
    val desc: String,
    val gallery: List<Media>,
)
