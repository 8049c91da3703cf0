/*
 * Keeps one shared instance that compares the device's current info (hashed serial, model, SIM
 * country and operator) with the last info saved to shared preferences, and builds a JSON
 * device_info record only when the two differ. The constructor reads serial and model once and
 * loads the saved snapshot. getDeviceInfoLog refreshes the SIM fields, sets a changed flag and
 * builds the record. commitChanges, called once the record has been delivered, copies current into
 * saved and persists it, so until then repeated calls keep returning a record.
 */
package com.htc.vr.bilog.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.htc.vr.bilog.BiLogger;
import com.htc.vr.bilog.DebugLog;
import com.htc.vr.bilog.utils.SharedPrefHelper;
import com.htc.vr.bilog.utils.Utils;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

class DeviceInfoCollector {
    private static final String TAG = BiLogger.TAG_PREFIX + "[DeviceInfoCollector]";

    /**
     * Lazy creation is guarded by the class lock, so concurrent first callers share one instance;
     * later calls ignore their context argument.
     */
    public static synchronized DeviceInfoCollector getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DeviceInfoCollector(context);
        }
        return sInstance;
    }

    protected DeviceInfoCollector(Context context) {
        // The application context is kept so the singleton does not hold a shorter-lived context;
        // the passed context is used only if getApplicationContext returns null.
        mAppContext = context.getApplicationContext();
        if (mAppContext == null) {
            mAppContext = context;
        }

        // Serial and model are read only here, so only the SIM fields can change during the life
        // of the instance; the serial is kept as a SHA-256 hash, never raw.
        mCurrentInfo.serial = Utils.hash_SHA256(Utils.getDeviceSN());
        mCurrentInfo.modelId = Build.MODEL;

        // Load saved device info from preference
        SharedPreferences preferences = SharedPrefHelper.get(context);
        // Missing keys load as null, and Info.equals treats two nulls as equal, so on a first run
        // with nothing saved the current info differs as soon as any current field is non-null.
        mSavedInfo.serial = preferences.getString(PREF_KEY_SAVED_INFO_SERIAL, null);
        mSavedInfo.modelId = preferences.getString(PREF_KEY_SAVED_INFO_MODEL_ID, null);
        mSavedInfo.countryIso = preferences.getString(PREF_KEY_SAVED_INFO_COUNTRY_ISO, null);
        mSavedInfo.simOperator = preferences.getString(PREF_KEY_SAVED_INFO_SIM_OPERATOR, null);

        // 0 means no snapshot has been saved yet.
        mSaveTime = preferences.getLong(PREF_KEY_SAVED_INFO_SAVE_TIME, 0);
    }

    public String getDeviceInfoLog() {
        updateDeviceInfo();
        // The flag is OR-ed rather than assigned, so a change found earlier but not yet committed
        // is still reported even if the SIM fields have since returned to the saved values.
        mIsChanged = mIsChanged || !mCurrentInfo.equals(mSavedInfo);

        if (mIsChanged) {
            DebugLog.secure(TAG, "DeviceInfo changed: " + mCurrentInfo.toString(), "DeviceInfo changed");

            JSONObject json = new JSONObject();
            try {
                json.put(KEY_CATEGORY, "device_info");
                json.put(KEY_SERIAL, mCurrentInfo.serial);
                json.put(KEY_MODEL_ID, mCurrentInfo.modelId);
                json.put(KEY_COUNTRY_ISO, mCurrentInfo.countryIso);
                json.put(KEY_SIM_OPERATOR, mCurrentInfo.simOperator);
                // The package name is added only to the record and is not part of the saved
                // snapshot, so it never causes a change by itself.
                json.put(KEY_APPID, mAppContext.getPackageName());
            } catch (JSONException e) {
                DebugLog.e(TAG, "Unable to parse device info", e);
                // A JSON error returns null, the same as no change, while mIsChanged stays set so
                // the next call tries again.
                return null;
            }
            return json.toString();
        } else {
            return null;
        }
    }

    /**
     * Does nothing unless getDeviceInfoLog has flagged a change; the flag is cleared first, then
     * the snapshot is copied in memory and written with apply, which persists asynchronously.
     */
    public void commitChanges() {
        if (mIsChanged) {
            mIsChanged = false;

            // Save current device info to memory
            mSavedInfo.copyFrom(mCurrentInfo);
            mSaveTime = System.currentTimeMillis();

            // Save current device info to preference
            SharedPrefHelper.get(mAppContext).edit()
                .putString(PREF_KEY_SAVED_INFO_SERIAL, mSavedInfo.serial)
                .putString(PREF_KEY_SAVED_INFO_MODEL_ID, mSavedInfo.modelId)
                .putString(PREF_KEY_SAVED_INFO_COUNTRY_ISO, mSavedInfo.countryIso)
                .putString(PREF_KEY_SAVED_INFO_SIM_OPERATOR, mSavedInfo.simOperator)
                .putLong(PREF_KEY_SAVED_INFO_SAVE_TIME, mSaveTime)
                .apply();

            DebugLog.secure(TAG, "Commit DeviceInfo = " + mSavedInfo.toString());
        }
    }

    //
    // Private classes, variables and methods
    ////

    private static DeviceInfoCollector sInstance = null;

    private Context mAppContext;

    // Constants
    private static final long FORCE_UPDATE_PERIOD = TimeUnit.DAYS.toMillis(7);

    // Device info
    private static class Info {
        String serial = null;
        String modelId = null;
        String countryIso = null;
        String simOperator = null;

        @Override
        public boolean equals(Object o) {
            boolean result = false;
            if (null != o && o instanceof Info) {
                Info deviceInfo = (Info) o;
                if (isTheSameString(this.serial, deviceInfo.serial)
                    && isTheSameString(this.modelId, deviceInfo.modelId)
                    && isTheSameString(this.countryIso, deviceInfo.countryIso)
                    && isTheSameString(this.simOperator, deviceInfo.simOperator)) {
                    result = true;
                }
            }
            return result;
        }

        public void copyFrom(Info info) {
            serial = info.serial;
            modelId = info.modelId;
            countryIso = info.countryIso;
            simOperator = info.simOperator;
        }

        /**
         * Null-safe comparison: two nulls are equal and null never equals a non-null, e.g. (null,
         * "") gives false.
         */
        static boolean isTheSameString(String str1, String str2) {
            return str1 != null ? str1.equals(str2) : str2 == null;
        }

        @Override
        public String toString() {
            return "DeviceInfo{" +
                "serial=" + serial +
                ", modelId=" + modelId +
                ", countryIso=" + countryIso +
                ", simOperator=" + simOperator + '}';
        }
    }

    /**
     * Current info is rewritten on every getDeviceInfoLog call; saved info changes only in the
     * constructor and in commitChanges.
     */
    private Info mCurrentInfo = new Info();
    private Info mSavedInfo = new Info();
    private long mSaveTime = 0;
    private boolean mIsChanged = false;

    @SuppressWarnings("ConstantConditions")
    private void updateDeviceInfo() {
        TelephonyManager tm = (TelephonyManager) mAppContext.getSystemService(Context.TELEPHONY_SERVICE);
        // If the telephony service is unavailable the SIM fields keep their previous values
        // instead of being cleared.
        if (tm != null) {
            mCurrentInfo.countryIso = tm.getSimCountryIso();
            mCurrentInfo.simOperator = tm.getSimOperator();
        }
    }

    boolean isDeviceSNAvailable() {
        return true;
    }

    //
    // SharedPreferences helper

    private static final String PREF_KEY_SAVED_INFO_SERIAL = "saved_device_info_serial";
    private static final String PREF_KEY_SAVED_INFO_MODEL_ID = "saved_device_info_model_id";
    private static final String PREF_KEY_SAVED_INFO_COUNTRY_ISO = "saved_device_info_country_iso";
    private static final String PREF_KEY_SAVED_INFO_SIM_OPERATOR = "saved_device_info_sim_operator";
    private static final String PREF_KEY_SAVED_INFO_SAVE_TIME = "saved_device_info_save_time";

    //
    // JSON keys

    private static final String KEY_CATEGORY = "category";
    /**
     * Field names of the record built by getDeviceInfoLog; the receiver reads the record by these
     * names.
     */
    private static final String KEY_SERIAL = "serial_num";
    private static final String KEY_MODEL_ID = "model_id";
    private static final String KEY_COUNTRY_ISO = "country_code";
    private static final String KEY_SIM_OPERATOR = "operator_plmn";
    private static final String KEY_APPID = "app_id";
}
