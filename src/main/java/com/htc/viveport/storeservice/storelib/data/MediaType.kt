/*
 * Lists media kinds, each encoded as the same numeric string by both Gson and
 * kotlinx.serialization.
 */
package com.htc.viveport.storeservice.storelib.data

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class MediaType {
    /**
     * Keep both names equal for each entry, or the two libraries would write different values.
     */
    @SerializedName("101")
    @SerialName("101")
    Image,

    @SerializedName("102")
    @SerialName("102")
    Mp4,

    @SerializedName("103")
    @SerialName("103")
    Webm,

    @SerializedName("104")
    @SerialName("104")
    ThreeDObject
}
