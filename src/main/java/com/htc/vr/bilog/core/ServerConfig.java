/*
 * Keeps one server-issued upload configuration per environment name, caching it in memory and in a
 * SharedPreferences file named after that environment. get hands out a single shared instance per
 * environment, and callers run validate before reading the getters. On first use validate loads
 * the stored response. It downloads a new one when nothing usable is stored or the cached copy has
 * expired. A download posts the environment name to the init API with the local log count in the
 * path, then parses the JSON and persists it. Any failed download clears the timestamps and the
 * stored file, so the next validate starts over.
 */
package com.htc.vr.bilog.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.ArrayMap;

import com.htc.vr.bilog.BiLogger;
import com.htc.vr.bilog.DebugLog;
import com.htc.vr.bilog.utils.Consts;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

class ServerConfig {
    private final String mEnv;
    /**
     * Per-instance preference file name (prefix plus environment), so each environment stores its
     * own response and timestamps.
     */
    private final String PREF_NAME_SERVER_CONFIG;

    private static final String TAG = BiLogger.TAG_PREFIX + "[ServerConfig]";

    private static final String PREF_NAME_SERVER_CONFIG_PREFIX = "com.htc.vr.bilog.config.";
    private static final String PREF_KEY_UPDATE_TIME = "updateTime";
    private static final String PREF_KEY_EXPIRE_TIME = "expireTime";
    private static final String PREF_KEY_SERVER_RESPONSE = "response";

    private static final String PRODUCTION_URL = "https://vrbi.viveport.com";

    private static final int HTTPS_CONN_TIMEOUT = (int) TimeUnit.SECONDS.toMillis(10);
    private static final int HTTPS_TRANSFER_TIMEOUT = (int) TimeUnit.SECONDS.toMillis(10);

    private static final String API_INIT = "/api/vrbi/v1/init/";

    private static final String CONFIG_EXPIRE_TIME = "expire_time";
    private static final String CONFIG_COMPRESS = "compress";
    private static final String CONFIG_PACKAGE_SIZE = "package_size";
    private static final String CONFIG_PACKAGE_LINE = "package_line";
    private static final String CONFIG_SCREEN_OFF_ONLY = "screen_off_only";
    private static final String CONFIG_WIFI_ONLY = "wifi_only";
    private static final String CONFIG_DISABLE_ALARM = "disable_alarm";
    private static final String CONFIG_URL = "url";
    private static final String CONFIG_VERSION = "version";
    private static final String CONFIG_DEV_APPID = "dev_app_id";

    /**
     * Registry of instances keyed by environment, touched only inside the static synchronized get;
     * entries are never removed.
     */
    private static ArrayMap<String, ServerConfig> sConfigs = new ArrayMap<>();

    /**
     * Wall-clock milliseconds of the last successful download, or the stored value; zero in this
     * or mExpireTime makes validate take the load-from-storage path.
     */
    private long mUpdateTime = 0;
    /**
     * Lifetime of the config in milliseconds, taken from the response's seconds value.
     */
    private long mExpireTime = 0;

    // Config
    private boolean mShouldCompress = true;
    /**
     * Defaults that stay in force until a response is parsed; parsing falls back to the current
     * value, so a key missing from a later response keeps the earlier setting.
     */
    private int mPackageSize = 20 * 1024; // byte
    private int mPackageLine = 20;

    private boolean mScreenOffOnly = true;
    private boolean mWifiOnly = true;
    private boolean mDisableAlarm = false;
    private int mServerVersion = 0;
    /**
     * Environment-to-URL pairs from the response's url object, rebuilt on every parse.
     */
    private ArrayMap<String, String> mEnvUrlMap = new ArrayMap<>(3);
    private List<String> mDevAppIds = new ArrayList<>(10);

    static synchronized
    ServerConfig get(String env) {
        // Lazily creates the instance, so repeated calls with the same name share one object and
        // its cached state.
        ServerConfig serverConfig = sConfigs.get(env);
        if (serverConfig == null) {
            serverConfig = new ServerConfig(env);
            sConfigs.put(env, serverConfig);
        }
        return serverConfig;
    }

    private ServerConfig(String env) {
        mEnv = env;
        PREF_NAME_SERVER_CONFIG = PREF_NAME_SERVER_CONFIG_PREFIX + mEnv;
    }

    String environment() {
        return mEnv;
    }

    boolean shouldCompress() {
        return mShouldCompress;
    }

    int packageSize() {
        return mPackageSize;
    }

    int packageLine() {
        return mPackageLine;
    }

    @Deprecated
    boolean screenOffOnly() {
        return mScreenOffOnly;
    }

    @Deprecated
    boolean wifiOnly() {
        return mWifiOnly;
    }

    @Deprecated
    boolean disableAlarm() {
        return mDisableAlarm;
    }

    boolean isDev(String appId) {
        DebugLog.localDebug(TAG, "Version = " + mServerVersion + "/" + BiLogger.VERSION);
        // A server older than this library version treats every app as dev.
        return (mServerVersion < BiLogger.VERSION) || (mDevAppIds.contains(appId));
    }

    @Deprecated
    String getUrl(String env) {
        return mEnvUrlMap.get(env);
    }

    /**
     * Looks up this instance's own environment in the parsed url map; null before a successful
     * parse or when the response had no entry for it.
     */
    String getUrl() {
        return mEnvUrlMap.get(mEnv);
    }

    synchronized
    boolean validate(Context context, BiDBHelper dbHelper) {
        if ((mUpdateTime == 0) || (mExpireTime == 0)) {
            // First time try to get stored server config.
            try {
                SharedPreferences pref = context.getSharedPreferences(PREF_NAME_SERVER_CONFIG, Context.MODE_PRIVATE);
                mUpdateTime = pref.getLong(PREF_KEY_UPDATE_TIME, 0);
                mExpireTime = pref.getLong(PREF_KEY_EXPIRE_TIME, 0);
                String response = pref.getString(PREF_KEY_SERVER_RESPONSE, "");
                if (mUpdateTime == 0 || mExpireTime == 0 || response.isEmpty()) {
                    return downloadConfigLocked(context, dbHelper);
                } else {
                    if (!parseResponseLocked(response)) {
                        return downloadConfigLocked(context, dbHelper);
                    }
                }
            } catch (Exception e) {
                // Any failure while reading or parsing stored data is treated like a missing
                // config and falls through to a download.
                return downloadConfigLocked(context, dbHelper);
            }
        }
        // Valid window is update time ± lifetime; e.g. update 1,000,000 and lifetime 3,600,000
        // accepts now from -2,600,000 up to 4,599,999. The lower bound forces a refresh when the
        // clock has moved back past the window.
        long now = System.currentTimeMillis();
        if (now < (mUpdateTime + mExpireTime) && now >= (mUpdateTime - mExpireTime) ) {
            return true;
        } else {
            return downloadConfigLocked(context, dbHelper);
        }
    }

    private synchronized
    void resetConfig(Context context) {
        mUpdateTime = 0;
        mExpireTime = 0;
        mEnvUrlMap.clear();
        mDevAppIds.clear();
        context.getSharedPreferences(PREF_NAME_SERVER_CONFIG, Context.MODE_PRIVATE).edit().clear().apply();
    }

    private
    boolean downloadConfigLocked(Context context, BiDBHelper helper) {
        DebugLog.d(TAG, "Try to update config");

        Scanner scanner = null;
        try {
            final byte[] content = mEnv.getBytes();
            // The count of stored logs for this environment becomes the last path segment of the
            // init URL.
            long count = helper.getBiLogCount(mEnv);
            String url = PRODUCTION_URL;
            url += API_INIT + count + '/';
            HttpURLConnection connection = httpsPost(url, content);
            int respCode = connection.getResponseCode();
            if (respCode != 200) {
                DebugLog.d(TAG, "response code = " + respCode);
                resetConfig(context);
                return false;
            }
            StringBuilder sb = new StringBuilder(1024);
            scanner = new Scanner(connection.getInputStream());
            while (scanner.hasNextLine()) sb.append(scanner.nextLine());
            scanner.close();
            String response = sb.toString();
            if (!parseResponseLocked(response)) {
                resetConfig(context);
                return false;
            }

            // Stamped only after a successful parse, so expiry is measured from the moment of
            // download.
            mUpdateTime = System.currentTimeMillis();
            DebugLog.d(TAG, "Config will be expired at = " + Consts.LOG_DATE_FORMAT.format(mUpdateTime + mExpireTime));
            // Save config
            SharedPreferences pref = context.getSharedPreferences(PREF_NAME_SERVER_CONFIG, Context.MODE_PRIVATE);
            // Clears first so no keys from older formats remain; apply writes asynchronously,
            // while the in-memory fields are already current.
            pref.edit().clear()
                    .putLong(PREF_KEY_UPDATE_TIME, mUpdateTime).putLong(PREF_KEY_EXPIRE_TIME, mExpireTime)
                    .putString(PREF_KEY_SERVER_RESPONSE, response)
                    .apply();

            return true;
        } catch (Exception e) {
            DebugLog.w(TAG, "Unable to update config", e);
            resetConfig(context);
            return false;
        } finally {
            if (scanner != null) scanner.close();
        }
    }

    private
    boolean parseResponseLocked(String response) {
        DebugLog.secure(TAG, "config = " + response);
        try {
            JSONObject jobj = new JSONObject(response);

            // Seconds to milliseconds, e.g. 86400 becomes 86,400,000; a missing key gives 0, whose
            // window in validate is empty, so the next validate downloads again.
            mExpireTime = jobj.optLong(CONFIG_EXPIRE_TIME) * 1000;
            mShouldCompress = jobj.optBoolean(CONFIG_COMPRESS, mShouldCompress);
            mPackageSize = jobj.optInt(CONFIG_PACKAGE_SIZE, mPackageSize);
            mPackageLine = jobj.optInt(CONFIG_PACKAGE_LINE, mPackageLine);
            mScreenOffOnly = jobj.optBoolean(CONFIG_SCREEN_OFF_ONLY, mScreenOffOnly);
            mWifiOnly = jobj.optBoolean(CONFIG_WIFI_ONLY, mWifiOnly);
            mDisableAlarm = jobj.optBoolean(CONFIG_DISABLE_ALARM, mDisableAlarm);
            // A missing version becomes 0 rather than keeping the old value; isDev compares this
            // against the library version.
            mServerVersion = jobj.optInt(CONFIG_VERSION, 0);

            mDevAppIds.clear();
            JSONArray appIds = jobj.optJSONArray(CONFIG_DEV_APPID);
            if (appIds != null) {
                final int size = appIds.length();
                for (int i = 0; i < size; i++) {
                    String appId = appIds.getString(i);
                    // Empty entries are skipped so they can never match an app id.
                    if (appId != null && !appId.isEmpty()) {
                        DebugLog.d(TAG, "Dev app: " + appId);
                        mDevAppIds.add(appId);
                    }
                }
            }

            mEnvUrlMap.clear();
            JSONObject urlJobj = jobj.optJSONObject(CONFIG_URL);
            if (urlJobj == null) {
                return false;
            } else {
                Iterator<String> it = urlJobj.keys();
                while (it.hasNext()) {
                    String env = it.next();
                    String url = urlJobj.getString(env);
                    // Pairs with an empty environment or URL are dropped; a non-string value
                    // throws and fails the whole parse.
                    if (!env.isEmpty() && !url.isEmpty()) {
                        if (DebugLog.SECURE_LOG_FLAG) DebugLog.secure(TAG, "env " + env + " = " + url);
                        mEnvUrlMap.put(env, url);
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.w(TAG, "Unable to parse response", e);
            return false;
        }

        return true;
    }


    /**
     * setDoOutput makes HttpURLConnection send a POST; the body is written with a fixed length,
     * and the connection is returned unread so the caller can check the status and read the body.
     */
    private HttpURLConnection httpsPost(String urlStr, byte[] content) throws IOException {
        DebugLog.secure(TAG, "Https post to : " + urlStr);
        HttpURLConnection connection = (HttpURLConnection) new URL(urlStr).openConnection();
        connection.setDoOutput(true);
        connection.setFixedLengthStreamingMode(content.length);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setConnectTimeout(HTTPS_CONN_TIMEOUT);
        connection.setReadTimeout(HTTPS_TRANSFER_TIMEOUT);

        BufferedOutputStream out = new BufferedOutputStream(connection.getOutputStream());
        out.write(content);
        out.close();
        return connection;
    }
}
