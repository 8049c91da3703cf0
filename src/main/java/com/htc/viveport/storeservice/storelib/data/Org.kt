/*
 * Holds a serializable organization record with a nested Role, plus role-key constants and two
 * String extensions that map a key, case-insensitively, to a display name or a RoleType.
 */
package com.htc.viveport.storeservice.storelib.data

import java.util.Locale
import kotlinx.serialization.Serializable

@Serializable
data class Org(
    val id: String,
    val publicId: String,
    val name: String,
    val contactEmail: String,
    val logo: String,
    val role: Role
) {
    companion object {
        const val ROLE_KEY_MANAGER_VIEW = "MANAGER_VIEW"
        const val ROLE_KEY_MANAGER_EDIT = "MANAGER_EDIT"
        const val ROLE_KEY_USER = "USER"
        const val ROLE_KEY_SMB = "SMB"
        const val ROLE_KEY_ADMIN = "ADMIN"

        fun String.toDMSName(): String {
            // Locale.ROOT keeps casing stable across device locales, so "admin" still matches
            // ADMIN under Turkish rules.
            return when (this.uppercase(Locale.ROOT)) {
                // Example: "smb" maps to "Personal"; USER and unknown keys fall to "Device User".
                ROLE_KEY_MANAGER_VIEW -> "Reader"
                ROLE_KEY_MANAGER_EDIT -> "Admin"
                ROLE_KEY_SMB -> "Personal"
                ROLE_KEY_ADMIN -> "Owner"
                else -> "Device User"
            }
        }

        fun String.toRoleType(): RoleType {
            return when (this.uppercase(Locale.ROOT)) {
                ROLE_KEY_MANAGER_EDIT -> RoleType.Manager_Edit
                ROLE_KEY_MANAGER_VIEW -> RoleType.Manager_View
                ROLE_KEY_SMB -> RoleType.SMB
                ROLE_KEY_ADMIN -> RoleType.Admin
                ROLE_KEY_USER -> RoleType.User
                else -> RoleType.User
            }
        }
    }

    /**
     * rid and name default to empty, so serialized input may omit them; type and key are required.
     */
    @Serializable
    data class Role(
        val rid: String = "",
        val type: RoleType,
        val key: String,
        val name: String = ""
    )
}
