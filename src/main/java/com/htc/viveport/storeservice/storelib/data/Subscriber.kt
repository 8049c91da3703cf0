/*
 * Holds a subscriber's role, membership, cancellability and status, with optional expiration and
 * charge dates that default to null and go through DateAsLongSerializer.
 */
package com.htc.viveport.storeservice.storelib.data

import com.google.gson.annotations.SerializedName
import java.util.Date
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Subscriber(
    val userRole: String,
    val membership: String,
    val cancellable: Boolean,

    @Serializable(with = DateAsLongSerializer::class)
    val expirationDate: Date? = null,

    @Serializable(with = DateAsLongSerializer::class)
    val chargeDate: Date? = null,

    val status: Status
) {
    /**
     * On the wire, each status is its code string "201" to "204", not its enum name;
     * kotlinx.serialization (SerialName) and Gson (SerializedName) both use these same values.
     */
    @Serializable
    enum class Status {
        @SerialName("201")
        @SerializedName("201")
        NeverJoined,

        @SerialName("202")
        @SerializedName("202")
        Active,

        @SerialName("203")
        @SerializedName("203")
        Expired,

        @SerialName("204")
        @SerializedName("204")
        PaymentDeclined
    }
}
