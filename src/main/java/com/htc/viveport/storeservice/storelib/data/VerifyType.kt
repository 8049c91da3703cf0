/*
 * Lists six verification types, each mapped to a string code from "0" to "5" so that Gson and
 * kotlinx.serialization read and write the same value.
 */
package com.htc.viveport.storeservice.storelib.data

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/* Verification type, serialized by its numeric ID */

@Serializable
enum class VerifyType {
    /**
     * Both annotations on each constant must carry the same code; the code is a JSON string, so
     * Validation is written as "0" rather than the number 0.
     */
    @SerializedName("0")
    @SerialName("0")
    Validation,

    @SerializedName("1")
    @SerialName("1")
    Birthday,

    @SerializedName("2")
    @SerialName("2")
    Passport,

    @SerializedName("3")
    @SerialName("3")
    OldIdCard,

    @SerializedName("4")
    @SerialName("4")
    IdCard1987,

    @SerializedName("5")
    @SerialName("5")
    IdCard2021
}
