/*
 * Lazily opens one private SharedPreferences file for the whole process and returns the same
 * instance on later calls. The method is synchronized, so concurrent first calls open it only
 * once.
 */
package com.htc.vr.bilog.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.htc.vr.bilog.BiLogger;
import com.htc.vr.bilog.DebugLog;

public class SharedPrefHelper {
    private static final String TAG = BiLogger.TAG_PREFIX + "[SharedPrefHelper]";
    private static final String SHAREDPREF_NAME = "com.htc.vr.bilog";
    private static SharedPreferences sSharedPref = null;

    public static synchronized SharedPreferences get(Context ctx) {
        if (sSharedPref == null) {
            DebugLog.localDebug(TAG, "Init shared preferences");

            // The application context keeps the cached instance from holding an Activity; the
            // given context is the fallback.
            Context appCtx = ctx.getApplicationContext();
            if (appCtx == null) {
                appCtx = ctx;
            }

            sSharedPref = appCtx.getSharedPreferences(SHAREDPREF_NAME, Context.MODE_PRIVATE);
        }

        return sSharedPref;
    }
}
