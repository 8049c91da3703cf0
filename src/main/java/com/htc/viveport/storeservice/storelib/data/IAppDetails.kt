/*
 * Read-only contract for an app's detail fields: description, rating, release date, media gallery,
 * language support, and publisher and developer contacts; only appData may be null.
 */
package com.htc.viveport.storeservice.storelib.data

import java.util.Date

interface IAppDetails {
    val appData: AppData?
    val desc: String
    val contentRating: String
    val releaseTime: Date
    val genres: List<String>
    val playArea: List<String>
    val playerNum: List<String>
    val requiredToVerifyAge: Boolean
    val diskSpace: String
    val publisher: String
    val publisherEmail: String
    val developer: String
    val developerContact: String
    val developerIcon: String
    val lang_supported: LangSupported
    val gallery: List<Media>
    val privacyUrl: String
    val termsUrl: String
}
