/*
 * Role types encoded as the string codes "1001" to "1005", with the same code for Gson and
 * kotlinx.serialization.
 */
package com.htc.viveport.storeservice.storelib.data

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class RoleType {
    @SerializedName(value = "1001")
    @SerialName(value = "1001")
    Admin,

    @SerializedName(value = "1002")
    @SerialName(value = "1002")
    Manager_Edit,

    @SerializedName(value = "1003")
    @SerialName(value = "1003")
    Manager_View,

    @SerializedName(value = "1004")
    @SerialName(value = "1004")
    User,

    /**
     * A new role needs both annotations carrying one shared code.
     */
    @SerializedName(value = "1005")
    @SerialName(value = "1005")
    SMB
}
