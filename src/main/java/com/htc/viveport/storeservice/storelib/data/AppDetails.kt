/*
 * Holds an app's store listing as an immutable IAppDetails value that kotlinx.serialization can
 * encode and decode.
 */
package com.htc.viveport.storeservice.storelib.data

import java.util.Date
import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding needs every field present, even appData, which may be
 * null. releaseTime needs DateAsLongSerializer because kotlinx.serialization has no built-in
 * serializer for java.util.Date.
 */
@Serializable
data class AppDetails(
    override val appData: AppData?,
    override val diskSpace: String,
    override val contentRating: String,
    override val requiredToVerifyAge: Boolean,
    override val playArea: List<String>,
    override val genres: List<String>,
    override val lang_supported: LangSupported,
    override val developer: String,
    override val developerContact: String,
    override val developerIcon: String,
    override val publisher: String,
    override val publisherEmail: String,
    override val privacyUrl: String,
    override val termsUrl: String,
    override val desc: String,
    override val gallery: List<Media>,
    override val playerNum: List<String>,
    @Serializable(with = DateAsLongSerializer::class)
    override val releaseTime: Date,
) : IAppDetails
