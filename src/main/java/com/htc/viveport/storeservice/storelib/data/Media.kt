/*
 * Mutable serializable media record in which only cover may be null.
 */
package com.htc.viveport.storeservice.storelib.data

import kotlinx.serialization.Serializable

@Serializable
data class Media(
    var title: String,
    var desc: String,
    var mediaType: MediaType,
    var url: String,
    var cover: String?
)
