package com.htc.vr.bilog;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.htc.vr.bilog.core.BiJobService;
import com.htc.vr.bilog.core.BiLegacyService;
import com.htc.vr.bilog.core.TwitterEventHelper;
import com.htc.vr.bilog.utils.Consts;
import com.htc.vr.bilog.utils.FileFlagsHelper;
import com.htc.vr.bilog.utils.Utils;

import java.security.SecureRandom;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to generate a HTC VR BI Log JSONObject.
 *<ul>Usage:
 *<li>First, to create a BiLogger object, pass category into log().</li>
 *<li>Then, call addData() to add fields.</li>
 *<li>Finally, call send() to finish.</li></ul>
 *<blockquote><pre> BiLogger.log("CATEGORY").addData("KEY1", "VALUE1").send();</pre></blockquote>
 *<li>To initialize BiLogger, call <code>init</code> method with the application context and a log version.</li>
 */
public final class BiLogger {
    // *********** //
    // Definitions //
    // *********** //
    /**
     * Major version of the library
     */
    public static final int VERSION = 274;
    /**
     * The TAG PREFIX of the library
     */
    public static final String TAG_PREFIX = "[VrBi 274]";
    /**
     * The {@code TAG} of DEBUG mode
     */
    public static final String DEBUG_TAG = "VrBi";

    /**
     * Maximum length of an error log message.
     */
    public static final int BILOGGER_ERROR_LOG_MAX_LENGTH = 60000;

    private static final String TAG = BiLogger.TAG_PREFIX + "[Logger]";

    /////////////////////////////////////////////////
    //  [IMPORTANT] Change this public version!!!  //
    /////////////////////////////////////////////////
    private static final String PUBLIC_VERSION = "v27.4";

    private static final String DEFAULT_CATEGORY = "DefaultCategory";

    /**
     * (String)
     * Data key for Log category. Please make it as short as possible.
     */
    private static final String KEY_CATEGORY = "category";

    /**
     * (long)
     * Data key for time stamp in UTC seconds
     */
    private static final String KEY_TIMESTAMP = "timestamp";

    /**
     * (long)
     * Data key for time in UTC milliseconds
     */
    private static final String KEY_TIMESTAMP_MS = "tms";

    /**
     * (int)
     * Data key for raw time zone offset
     */
    private static final String KEY_TIMEOFFSET = "tz";

    /**
     * (String)
     * Data key for application id
     */
    private static final String KEY_APPID = "app_id";

    /**
     * (String)
     * Data key for application version
     */
    private static final String KEY_APPVERSION = "app_version";

    /**
     * (String)
     * Data key for hashed serial number
     */
    private static final String KEY_SERIAL_NUM = "serial_num";

    /**
     * (String)
     * Data key for hashed Android ID
     */
    private static final String KEY_ANDROID_ID = "android_id";

    /**
     * (int)
     * Data key for log format version
     */
    private static final String KEY_VERSION = "version";

    /**
     * (String)
     * Data key for manufacturer
     */
    private static final String KEY_MANUFACTURER = "manufacturer";

    /**
     * (String)
     * Data key for locale
     */
    private static final String KEY_LOCALE = "locale";

    /**
     * (String)
     * Data key for environment
     */
    private static final String KEY_ENVIRONMENT = "environment";

    /**
     * (int)
     * Data key for Android version
     */
    private static final String KEY_ANDROID_VERSION = "sdk_int";

    /**
     * (String)
     * Data key for hardware model
     */
    private static final String KEY_MODEL = "model";

    /**
     * (String)
     * Data key for hardware brand
     */
    private static final String KEY_BRAND = "brand";

    /**
     * (String)
     * Data key for hardware device
     */
    private static final String KEY_DEVICE = "device";

    /**
     * (String)
     * Data key for bundle lib version.
     */
    private static final String KEY_BI_LIB_VERSION = "bi_lib_version";

    /**
     * (String)
     * Data key for bundle lib platform.
     */
    private static final String KEY_BI_LIB_PLATFORM = "bi_lib_platform";

    /**
     * (String)
     * Bundle lib platform value for Android.
     */
    private static final String VALUE_BI_LIB_PLATFORM_ANDROID = "android";


    private static final String UNKNOWN = "unknown";

    private static final int MAX_LENGTH_NORMAL_LOG = 20000;
    private static final int MAX_LENGTH_HUGE_LOG = 100 * 1024;
    private static final int MAX_LENGTH_ERROR_LOG = 60000;

    /**
     * (String)
     * Error log application id.
     */
    private static final String ERROR_LOG_APP_ID = "error_log";
    /**
     * (int)
     * Error log category key : error_type.
     */
    private static final String ERROR_LOG_KEY_TYPE = "error_type";
    /**
     * (String)
     * Error log category key : app id.
     */
    private static final String ERROR_LOG_KEY_APPID = "error_appid";
    /**
     * (String)
     * Error log category key : error message.
     */
    private static final String ERROR_LOG_KEY_MESSAGE = "error_message";


    // **************** //
    // Extended classes //
    // **************** //

    /**
     * The enum for the serial number
     */
    public static enum EHash {
        /**
         * Do not hash serial number. It will be collected as plain text.
         */
        NONE,
        /**
         * hash serial number with SHA3
         */
        SHA3_224,
        /**
         * hash serial number with SHA-256.
         */
        SHA_256
    }

    // ************** //
    // Static objects //
    // ************** //
    private static Context applicationContext;
    /**
     * Default method. It is read each time a hash is first computed.
     */
    private static EHash mHash = EHash.SHA3_224;
    /**
     * The four hash caches are null until first use and are never cleared.
     */
    private static String hashed_sn = null;
    private static String hashed_sn_with_random = null;
    private static String hashed_android = null;
    private static String hashed_android_with_random = null;
    /**
     * Set only by the first successful init.
     */
    private static long sLogVersion;
    private static String sLogVersionName;
    private static String sDefaultAppId;
    private static String sEnvironment = "default";

    private static String serial_num;

    /**
     * Never reset once true.
     */
    private static boolean sIsInited = false;

    // ******** //
    // Fields   //
    // ******** //

    // Log data member.
    private JsonObjEx mLogContent;
    private String mAppId;
    private String mCategory = null;
    /**
     * A negative value means the send time is used.
     */
    private long mTimestamp = -1;

    // **************** //
    // Static methods   //
    // **************** //


    /**
     * Enable or disable BI.
     *
     * @param is_enable true => enable; false => disable
     */
    public static void setBiEnabled(Context context, boolean is_enable) {
        // The flag file is written and the queue notified only when the value actually changes.
        boolean mOldValue = FileFlagsHelper.getBoolean(context, Consts.FFNAME_BI_ENABLED);
        if (mOldValue != is_enable) {
            //Notify only when the setting value is changed.
            FileFlagsHelper.setBoolean(context, Consts.FFNAME_BI_ENABLED, is_enable);
            BiLogQueue.notifyEnabledChanged();
        }
    }

    /**
     * get BI enabled state.
     */
    public static boolean getBiEnabled(Context context) {
        return FileFlagsHelper.getBoolean(context, Consts.FFNAME_BI_ENABLED);
    }

    /**
     * Enable or disable TwitterEvent sending.
     *
     * @param is_enable true => enable; false => disable
     */
    public static void setTwitterEventEnabled(Context context, boolean is_enable) {
        // Same change-only rule as setBiEnabled.
        boolean mOldValue = FileFlagsHelper.getBoolean(context, Consts.FFNAME_TE_ENABLED);
        if (mOldValue != is_enable) {
            //Notify only when the setting value is changed.
            FileFlagsHelper.setBoolean(context, Consts.FFNAME_TE_ENABLED, is_enable);
            BiLogQueue.notifyEnabledChanged();
        }
    }

    /**
     * get TwitterEvent enabled state.
     */
    public static boolean getTwitterEventEnabled(Context context) {
        return FileFlagsHelper.getBoolean(context, Consts.FFNAME_TE_ENABLED);
    }

    // **************** //
    // 	Log APIS        //
    // **************** //

    /**
     * Initialize log engine. Call this before using BI.
     *
     * @param app_context      Application context.
     * @param version          VRCore version.
     * @param licenseAgreement Default setting of license agreement
     */
    public static void init(final Context app_context, int version, boolean licenseAgreement) {
        init(app_context, (long) version, licenseAgreement);
    }

    /**
     * Initialize log engine. Call this before using BI.
     *
     * @param app_context      Application context.
     * @param version          VRCore version.
     * @param licenseAgreement Default setting of license agreement
     */
    public static void init(final Context app_context, long version, boolean licenseAgreement) {
        // A null context leaves the library uninitialised, and every send keeps returning early.
        if (app_context == null) {
            DebugLog.e(TAG, "Cannot init BiLogger with null context.");
            return;
        }
        // Only the first successful call sets the context, version and app id. Later calls update
        // just the license agreement and warn if the version differs.
        if (!sIsInited) {
            DebugLog.d(TAG, "init");
            // ***The app_context is global context, remember it.*** //
            BiLogger.applicationContext = app_context.getApplicationContext();
            if (BiLogger.applicationContext == null) {
                BiLogger.applicationContext = app_context;
            }

            BiLogger.sLogVersion = version;
            // The package name becomes the default app id for every BiLogger created after this.
            BiLogger.sDefaultAppId = applicationContext.getPackageName();

            // The queue is set up before sIsInited turns true, so isInit() never reports a
            // half-initialised state.
            BiLogQueue.init(BiLogger.applicationContext, licenseAgreement);
        } else {
            BiLogQueue.updateDefaultUserAgreement(licenseAgreement);
            if (version != BiLogger.sLogVersion) {
                DebugLog.w(TAG, "Try to change log version from " + BiLogger.sLogVersion + " to " + version, new Throwable());
            }
        }

        sIsInited = true;
    }

    /**
     * Initialize log engine. Call this before using BI.
     * <p>Remark：Please use {@link #init(Context, int, boolean)} method.</p>
     *
     * @param app_context Application context.
     * @param version     VRCore version.
     */
    public static void init(final Context app_context, int version) {
        DebugLog.d(TAG, "version: " + version);
        init(app_context, version, false);
    }

    /**
     * Initialize log engine. Call this before using BI.
     * <p>Remark：Please use {@link #init(Context, long, boolean)} method.</p>
     *
     * @param app_context Application context.
     * @param version     VRCore version.
     */
    public static void init(final Context app_context, long version) {
        DebugLog.d(TAG, "version: " + version);
        init(app_context, version, false);
    }

    /**
     * Initialize log engine with the package's version code. Call this before using BI.
     * Falls back to version 1 if the package cannot be found.
     *
     * @param app_context Application context.
     */
    public static void init(final Context app_context) {
        try {
            init(app_context, getVersionCode(app_context));
        } catch (PackageManager.NameNotFoundException e) {
            // Version 1 is used when the own package cannot be found.
            init(app_context, 1);
        }
    }

    /**
     * Get version code for package. The value will be gotten and returned in either long or int
     * according to Android version.
     *
     * @param context Application context.
     * @return Version code of the package.
     * @throws PackageManager.NameNotFoundException
     */
    public static long getVersionCode(final Context context) throws PackageManager.NameNotFoundException {
        long version;
        // Android 9 (API 28) added getLongVersionCode; older releases only have the int
        // versionCode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            version = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } else {
            version = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0).versionCode;
        }
        return version;
    }

    /**
     * Set Twitter Auth info. Only applied after BiLogger is inited.
     *
     * @param token      Token string.
     * @param tokenToken Secret string.
     */
    public static void setTwitterAuthInfo(String token, String tokenToken) {
        if (isInit()) {
            BiLogQueue.setTwitterAuthInfo(token, tokenToken);
        } else {
            DebugLog.e(TAG, "setTwitterAuthInfo: Not initialized yet.");
        }
    }

    /**
     * Collect error log. Messages longer than 60000 characters are truncated.
     *
     * @param errorType Error type
     * @param message   error message.
     */
    public static void sendErrorLog(int errorType, String message) {
        if (isInit()) {
            // message must be non-null because length() is called on it. A 70000-character message
            // keeps at most its first 60000 characters; _send cuts it further so the whole log fits.
            if (message.length() > MAX_LENGTH_ERROR_LOG) {
                message = message.substring(0, MAX_LENGTH_ERROR_LOG);
            }
            // obtain() gives the DefaultCategory log. _send's isErrorLog path applies the 60000
            // limit to the whole JSON and replaces app_id.
            BiLogger.obtain().
                    addData(ERROR_LOG_KEY_APPID, sDefaultAppId).addData(ERROR_LOG_KEY_TYPE, errorType).addData(ERROR_LOG_KEY_MESSAGE, message)._send(true, false, sDefaultAppId, true);
        } else {
            DebugLog.e(TAG, "sendError: Not initialized yet.");
        }
    }

    /**
     * Collect error log with enable flag. Messages longer than 60000 characters are truncated.
     *
     * @param errorType Error type
     * @param message   error message.
     * @param enable    enable flag.
     */
    public static void sendErrorLog(int errorType, String message, boolean enable) {
        if (isInit()) {
            if (message.length() > MAX_LENGTH_ERROR_LOG) {
                message = message.substring(0, MAX_LENGTH_ERROR_LOG);
            }
            BiLogger.obtain().
                    addData(ERROR_LOG_KEY_APPID, sDefaultAppId).addData(ERROR_LOG_KEY_TYPE, errorType).addData(ERROR_LOG_KEY_MESSAGE, message)._send(true, false, sDefaultAppId, enable);
        } else {
            DebugLog.e(TAG, "sendError: Not initialized yet.");
        }
    }

    /**
     * Set the environment string. Use "default" as default environment.
     *
     * @param env Environment string.
     */
    public static void setEnvironment(String env) {
        DebugLog.d(TAG, "setEnvironment(" + env + ")");
        // null or empty keeps the previous environment, so sEnvironment is never empty.
        if (!TextUtils.isEmpty(env)) {
            sEnvironment = env;
        } else {
            DebugLog.e(TAG, "Environment string cannot be null or zero length.");
        }
    }

    /**
     * Set the serial number hashing method. If you do not call this, the library will apply
     * EHash.SHA3_224 as default.
     *
     * @param hashMethod An EHash entry.
     * @return Previous hashing method.
     * @deprecated Please use the default SHA3-224 hashing.
     */
    @Deprecated
    public static EHash setHashingMethod(EHash hashMethod) {
        // Applies only to hashes not yet cached; cached values are kept.
        EHash ret = mHash;
        mHash = hashMethod;
        return ret;
    }


    /**
     * Flush all saved logs. Same as {@link #flushAll()}.
     */
    public static void flush_all() {
        flushAll();
    }

    /**
     * Flush all saved logs. Call this while the quitting application.
     */
    public static void flushAll() {
        if (!isInit()) {
            DebugLog.e(TAG, "flush: Not initialized yet.");
            return;
        }
        DebugLog.d(TAG, "flushAll");
        // Both branches request a flush. flush() behaves identically.
        if (Utils.useJobScheduler()) {
            BiJobService.scheduleFlush(applicationContext, true);
        } else {
            BiLegacyService.startFlush(applicationContext);
        }
    }

    /**
     * Flush saved logs. Call this while the quitting application.
     */
    public static void flush() {
        if (!isInit()) {
            DebugLog.e(TAG, "flush: Not initialized yet.");
            return;
        }
        DebugLog.d(TAG, "flush");
        if (Utils.useJobScheduler()) {
            BiJobService.scheduleFlush(applicationContext, true);
        } else {
            BiLegacyService.startFlush(applicationContext);
        }
    }

    /**
     * Add twitter event to BiLogQueue and request to trigger twitter event sending if needed.
     *
     * @param json The JSONObject of a single TwitterEvent.
     * @return true if the event was valid and queued.
     */
    public static boolean addTwitterEvent(JSONObject json) {
        // This check runs before isInit, so a disabled flag returns false even before init.
        if (!Utils.isTwitterEventEnabled(applicationContext)) {
            DebugLog.localDebug(TAG, "addTwitterEvent: Not enabled");
            return false;
        }
        DebugLog.d(TAG, "addTwitterEvent");
        if (isInit()) {
            if (json == null) {
                return false;
            }

            if (TwitterEventHelper.isTwitterEventEnabled(applicationContext)) {
                // Check valid before send.
                String[] required_fields = new String[]{"id", "entity_id", "entity_type", "event_type", "application_type", "timestamp"};

                boolean bSyntaxOk = true;
                for (String field : required_fields) {
                    if (!json.has(field)) {
                        bSyntaxOk = false;
                        DebugLog.w(TAG, "Twitter event syntax error: missing field \"" + field + "\"");
                    }
                }

                if (json.has("timestamp")) {
                    try {
                        String timestamp = null;
                        timestamp = json.getString("timestamp");
                        // Exactly 13 digits, which is milliseconds. A 10-digit seconds value is
                        // rejected here, unlike in importAndSend.
                        if (!(timestamp.length() == 13 && TextUtils.isDigitsOnly(timestamp))) {
                            DebugLog.w(TAG, "Twitter event syntax error: timestamp should be numeric and its length should be 13.");
                            DebugLog.d(TAG, "Timestamp = " + timestamp);
                            bSyntaxOk = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        DebugLog.e(TAG, "addTwitterEvent: bad object", e);
                        return false;
                    }
                }

                if (bSyntaxOk) {
                    BiLogQueue.addTwitterEvent(json.toString());
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Send a JSON string for BI log. You should make sure your JSON object is well formed.
     *
     * @param biJsonString BI log JSON string.
     * @return 0 on success, 1 if the string is not JSON, 2 if the category is missing,
     * 3 if the timestamp is invalid, 4 if the time zone could not be added.
     */
    public static int importAndSend(String biJsonString) {
        // 0 means the log reached _send. It does not guarantee queuing, since _send can still drop
        // it when BI is disabled or the log is too long.
        int nRtn = 0;

        JSONObject log = null;
        try {
            // Step 1: Try to create a JSON Object using string importing.
            log = new JSONObject(biJsonString);
        } catch (JSONException e) {
            DebugLog.e(TAG, "JSON exception at importAndSend() checking input string:", e);
            nRtn = 1;
            return nRtn;
        }

        // Step 2: Check Category
        try {
            // A missing category throws and an empty one has length 0. Both return 2.
            int nIndex = log.getString(KEY_CATEGORY).length();
            if (nIndex <= 0) {
                nRtn = 2;
                return nRtn;
            }
        } catch (JSONException e) {
            DebugLog.e(TAG, "JSON exception at importAndSend() checking category", e);
            nRtn = 2;
            return nRtn;
        }

        // Step 3: Adding timestamp
        try {
            // The unit is decided by the digit count of the text form. For example, 1234567890 (10
            // digits) gives timestamp 1234567890 and tms 1234567890000. 1234567890123 (13 digits)
            // gives timestamp 1234567890. Negative values or other lengths return 3.
            long nTms = log.getLong(KEY_TIMESTAMP_MS);
            String strTms = log.getString(KEY_TIMESTAMP_MS);
            if (nTms >= 0 && strTms.length() == 10) {
                // Case 1: tms given in seconds
                log.put(KEY_TIMESTAMP, nTms);
                log.put(KEY_TIMESTAMP_MS, nTms * 1000);
            } else if (nTms >= 0 && strTms.length() == 13) {
                // Case 2: tms given in milliseconds
                log.put(KEY_TIMESTAMP, nTms / 1000);
            } else {
                nRtn = 3;
                return nRtn;
            }
        } catch (JSONException e) {
            DebugLog.e(TAG, "JSON exception at importAndSend() checking timestamp", e);
            nRtn = 3;
            return nRtn;
        }

        // Step 4: Adding timezone
        if (log.optInt(KEY_TIMEOFFSET, Integer.MIN_VALUE) == Integer.MIN_VALUE) {
            // Case 1: User never set it manually
            try {
                log.put(KEY_TIMEOFFSET, TimeZone.getDefault().getRawOffset());
            } catch (JSONException e) {
                DebugLog.e(TAG, "JSON exception at importAndSend() checking timezone", e);
                nRtn = 4;
                return nRtn;
            }
        }

        // Like _send, nothing is sent before init.
        if (!isInit()) {
            DebugLog.e(TAG, "importAndSend: Not initialized yet.");
            return nRtn;
        }

        // Step 5: Add mandatory fields.
        try {
            // log version
            log.put(KEY_VERSION, sLogVersion);

            // application's packagename
            log.put(KEY_APPID, sDefaultAppId);

            // environment
            log.put(KEY_ENVIRONMENT, sEnvironment);

            // device's serial number
            String hashed_sn = hash_sn(Utils.getDeviceSN(), true);
            log.put(KEY_SERIAL_NUM, hashed_sn);

            //manufacturer
            log.put(KEY_MANUFACTURER, Build.MANUFACTURER);

            //Locale
            String locale = BiLogger.applicationContext.getResources().getConfiguration().locale.toString();
            log.put(KEY_LOCALE, locale);

            //android sdkVersion
            log.put(KEY_ANDROID_VERSION, Build.VERSION.SDK_INT);

            //model
            log.put(KEY_MODEL, Build.MODEL);

            //brand
            log.put(KEY_BRAND, Build.BRAND);

            //device
            log.put(KEY_DEVICE, Build.DEVICE);

            //android id
            String androidId = Settings.Secure.getString(applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            String hashed_id = hash_androidId(androidId, true);
            log.put(KEY_ANDROID_ID, hashed_id);

            //app version
            PackageInfo packgeInfo = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0);
            String versionName = packgeInfo.versionName;
            log.put(KEY_APPVERSION, versionName);

        } catch (JSONException e) {
            DebugLog.e(TAG, "JSON exception at importAndSend() adding mandatory fields:", e);
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.e(TAG, "NameNotFoundException at importAndSend() adding app versioin:", e);
        }

        DebugLog.d(TAG, "BI log import successfully");

        BiLogger bilogger = new BiLogger(log);

        // isImport makes _send keep the imported category and timestamps instead of writing its
        // own.
        bilogger._send(false, true, sDefaultAppId, true);

        return nRtn;
    }

    /**
     * Define this idiomatic method for static import.
     *
     * @param log the BiLogger to send
     */
    public static void log(BiLogger log) {
        log.send();
    }

    /**
     * Logs from obtain() use the category "DefaultCategory" unless setCategory changes it.
     */
    public static BiLogger obtain() {
        return BiLogger.log(DEFAULT_CATEGORY);
    }

    // **************** //
    //  Public methods  //
    // **************** //

    /**
     * @return true if init() method has been called.
     */
    public static boolean isInit() {
        return sIsInited;
    }

    /**
     * To create a BiLogger object using a category.
     *
     * @param category the log category
     * @return a new BiLogger object
     */
    public static BiLogger log(String category) {
        return new BiLogger(category);
    }

    /**
     * To add a data with string value. This is the normal case and is strongly suggested.
     *
     * @param key   a non-null, non-empty string for the key. Both key and value cannot be null.
     * @param value String value associated with the key.
     * @return the BiLogger object itself
     */
    public BiLogger addData(String key, CharSequence value) throws DataConflictException {
        return addDataInner(key, value);
    }

    /**
     * To add a data with a JSONObject value. <p>
     * <strong>Please use {@link #addData(String key, CharSequence value)} instead.</strong></p>
     *
     * @param key   see {@link #addData(String key, CharSequence value)}
     * @param value see {@link #addData(String key, CharSequence value)}
     * @return the BiLogger object itself
     */
    @Deprecated
    public BiLogger addData(String key, Object value) throws DataConflictException {
        return addDataInner(key, value);
    }

    /**
     * A put that throws is only logged. The chain continues without that field.
     */
    public BiLogger addDataInner(String key, Object value) throws DataConflictException {
        try {
            this.mLogContent.put(key, value);
        } catch (JSONException e) {
            DebugLog.e(TAG, "JSON exception at addData()", e);
        }

        return this;
    }

    /**
     * To add a data with int value. This is the normal case and is suggested.
     *
     * @param key   a non-null, non-empty string for the key. Both key and value cannot be null.
     * @param value int value associated with the key.
     * @return the BiLogger object itself
     */
    public BiLogger addData(String key, int value) throws DataConflictException {
        return addDataInner(key, value);
    }

    /**
     * To add a data with long value. This is the normal case and is suggested.
     *
     * @param key   a non-null, non-empty string for the key. Both key and value cannot be null.
     * @param value long value associated with the key.
     * @return the BiLogger object itself
     */
    public BiLogger addData(String key, long value) throws DataConflictException {
        return addDataInner(key, value);
    }

    /**
     * To add a data with boolean value. This is the normal case and is suggested.
     *
     * @param key   a non-null, non-empty string for the key. Both key and value cannot be null.
     * @param value Boolean value associated with the key.
     * @return the BiLogger object itself
     */
    public BiLogger addData(String key, boolean value) throws DataConflictException {
        return addDataInner(key, value);
    }

    /**
     * To add a data with double value. This is the normal case and is suggested.
     *
     * @param key   a non-null, non-empty string for the key. Both key and value cannot be null.
     * @param value Double value associated with the key.
     * @return the BiLogger object itself
     */
    public BiLogger addData(String key, double value) throws DataConflictException {
        return addDataInner(key, value);
    }

    /**
     * Add the common fields to the log and queue it for sending.
     * The log may not be sent due to invalid data or size.
     */
    public void send() {
        // Uses the app id captured at creation or set by setAppId.
        _send(false, false, mAppId, true);
    }

    /**
     * @param appId the specified appId to be sent; the passed-in appId
     *              will not be clipped automatically.
     */
    public void sendWithAppId(String appId) {
        _send(false, false, appId, true);
    }

    /**
     * @param enabled true if the log is enabled to be sent.
     * @see #send()
     */
    public void send(boolean enabled) {
        _send(false, false, mAppId, enabled);
    }

    // Fills in the common fields and queues the log if it fits the size limit.
    private void _send(boolean isErrorLog, boolean isImport, String appId, boolean enabled) {
        // Both gates return silently apart from a debug line. Nothing is buffered for a later
        // enable.
        if (!isInit()) {
            DebugLog.e(TAG, "send: Not initialized yet.");
            return;
        }
        if (!Utils.isBiEnabled(applicationContext)) {
            DebugLog.localDebug(TAG, "send: Not enabled");
            return;
        }

        try {
            // skip this step if log is imported.
            if (!isImport) {
                /*CATEGORY*/
                mLogContent.put(KEY_CATEGORY, mCategory);
                /*TIMESTAMP*/
                mLogContent.put(KEY_TIMESTAMP, (mTimestamp < 0) ? (System.currentTimeMillis() / 1000) : (mTimestamp / 1000));
                mLogContent.put(KEY_TIMESTAMP_MS, (mTimestamp < 0) ? (System.currentTimeMillis()) : mTimestamp);
                /*TIMEZONE_OFFSET*/
                mLogContent.put(KEY_TIMEOFFSET, TimeZone.getDefault().getRawOffset());
            }

            /*LOG_VERSION*/
            mLogContent.put(KEY_VERSION, sLogVersion);

            /*APP_ID*/
            if (isErrorLog) {
                mLogContent.put(KEY_APPID, ERROR_LOG_APP_ID);
            } else {
                mLogContent.put(KEY_APPID, appId);
            }

            /*CONFIG*/
            mLogContent.put(KEY_ENVIRONMENT, sEnvironment);

            /*SERIAL_NUM*/
            String hashed_sn = hash_sn(Utils.getDeviceSN(), true);
            mLogContent.put(KEY_SERIAL_NUM, hashed_sn);

            //manufacturer
            mLogContent.put(KEY_MANUFACTURER, Build.MANUFACTURER);

            //Locale
            String locale = BiLogger.applicationContext.getResources().getConfiguration().locale.toString();
            mLogContent.put(KEY_LOCALE, locale);

            //android sdkVersion
            mLogContent.put(KEY_ANDROID_VERSION, Build.VERSION.SDK_INT);

            //model
            mLogContent.put(KEY_MODEL, Build.MODEL);

            //brand
            mLogContent.put(KEY_BRAND, Build.BRAND);

            //device
            mLogContent.put(KEY_DEVICE, Build.DEVICE);

            //android id
            String androidId = Settings.Secure.getString(applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            String hashed_id = hash_androidId(androidId, true);
            mLogContent.put(KEY_ANDROID_ID, hashed_id);

            //app version
            PackageInfo packgeInfo = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0);
            String versionName = packgeInfo.versionName;
            mLogContent.put(KEY_APPVERSION, versionName);

            // Bundle lib version
            mLogContent.put(KEY_BI_LIB_VERSION, PUBLIC_VERSION);

            // Bundle lib platform
            mLogContent.put(KEY_BI_LIB_PLATFORM, VALUE_BI_LIB_PLATFORM_ANDROID);

        } catch (Exception e) {
            DebugLog.e(TAG, "Failed to send log", e);
            return;
        }

        // Limits are 60000 for error logs, 102400 for apps flagged as huge-log, and 20000
        // otherwise. They are counted in string characters of the serialized JSON.
        int maxLength = isErrorLog ? MAX_LENGTH_ERROR_LOG : (
                Utils.isHugeLogApp(applicationContext) ? MAX_LENGTH_HUGE_LOG : MAX_LENGTH_NORMAL_LOG
        );

        String log_string = mLogContent.toString();

        // An error log's message is cut by the excess so that the log fits. Other oversized logs
        // are dropped whole, never truncated.
        if (isErrorLog && log_string.length() > maxLength) {
            String message = mLogContent.optString(ERROR_LOG_KEY_MESSAGE);
            try {
                mLogContent.put(ERROR_LOG_KEY_MESSAGE, message.substring(0, Math.max(0, message.length() - (log_string.length() - maxLength))));
            } catch (JSONException e) {
                DebugLog.e(TAG, "Failed to cut the error message", e);
            }
            log_string = mLogContent.toString();
        }
        if (log_string.length() > maxLength) {
            DebugLog.w(TAG, "Log size exceeds limitation: " + log_string.length() + " >= " + maxLength);
            return;
        }

        // Move to global BILOG Queue for further operation.

        BiLogQueue.addBiLog(sEnvironment, log_string);

    }

    /**
     * Manually set app id. It will overide the auto-detected app id value.
     *
     * @param appId The app id to apply.
     * @return The BiLogger itself.
     */
    public BiLogger setAppId(String appId) {
        mAppId = appId;
        return this;
    }

    /**
     * To create an array element in the JSON data object and return a {@link JsonObjEx} object so as
     * to allow adding fields into the newly created array element.
     * <p>Sample code that will result in "[{test1:"a"},{test2:"b"},{test1:"c"}]":</p>
     * <pre>
     * <code>
     *      BiLogger.obtain()
     *          .addArrayElement("test").addData("test1", "a").getParent()
     *          .addArrayElement("test").addData("test2", "b").getParent()
     *          .addArrayElement("test").addData("test1", "c").getParent()
     *          .send();
     * </code>
     * </pre>
     *
     * @param key non-null, non-empty: the key of the array in the JSON data
     * @return reference to the JsonObjEx object of the newly created array element
     */
    public JsonObjEx addArrayElement(String key) throws DataConflictException {
        return mLogContent.addArrayElement(key);
    }

    /**
     * Set the log's category. Usually don't need to call this, as BiLogger will use the category
     * that's set via calling log(yourCategory) before sending the log.
     * Don't call this method after call send(), unless you want to re-send the log under a different
     * category.
     *
     * @param category The category of the log.
     * @return The BiLogger itself.
     */
    public BiLogger setCategory(String category) {
        mCategory = category;
        return this;
    }

    /**
     * Set the log's timestamp in UTC milliseconds. Calling this is needed only in some corner cases.
     *
     * @param timestampInMilliseconds
     * @return The BiLogger itself.
     */
    public BiLogger setTimestamp(long timestampInMilliseconds) {
        mTimestamp = timestampInMilliseconds;
        return this;
    }


    // **************** //
    //  Private methods //
    // **************** //

    /**
     * To create a new BiLogger object with the given category. Use {@link #obtain()} or
     * {@link #log(String)} to get an object.
     */
    private BiLogger(String category) {
        // mAppId copies sDefaultAppId now. A logger created before init has a null app id.
        mLogContent = new JsonObjEx();
        mCategory = category;
        mAppId = sDefaultAppId;
    }

    // import constructor
    private BiLogger(JSONObject importJSON) {
        // mCategory stays null. That is fine only because the import path never writes the
        // category.
        try {
            mLogContent = new JsonObjEx(importJSON);
            mAppId = sDefaultAppId;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the raw serial when the method is NONE, with nothing cached. Otherwise the first
     * result for each no_random flag is cached and reused for the rest of the process, even if
     * setHashingMethod later picks another non-NONE method.
     */
    private static String hash_sn(String sn, boolean no_random) {

        if (!EHash.NONE.equals(mHash)) {
            // do hash.
            if (no_random) {
                // do hash without adding random.
                if (!EHash.NONE.equals(mHash) && hashed_sn == null) {
                    hashed_sn = hash(mHash, sn);
                }
                return hashed_sn;
            } else {
                // do hash with the random magic string appended.
                if (!EHash.NONE.equals(mHash) && hashed_sn_with_random == null) {
                    // The salt comes from the app's own shared preferences. Salted hashes
                    // therefore differ between apps, and change after that app's data is cleared.
                    hashed_sn_with_random = hash(mHash, sn + getBiMagicStr(applicationContext));
                }
                return hashed_sn_with_random;
            }
        }

        return sn;
    }

    // This method is just used for BILOG. No one else needs it.
    private static String hash(EHash hashMethod, String original) {
        String ret = "";

        // A null input yields an empty string, and the callers then cache that empty string as the
        // hash.
        if (original == null) {
            return ret;
        }

        switch (hashMethod) {
            case SHA3_224:
                ret = Utils.hash_SHA3_224(original);
                break;
            case SHA_256:
                ret = Utils.hash_SHA256(original);
                break;
            // Reached only with NONE, which neither caller passes, because both check for NONE
            // first.
            default:
                ret = (original != null) ? original : "";
        }

        // Prints the unhashed input, so it stays behind SECURE_LOG_FLAG rather than the normal
        // debug switches.
        DebugLog.secure(TAG, hashMethod.name() + ":" + (original != null ? ("\"" + original + "\"") : "null") + " >> \"" + ret + "\"");

        return ret;
    }

    /**
     * Same caching rules as hash_sn. The Settings value may be null, which hash() turns into an
     * empty string.
     */
    private static String hash_androidId(String android_id, boolean no_random) {
        if (!EHash.NONE.equals(mHash)) {
            // do hash.
            if (no_random) {
                // do hash without adding random.
                if (!EHash.NONE.equals(mHash) && hashed_android == null) {
                    hashed_android = hash(mHash, android_id);
                }
                return hashed_android;
            } else {
                // do hash with the random magic string appended.
                if (!EHash.NONE.equals(mHash) && hashed_android_with_random == null) {
                    hashed_android_with_random = hash(mHash, android_id + getBiMagicStr(applicationContext));
                }
                return hashed_android_with_random;
            }
        }
        return android_id;
    }

    // Random alphanumeric key of the given length.
    public static String generateSessionKey(int key_length) {
        String key = new String();
        String possible = new String("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz");

        int possible_length = possible.length();
        SecureRandom rnd = new SecureRandom();
        for (int i = 0; i < key_length; i++) {
            key += possible.charAt(rnd.nextInt(possible_length));
        }

        return key;
    }

    public static final String BI_MAGIC_STR = "B_MAGIC_I_STR";
    private static String MAGIC_STR = "";

    // Prepare a magic string for BI log, loading or creating it in the shared preferences if needed.
    private static String getBiMagicStr(Context context) {
        // Memoised for the process. It is read from preferences first, so every launch of the same
        // install uses the same salt.
        if (TextUtils.isEmpty(MAGIC_STR)) {
            MAGIC_STR = context.getSharedPreferences(BiLegacyService.SHAREDPREF_NAME, Context.MODE_PRIVATE).getString(BI_MAGIC_STR, "");
            if (TextUtils.isEmpty(MAGIC_STR)) {
                MAGIC_STR = generateSessionKey(10);
                // commit() writes synchronously, so the salt is stored before any hash built from
                // it is sent.
                context.getSharedPreferences(BiLegacyService.SHAREDPREF_NAME, Context.MODE_PRIVATE).edit().putString(BI_MAGIC_STR, MAGIC_STR).commit();
            }
        }
        return MAGIC_STR;
    }

    /**
     * Compile-class backward compatibility.
     * @return <code>true</code> always
     */
    public static boolean getAccountLogin() {
        // Always true, for compatibility only.
        return true;
    }

    /**
     * Compile-class backward compatibility.
     */
    public static void setAccountLogin(boolean bool) {
        // no-op
    }

    /**
     * Compile-class backward compatibility.
     */
    public void recycle() {
        // no-op
    }
}
