/*
 * Wraps a call outcome as a Status plus a text payload, and decodes that payload into a typed
 * object only when the status is SUCCESS.
 */
package com.htc.viveport.storeservice.storelib

import com.htc.viveport.Log
import com.htc.viveport.myGson
import com.htc.viveport.myJson
import kotlinx.serialization.decodeFromString

data class Result(
    val status: Status,
    val message: String = ""
) {
    inline fun <reified T> toJsonObj(isKotlinSerializer: Boolean = false): T? {
        return when (status) {
            Status.SUCCESS -> {
                try {
                    if (isKotlinSerializer) {
                        myJson.decodeFromString<T>(message)
                    } else {
                        myGson.fromJson(message, T::class.java)
                    }
                } catch (e: Exception) {
                    Log.e(
                        "Result.toJsonObj",
                        "<${T::class}>[$e]($this)",
                        999
                    )
                    // Decoding failures are logged with the target type and this Result, then
                    // rethrown, so callers get the exception rather than null.
                    throw e
                }
            }
            else -> null
        }
    }
}
