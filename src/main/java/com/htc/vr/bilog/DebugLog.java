/*
 * Gates Android logging behind flags: d, i, w and e write when LOG_FLAG is set or the shared debug
 * tag is loggable at that level. secure writes only when SECURE_LOG_FLAG is set, and localDebug
 * follows DebugFlags.LOCAL_DEBUG. Both flags are read once at class load and stay public and
 * mutable.
 */
package com.htc.vr.bilog;

import android.util.Log;

import com.htc.vr.bilog.utils.DebugFlags;

public class DebugLog {
    private static final String TAG = BiLogger.TAG_PREFIX + "[DebugLog]";

    /**
     * Starts false because loadLogFlag returns false, but any code can set it to turn on all
     * level-gated output.
     */
    public static boolean LOG_FLAG = loadLogFlag();
    public static boolean SECURE_LOG_FLAG = loadSecureLogFlag();

    public static void d(String tag, String message) {

        // Tests the shared DEBUG_TAG, not the caller's tag, so one loggable setting enables every
        // caller's messages.
        if (LOG_FLAG || Log.isLoggable(BiLogger.DEBUG_TAG, Log.DEBUG)) {
            Log.d(tag, message);
        }
    }


    public static void localDebug(String tag, String message) {
        if (DebugFlags.LOCAL_DEBUG) {
            Log.d(tag, message);
        }
    }

    public static void i(String tag, String message) {
        if (LOG_FLAG || Log.isLoggable(BiLogger.DEBUG_TAG, Log.INFO)) {
            Log.i(tag, message);
        }
    }

    /**
     * BiLogger passes unhashed identifiers here, so Log.isLoggable is ignored and only
     * SECURE_LOG_FLAG opens it.
     */
    public static void secure(String tag, String message) {
        if (SECURE_LOG_FLAG) {
            Log.i(tag, message);
        }
    }

    /**
     * Always writes exactly one message: beDebug when SECURE_LOG_FLAG is set, otherwise beRel.
     */
    public static void secure(String tag, String beDebug, String beRel) {
        if (SECURE_LOG_FLAG) {
            Log.i(tag, beDebug);
        } else {
            Log.i(tag, beRel);
        }
    }

    public static void w(String tag, String message) {
        if (LOG_FLAG || Log.isLoggable(BiLogger.DEBUG_TAG, Log.WARN)) {
            Log.w(tag, message);
        }
    }

    public static void w(String tag, String message, Throwable throwable) {
        if (LOG_FLAG || Log.isLoggable(BiLogger.DEBUG_TAG, Log.WARN)) {
            Log.w(tag, message, throwable);
        }
    }

    public static void e(String tag, String message) {
        if (LOG_FLAG || Log.isLoggable(BiLogger.DEBUG_TAG, Log.ERROR)) {
            Log.e(tag, message);
        }
    }

    public static void e(String tag, String message, Throwable throwable) {
        if (LOG_FLAG || Log.isLoggable(BiLogger.DEBUG_TAG, Log.ERROR)) {
            Log.e(tag, message, throwable);
        }
    }

    private static boolean loadLogFlag() {
        return false;
    }

    private static boolean loadSecureLogFlag() {
        return false;
    }
}
