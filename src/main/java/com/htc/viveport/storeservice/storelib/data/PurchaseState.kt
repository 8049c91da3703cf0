/*
 * Purchase states encoded on the wire as the strings "0", "1" and "2".
 */
package com.htc.viveport.storeservice.storelib.data

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class PurchaseState {
    /**
     * The Gson and kotlinx names must stay equal, or the two serializers would read and write
     * different codes.
     */
    @SerializedName(value = "0")
    @SerialName(value = "0")
    NotPurchased,

    @SerializedName(value = "1")
    @SerialName(value = "1")
    Purchased,

    @SerializedName(value = "2")
    @SerialName(value = "2")
    NotAllowed,
}
