/*
 * Platform enum stored as numeric strings for kotlinx.serialization and Gson alike.
 */
package com.htc.viveport.storeservice.storelib.data

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class AppPlatform {
    /**
     * Keep both annotations equal so the two libraries agree.
     */
    @SerialName("101")
    @SerializedName("101")
    Mobile,
    @SerialName("102")
    @SerializedName("102")
    PC,
    @SerialName("103")
    @SerializedName("103")
    MobilePC,
}
