/*
 * Holds shared store-library helpers: a watchdog constant, a Date formatter that accepts null, a
 * comparison of kotlinx.serialization and Gson round trips that only logs, and a Result
 * post-processor for app icons. handleAppIcon reads a JSON array of AppData from a Result's
 * message and rewrites icon URIs to local file paths. It answers through the callback with the
 * original, the rewritten or an error Result.
 */
@file:JvmName("CommonKt")

package com.htc.viveport.storeservice.storelib

import com.htc.viveport.AppIconUtil
import com.htc.viveport.Log
import com.htc.viveport.Log.logW
import com.htc.viveport.getMethodName
import com.htc.viveport.myGson
import com.htc.viveport.toJson
import com.htc.viveport.storeservice.storelib.data.AppData
import com.htc.viveport.storeservice.storelib.data.AppDataId
import com.htc.viveport.storeservice.storelib.data.AppStatus
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Used as the timeout of CarVrFunction.GetInstalledApps.
 */
const val WATCHDOG_TIMEOUT_GETINSTALLEDAPPS_IN_SEC = 25

/**
 * Formats with the shared pattern yy/MM/dd HH:mm:ss.SSS; a null receiver yields the literal text
 * "null" instead of throwing.
 */
fun Date?.toShortString(): String = this?.let {
    simpleDateFormat.format(this)
} ?: "null"

/**
 * Locale.US keeps digits and separators stable on every device; one instance is reused by each
 * toShortString call.
 */
private val simpleDateFormat = SimpleDateFormat("yy/MM/dd HH:mm:ss.SSS", Locale.US)
/**
 * Only logs: each step writes a warning tagged with the caller's method name, and any decoding
 * exception propagates because nothing here catches it.
 */
fun kotlinxJsonVsGson() {
    val methodName = getMethodName()
    run {
        @Serializable
        data class Project(val name: String, val language: String)

        Project("kotlinx.serialization", "Kotlin").let { obj: Project ->
            // Serializing objects
            val jsonStr = Json.encodeToString(obj)
            logW("$jsonStr", methodName)

            // Deserializing back into objects
            Json.decodeFromString<Project>(jsonStr).let { obj2: Project ->
                logW("$obj2", methodName)
                logW("json obj equal=${obj2 == obj}", methodName)
            }
        }
    }
    // Sample AppData with an error status; the second Date is Date(-1L), one millisecond before
    // the epoch, so date encoding is exercised in both libraries.
    AppData(
        id = AppDataId("appId", "pkgName"),
        status = AppStatus(
            state = AppStatus.State.INSTALLING,
            updatable = true,
            error = AppStatus.Error(
                AppStatus.ErrType.INSTALL_CONFLICT_UPDATE_INCOMPATIBLE,
                "mock Err data for test"
            ),
        ),
        "mock title",
        "mock thumbnail url",
        9999L,
        Date(), Date(-1L)
    ).let { obj: AppData ->
        // Serializing objects
        val jsonStr = Json.encodeToString(obj)
        logW("$jsonStr", methodName)

        val gsonStr = obj.toJson()
        logW("$gsonStr", methodName)
        // Only the string lengths are compared, not the text itself.
        logW("str.len equal=${jsonStr.length == gsonStr.length}", methodName)

        // Deserializing back into objects
        val jsonObj = Json.decodeFromString<AppData>(jsonStr).also { obj2: AppData ->
            logW("$obj2", methodName)
            logW("json obj equal=${obj2 == obj}", methodName)
        }

        // Checks that kotlinx can read Gson's output and that the result equals kotlinx's own
        // round trip.
        Json.decodeFromString<AppData>(gsonStr).let { obj2: AppData ->
            logW("$obj2", methodName)
            logW("json from gson str, equal=${obj2 == jsonObj}", methodName)
        }

        // Reverse check: Gson reads its own output, and the result is compared with the original
        // object.
        myGson.fromJson(gsonStr, AppData::class.java).let { gsonObj ->
            logW("$gsonObj", methodName)
            logW("gson obj equal=${gsonObj == obj}", methodName)
        }
    }

}

fun Result.handleAppIcon(callback: (Result) -> Unit) {
    // Non-success results go to the callback untouched, with the original message.
    if (status != Status.SUCCESS) {
        callback(this)
        return
    }
    // Any failure while parsing or rewriting ends in a callback with Status.ERROR and a message
    // starting "AppIcon Err:".
    runCatching {
        val appDatas: Array<AppData>? = when (status) {
            Status.SUCCESS -> try {
                // Parse errors are logged with the result's text and rethrown, so runCatching
                // turns them into the error Result.
                myGson.fromJson(message, Array<AppData>::class.java)
            } catch (e: Exception) {
                Log.e("Result.toJsonObj", "<${Array<AppData>::class}>[$e]($this)", 999)
                throw e
            }
            else -> null
        }
        // appIcon:// thumbnails are turned into local icon file paths
        val json = appDatas?.map {
            it.copy(
                thumbnail = if (it.thumbnail.startsWith(AppIconUtil.uriPrefix)) {
                    "file://${AppIconUtil.getIconPath(it.thumbnail.substring(AppIconUtil.uriPrefix.length))}"
                } else it.thumbnail
            )
        }?.toJson()
        // If parsing produced null, the message becomes an empty string rather than the original
        // text.
        callback(copy(message = json ?: ""))
    }.onFailure { e ->
        callback(Result(Status.ERROR, "AppIcon Err:${e.message}"))
    }
}
