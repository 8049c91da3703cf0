/*
 * Subscription plan types, written as the strings "0" to "4" by both Gson and kotlinx
 * serialization.
 */
package com.htc.viveport.storeservice.storelib.data

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 *  Subscription plan type
 */
@Serializable
enum class PlanType {
    /**
     * Each constant needs both annotations with the same value, or Gson and kotlinx would use
     * different names.
     */
    @SerializedName("0")
    @SerialName("0")
    Free,
    @SerializedName("1")
    @SerialName("1")
    Monthly,
    @SerializedName("2")
    @SerialName("2")
    Annual,
    @SerializedName("3")
    @SerialName("3")
    Daily,
    @SerializedName("4")
    @SerialName("4")
    Hourly,
}
