package com.htc.viveport.storeservice.storelib.data

import com.htc.viveport.Log

/**
 * app data identifiable by [appId] and [packageName]
 *
 * @property appId from viveport Store to specify an app
 * @property packageName from android package name
 * @constructor Create AppDataId object
 */
class AppDataId(val appId: String, val packageName: String) {
    /**
     * The '&' joiner must match the split in toAppDataId.
     */
    private val idString: String = "$appId&$packageName"
    /**
     * Hash and equality use the lowercased string, so "A&B" equals "a&b".
     */
    private val hashCodeValue: Int by lazy { idString.lowercase().hashCode() }
    override fun toString(): String = idString
    override fun hashCode(): Int = hashCodeValue
    override fun equals(other: Any?): Boolean = when(other) {
        is AppDataId -> idString.lowercase() == other.idString.lowercase()
        else -> false
    }
    companion object {
        @JvmName("toAppDataIdOf")
        fun toAppDataId(str: String): AppDataId = str.toAppDataId()

        fun String.toAppDataId(): AppDataId {
            // Splits only at the first '&'. So "a&b&c" gives appId "a" and packageName "b&c".
            val list = split('&', limit = 2)
            // Without '&', first and last are the same element. So "abc" fills both fields with
            // "abc", and "" fills both with "".
            val id = AppDataId(
                list.firstOrNull() ?: "",
                list.lastOrNull() ?: ""
            )
            if(list.size != 2) {
                Log.w(
                    "String.toAppDataId",
                    "incorrect input str($this)->[appId(${id.appId}), pkg(${id.packageName})]"
                )
            }
            return id
        }
    }
}
