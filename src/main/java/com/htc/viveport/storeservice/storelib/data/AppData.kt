/*
 * Holds one store app's listing as a kotlinx-serializable record, encoding its id as a string and
 * each date as a long through custom serializers.
 */
package com.htc.viveport.storeservice.storelib.data

import java.util.Date
import kotlinx.serialization.Serializable

/**
 * Decoded input may omit any field with a default; activityTime then becomes Date(0), the epoch.
 */
@Serializable
data class AppData(
    @Serializable(AppDataIdAsStringSerializer::class)
    val id: AppDataId,
    val status: AppStatus,
    val title: String,
    val thumbnail: String,
    val verCode: Long,
    @Serializable(DateAsLongSerializer::class)
    val updateTime: Date,
    @Serializable(DateAsLongSerializer::class)
    val ownershipEndDate: Date,
    @Serializable(DateAsLongSerializer::class)
    val activityTime: Date = Date(0),
    val category: AppCategory = AppCategory.APP_WAVEVR,
    val subscription: Boolean = false,
    val price: Price? = null,
    val promotion: Promotion? = null,
    val immersionId: Int = 0,
    val genreIds: List<String> = listOf()
)
