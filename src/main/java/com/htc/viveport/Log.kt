/*
 * Formats every log line and writes it to Android's log under one fixed tag, with the caller's tag
 * moved into a "[tag]" prefix on the message. Each level function sends the message through
 * modify, which first truncates it and then, when checkPii is set, replaces any registered PII
 * value with "###". PiiKeywords holds those values in a shared map, guarded by its monitor.
 * Callers fill the map with init or putAll, and the masking pattern is read back through a LazyEx
 * delegate whose initializer is newRegex.
 */
package com.htc.viveport

import java.util.Locale
import java.util.regex.Pattern

/**
 * Logger
 */
object Log {

    private const val logTag = "vportS"

    /** Default length messages are truncated to */
    private const val maxLength = 333

    /**
     * A null receiver is logged as the text "null". These extensions can only be called where
     * Log's members are in scope.
     */
    fun String?.logD(tag: String) = d(tag, this ?: "null")
    fun String?.logI(tag: String) = i(tag, this ?: "null")
    fun String?.logW(tag: String) = w(tag, this ?: "null")
    fun String?.logE(tag: String) = e(tag, this ?: "null")

    /**
     * The member logI(message, tag) and the extension logI(tag) both compile to a JVM method
     * taking (String, String), so the member needs a different JVM name to avoid a clash.
     */
    @JvmName("logITagged")
    fun logI(message: String?, tag: String) = message.logI(tag)
    @JvmName("logWTagged")
    fun logW(message: String?, tag: String) = message.logW(tag)
    @JvmName("logETagged")
    fun logE(message: String?, tag: String) = message.logE(tag)

    /**
     * For example, d("Net", "hi") writes "[Net] hi" under the Android tag "vportS".
     */
    fun d(tag: String, message: String, truncate: Int = maxLength, checkPii: Boolean = false) = android.util.Log.d(
        logTag,
        modify(message, tag, truncate, checkPii)
    )

    fun i(tag: String, message: String, truncate: Int = maxLength, checkPii: Boolean = false) = android.util.Log.i(
        logTag,
        modify(message, tag, truncate, checkPii)
    )

    fun w(tag: String, message: String, truncate: Int = maxLength, checkPii: Boolean = false) = android.util.Log.w(
        logTag,
        modify(message, tag, truncate, checkPii)
    )

    fun e(tag: String, message: String, truncate: Int = maxLength, checkPii: Boolean = false) = android.util.Log.e(
        logTag,
        modify(message, tag, truncate, checkPii)
    )

    private fun modify(
        message: String,
        tag: String,
        truncate: Int,
        checkPii: Boolean,
    ): String {
        // Truncation runs before masking, so a PII value cut off at the limit is no longer matched
        // in full and is not masked. The tag prefix is added last, so the tag itself is never
        // masked.
        val truncated = message.truncate(truncate)
        val pii = if (checkPii) {
            PiiKeywords.regex?.replace(truncated, "###") ?: truncated
        } else {
            truncated
        }
        return "[$tag] $pii"
    }

    object PiiKeywords {
        private const val TAG = "PiiData"
        private val map = hashMapOf<String, String?>()
        private val regexDelegate = LazyEx("regexDelegate") { newRegex() }
        val regex: Regex? by regexDelegate

        @Synchronized
        fun putAll(vararg pairs: Pair<String, String?>) {
            // PiiKeywords logs with checkPii left false, so it never reads regex while building
            // it.
            Log.i(TAG, "putAll(${pairs.size})")
            // An empty call leaves the map unchanged and skips invalidate.
            if (pairs.isEmpty()) {
                return
            }
            map.putAll(pairs)
            regexDelegate.invalidate()
        }

        @Synchronized
        fun init(vararg pairs: Pair<String, String?>) {
            Log.i(TAG, "init(${pairs.size})")
            map.clear()
            regexDelegate.invalidate()

            if (pairs.isEmpty()) {
                Log.i(TAG, "init empty")
                return
            }
            // @Synchronized uses a reentrant lock, so calling putAll while already holding the
            // object's lock does not deadlock.
            putAll(*pairs)
        }

        @Synchronized
        internal fun newRegex(): Regex? {
            // Keys are used only in warnings. Only the values become pattern alternatives.
            if (map.size == 0) return null
            val arr = arrayListOf<String>()
            map.forEach { (k, v) ->
                val trimmed = v?.lowercase(Locale.ROOT)
                // The check is made on the lowercased value, so "Unknown", "NULL" or "None" are
                // also skipped.
                if (trimmed.isNullOrBlank() || trimmed == "unknown" || trimmed == "null" || trimmed == "none") {
                    Log.w(TAG, "Ignore adding $k:$v to piiMap")
                    return@forEach
                }
                // The original value is quoted unchanged, so regex metacharacters in it match
                // literally and the match is case-sensitive.
                arr.add(Pattern.quote(v))
            }
            Log.i(TAG, "pattern arr.size=${arr.size}")
            // With no value left, an empty group would match at every word boundary.
            if (arr.isEmpty()) return null
            // For example, values "Alice" and "42" give \b(\QAlice\E|\Q42\E)\b, which masks
            // "Alice" but not "Alicex".
            val p = """\b(${arr.joinToString("|")})\b"""
            return Regex(p)
        }
    }
}
