/*
 * Tells single apps from bundles, stored as numeric strings by kotlinx.serialization and Gson.
 */
package com.htc.viveport.storeservice.storelib.data

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class AppType {
    @SerialName("101")
    @SerializedName("101")
    Single,
    @SerialName("102")
    @SerializedName("102")
    Bundle,
}
