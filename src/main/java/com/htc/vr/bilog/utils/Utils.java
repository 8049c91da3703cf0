/*
 * Static helpers used by the logging code. They check whether the host package is in a fixed list,
 * hash strings to uppercase hex with SHA3-224 or SHA-256, and test battery state from the sticky
 * battery broadcast against two thresholds. They also read the device serial, choose a scheduler,
 * and read two file flags through FileFlagsHelper. The package check is computed once and cached,
 * while each battery check reads a fresh sticky intent.
 */
package com.htc.vr.bilog.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.text.TextUtils;

import com.htc.vr.bilog.BiLogger;
import com.htc.vr.bilog.DebugLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.bouncycastle.jcajce.provider.digest.SHA3;

public class Utils {
    private static final String TAG = BiLogger.TAG_PREFIX + "[Utils]";

    public enum BatteryConstraint {
        CHARGING_AND_NOT_LOW,
        CHARGING_OR_HIGH;
    }

    /**
     * Fractions of a full charge: 30% and 80% normally, raised to 95% and 97% when the debug flag
     * is set.
     */
    private static final float BATTERY_CONSTRAINT_LOW = (DebugFlags.LOCAL_DEBUG_BATTERY_LEVEL ? 0.95f : 0.30f);
    private static final float BATTERY_CONSTRAINT_HIGH = (DebugFlags.LOCAL_DEBUG_BATTERY_LEVEL ? 0.97f : 0.80f);

    private static final String[] HUGE_LOG_APP_LIST = {
            "com.htc.aiclient"
    };
    private static boolean sInited = false;
    private static boolean sIsHugeLogApp = false;

    /**
     * The package is compared against the list only on the first call; later calls reuse the
     * cached result whatever context they pass.
     */
    private static void init(Context context) {
        if (!sInited) {
            sInited = true;

            final String pkgName = context.getPackageName();
            if (pkgName != null) {
                for (String lp : HUGE_LOG_APP_LIST)
                {
                    if (pkgName.equals(lp)) {
                        DebugLog.secure(TAG, pkgName + " is huge log app");
                        sIsHugeLogApp = true;
                        break;
                    }
                }
            } else {
                DebugLog.w(TAG, "Unable to query package name");
            }
        }
    }

    public static boolean isHugeLogApp(Context context) {
        init(context);

        return sIsHugeLogApp;
    }

    /**
     * Null input or a hashing exception yields "" instead of throwing. The input is encoded as
     * UTF-8, and the 28-byte digest becomes 56 hex characters.
     */
    public static String hash_SHA3_224(final String txt) {
        DebugLog.localDebug(TAG, "before SHA3_224, txt: " + txt);
        byte[] mArray = null;

        if (txt != null) {
            try {
                SHA3.DigestSHA3 digestSHA3 = new SHA3.Digest224();
                digestSHA3.update(txt.getBytes("UTF-8"));
                mArray = digestSHA3.digest();
            } catch (Exception e) {
                DebugLog.e(TAG, "Hashing failed: " + txt, e);
            }
        }

        final String returnObj = (mArray != null) ? byte2Hex(mArray) : "";
        DebugLog.localDebug(TAG, "after  SHA3_224, returnObj: " + returnObj);
        return returnObj;
    }

    /**
     * Returns the 32-byte SHA-256 digest as 64 uppercase hex characters.
     */
    public static String hash_SHA256(String txt) {
        DebugLog.localDebug(TAG, "before SHA256, txt: " + txt);
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }

        md.reset();

        byte[] mArray = md.digest(txt.getBytes());
        String returnObj = (mArray != null) ? byte2Hex(mArray) : "";

        DebugLog.localDebug(TAG, "after  SHA256, returnObj: " + returnObj);

        return returnObj;
    }

    private static String byte2Hex(final byte[] bytes) {
        StringBuilder hexStr = new StringBuilder();

        for (byte b : bytes) {
            // Masking with 0xFF maps the signed byte to 0..255, so byte -1 prints "FF" and not
            // "FFFFFFFF".
            hexStr.append(String.format("%02X", b & 0xFF));
        }

        return hexStr.toString();
    }

    public static boolean isBatteryCharging(Context context) {
        // Registering with a null receiver only returns the current sticky ACTION_BATTERY_CHANGED
        // intent and registers nothing. A null result means no status is known, which is treated
        // as not charging.
        Intent batteryStatus = context.registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryStatus == null) {
            DebugLog.d(TAG, "Cannot send log now because without sticky intent of battery status be found");
            return false;
        }

        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

        // A full battery counts as charging, and so does an actively charging one.
        return status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    public static boolean isBatteryChargingAndNotLow(Context context) {
        return isBatteryStatusOk(context, BatteryConstraint.CHARGING_AND_NOT_LOW);
    }

    public static boolean isBatteryChargingOrHigh(Context context) {
        return isBatteryStatusOk(context, BatteryConstraint.CHARGING_OR_HIGH);
    }

    public static boolean isBatteryStatusOk(Context context, BatteryConstraint constraint) {
        Intent batteryStatus = context.registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryStatus == null) {
            DebugLog.d(TAG, "Cannot send log now because without sticky intent of battery status be found");
            return false;
        }

        final int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        final boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL;

        final int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        final int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Example: level 45 with scale 100 gives 0.45. That passes CHARGING_AND_NOT_LOW when
        // charging (above 0.30) but fails CHARGING_OR_HIGH when not charging (it needs more than
        // 0.80).
        final float levelRatio = (float) level / scale;
        DebugLog.i(TAG, "Charging = " + charging + ", level = " + (int) (levelRatio * 100));

        // Both comparisons are strict, so a ratio of exactly 0.30 fails CHARGING_AND_NOT_LOW.
        if (constraint == BatteryConstraint.CHARGING_AND_NOT_LOW) {
            return charging && levelRatio > BATTERY_CONSTRAINT_LOW;
        }

        return charging || levelRatio > BATTERY_CONSTRAINT_HIGH;
    }

    /**
     * From API 26, Build.getSerial throws SecurityException without the phone-state permission.
     * That case, an empty result, or "unknown" all fall back to Build.SERIAL.
     */
    public static String getDeviceSN() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                String serial = Build.getSerial();
                if (!TextUtils.isEmpty(serial) && !"unknown".equals(serial)) {
                    return serial;
                }
            } catch (SecurityException e) {
                DebugLog.d(TAG, "Unable to retrieve device SN");
            }

            return Build.SERIAL;
        }

        return Build.SERIAL;
    }

    public static boolean useJobScheduler() {
        // The debug flag forces the legacy scheduler; otherwise JobScheduler is chosen from API 24
        // (N).
        if (DebugFlags.LOCAL_DEBUG_USE_LEGACY_SCHEDULER) {
            return false;
        }

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isBiEnabled(Context context) {
        // Defaults for both flags come from their Desc objects in Consts, so an absent flag file
        // reads as that default.
        return FileFlagsHelper.getBoolean(context, Consts.FFNAME_BI_ENABLED);
    }

    public static boolean isTwitterEventEnabled(Context context) {
        return FileFlagsHelper.getBoolean(context, Consts.FFNAME_TE_ENABLED);
    }
}
