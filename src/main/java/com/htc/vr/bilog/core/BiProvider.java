/*
 * Bridges app code to a content provider at authority '<package>.BiLog.Provider' that stores BI
 * logs and Twitter events and handles agreement and settings requests. The static methods run in
 * the calling process: ensureProviders lazily builds one root URI and two path URIs, inserts go
 * through ProviderHelper to the bi_log or twitter_event path, and other requests go through call
 * with a method name and a Bundle. On the provider side, insert writes enabled records to
 * BiDBHelper and schedules a flush. call first blocks cross-process binder threads until the main
 * looper has run, then dispatches by method name.
 */
package com.htc.vr.bilog.core;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.htc.vr.bilog.BiLogger;
import com.htc.vr.bilog.DebugLog;
import com.htc.vr.bilog.utils.ProviderHelper;
import com.htc.vr.bilog.utils.SharedPrefHelper;
import com.htc.vr.bilog.utils.Utils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class BiProvider extends ContentProvider {
    private static final String TAG = BiLogger.TAG_PREFIX + "[BiProvider]";

    // Authority
    private static final String AUTHORITY_SUFFIX = ".BiLog.Provider";

    /**
     * Path segments that pick the table in insert; they must match the URIs built in
     * ensureProviders.
     */
    private static final String PATH_BI_LOG = "bi_log";
    private static final String PATH_TWITTER_EVENT = "twitter_event";

    // Method
    private static final String METHOD_SET_TWITTER_AUTH_INFO = "methodSetTwitterAuthInfo";
    /**
     * Method names sent through call and matched by its switch; an unmatched name returns null.
     */
    private static final String METHOD_SET_DEFAULT_USER_AGREEMENT = "methodSetDefaultUserAgreement";
    private static final String METHOD_HAS_USER_AGREEMENT = "methodHasUserAgreement";
    private static final String METHOD_NOTIFY_ENABLED_CHANGED = "methodNotifyEnabledChanged";

    // Bundle key
    private static final String KEY_DEFAULT_USER_AGREEMENT = "default_user_agreement";
    private static final String KEY_TWITTER_AUTH_KEY = "twitter_auth_key";
    private static final String KEY_TWITTER_AUTH_SECRET = "twitter_auth_secret";
    private static final String KEY_HAS_USER_AGREEMENT = "has_user_agreement";

    // Preference key
    private static final String PREF_KEY_DEFAULT_USER_AGREEMENT = KEY_DEFAULT_USER_AGREEMENT;

    /**
     * Built once by ensureProviders and shared by all static helpers in this process; sContentUri
     * doubles as the already-built flag.
     */
    private static Uri sContentUri;
    private static ProviderHelper sContentProvider;
    private static Uri sBiLogUri;
    private static ProviderHelper sBiLogProvider;
    private static Uri sTwitterEventUri;
    private static ProviderHelper sTwitterProvider;

    /**
     * Also serves as the monitor for waitForProcessReady and setProcessReady; once true it is
     * never set back to false.
     */
    private static AtomicBoolean sIsProcessReady = new AtomicBoolean(false);
    private static Handler sMainHandler = null;
    /**
     * Per-process flags that keep notifyEnabledChanged from purging the same table again while it
     * stays disabled.
     */
    private static boolean sIsBIDbPurged = false;
    private static boolean sIsTEDbPurged = false;

    /**
     * Fails fast when the manifest lacks this provider or declares it under another authority. For
     * package 'a.b' the expected authority is 'a.b.BiLog.Provider'; only the first matching
     * provider is checked.
     */
    public static void verifyComponent(Context context) {
        ComponentName cn = new ComponentName(context, BiProvider.class.getName());
        Intent intent = new Intent().setComponent(cn);
        List<ResolveInfo> providers = context.getPackageManager()
                .queryIntentContentProviders(intent,
                        PackageManager.MATCH_ALL);
        if (providers.isEmpty()) {
            throw new IllegalStateException("Missing necessary component " + cn.toShortString());
        }

        ProviderInfo pi = providers.get(0).providerInfo;
        if (pi == null) {
            throw new IllegalStateException("Incorrect necessary component " + cn.toShortString());
        }

        String expectedAuthority = context.getPackageName() + AUTHORITY_SUFFIX;
        if (!expectedAuthority.equals(pi.authority)) {
            DebugLog.e(TAG, "Please check if 'applicationId' is set correctly in gradle files");
            throw new IllegalStateException("Expected authority '" + expectedAuthority + "' but found '" + pi.authority + "' for " + cn.toShortString());
        }
    }

    public static void addLog(Context context, String pkgName, String log) {
        ensureProviders(context);

        // The timestamp is taken in the caller's process at logging time, not when the provider
        // stores the row.
        ContentValues values = BiDBHelper.toBiLogValues(System.currentTimeMillis(), pkgName, log);
        try {
            sBiLogProvider.insert(context, values);
        } catch (RemoteException e) {
            // The failure is only logged: the entry is dropped and the caller is not told.
            DebugLog.w(TAG, "Failed to add BI log", e);
        }
    }

    public static void addTwitterLog(Context context, String content) {
        ensureProviders(context);

        ContentValues values = BiDBHelper.toTwitterEventValues(System.currentTimeMillis(), content);
        try {
            sTwitterProvider.insert(context, values);
        } catch (RemoteException e) {
            DebugLog.w(TAG, "Failed to add Twitter event", e);
        }
    }

    public static void setDefaultUserAgreement(Context context, boolean isAccepted) {
        ensureProviders(context);

        Bundle args = new Bundle();
        args.putBoolean(KEY_DEFAULT_USER_AGREEMENT, isAccepted);
        // Uses callSafe without a retry, so a failed IPC leaves the stored agreement unchanged and
        // only logs the error.
        callSafe(context, METHOD_SET_DEFAULT_USER_AGREEMENT, null, args);
    }

    public static void setTwitterAuthInfo(Context context, String key, String secret) {
        ensureProviders(context);

        Bundle args = new Bundle();
        args.putString(KEY_TWITTER_AUTH_KEY, key);
        args.putString(KEY_TWITTER_AUTH_SECRET, secret);
        callSafe(context, METHOD_SET_TWITTER_AUTH_INFO, null, args);
    }

    public static void notifyEnabledChanged(Context context) {
        // Unlike the other static helpers, it does not call ensureProviders first, so it relies on
        // an earlier call having built the URIs.
        callAndRetry(context, METHOD_NOTIFY_ENABLED_CHANGED, null, null);
    }

    public static boolean hasUserAgreement(Context context) {
        ensureProviders(context);

        Bundle out = callAndRetry(context, METHOD_HAS_USER_AGREEMENT, null, null);
        // A failed IPC, still null after the retry, counts as no agreement.
        return out != null && out.getBoolean(KEY_HAS_USER_AGREEMENT, false);
    }

    /**
     * Retries once when callSafe returns null. Off the main thread it sleeps 1 second first; on
     * the main thread it retries at once so the UI thread is not blocked.
     */
    private static Bundle callAndRetry(Context context, String method, String arg, Bundle extras) {
        Bundle out = callSafe(context, method, arg, extras);
        if (out == null) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ignored) {
                }
            }

            out = callSafe(context, method, arg, extras);
        }

        return out;
    }

    private static Bundle callSafe(Context context, String method, String arg, Bundle extras) {
        try {
            Bundle result = sContentProvider.call(context, method, arg, extras);
            // A null result becomes an empty Bundle, so null always means the IPC threw, which
            // callAndRetry relies on to decide whether to retry.
            return (result != null) ? result: new Bundle();
        } catch (Exception e) {
            DebugLog.e(TAG, "Failed IPC call to " + sContentUri, e);
            return null;
        }
    }

    /**
     * Synchronized so concurrent first calls build the URIs once. The authority uses the caller's
     * own package name, so the provider must belong to the same app.
     */
    private synchronized static void ensureProviders(Context context) {
        if (sContentUri != null) {
            return;
        }

        String authority = context.getPackageName() + AUTHORITY_SUFFIX;
        sContentUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority).build();
        sContentProvider = new ProviderHelper(sContentUri);

        sBiLogUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority).path(PATH_BI_LOG).build();
        sBiLogProvider = new ProviderHelper(sBiLogUri);

        sTwitterEventUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority).path(PATH_TWITTER_EVENT).build();
        sTwitterProvider = new ProviderHelper(sTwitterEventUri);
    }

    /**
     * Holds binder calls from other processes until the main looper has run a posted runnable.
     * Calls on the main thread or from this same process mark readiness at once, since waiting
     * there would block the thread that must run that runnable.
     */
    private static void waitForProcessReady() {
        synchronized (sIsProcessReady) {
            if (sIsProcessReady.get()) {
                return;
            }

            if (Looper.myLooper() == Looper.getMainLooper()) {
                DebugLog.localDebug(TAG, "waitForProcessReady(): This is main thread.");
                setProcessReady();
                return;
            }

            if (android.os.Process.myPid() == Binder.getCallingPid()) {
                DebugLog.localDebug(TAG, "waitForProcessReady(): This is in-process call.");
                setProcessReady();
                return;
            }

            // Only the first waiter posts the runnable; later waiters rely on it and are woken by
            // the same notifyAll.
            if (sMainHandler == null) {
                // Mark the process ready once the main looper runs
                sMainHandler = new Handler(Looper.getMainLooper());
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setProcessReady();
                    }
                });
            }

            try {
                DebugLog.d(TAG, "waitForProcessReady(): Waiting...");
                // wait releases the monitor so setProcessReady can enter it; on interrupt the
                // method returns even though the flag may still be false.
                sIsProcessReady.wait();
                DebugLog.d(TAG, "waitForProcessReady(): Ready");
            } catch (InterruptedException ignored) {
                DebugLog.d(TAG, "waitForProcessReady(): interrupted!");
            }
        }
    }

    private static void setProcessReady() {
        synchronized (sIsProcessReady) {
            DebugLog.localDebug(TAG, "waitForProcessReady(): Set process ready");
            sIsProcessReady.set(true);
            // notifyAll wakes every waiting binder thread, not just one.
            sIsProcessReady.notifyAll();
        }
    }

    @Override
    public boolean onCreate() {
        // Builds the URIs from the provider's own context, so provider-side code can use them too.
        ensureProviders(getContext());

        DebugLog.localDebug(TAG, "onCreate");

        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Null values are only logged; processing continues and the values are still handed to
        // BiDBHelper.
        if (values == null) {
            DebugLog.w(TAG, "Received empty values");
        }

        String path = extractUriPath(uri);
        switch (path) {
            case PATH_BI_LOG:
                // BI log and set alarm to flush
                try {
                    // Records are stored only while BI logging is enabled and are otherwise
                    // dropped without a log; any exception, including one from scheduling, is
                    // logged and swallowed.
                    if (Utils.isBiEnabled(getContext())) {
                        BiDBHelper.getInstance(getContext()).writeBiLog(values);
                        scheduleAutoFlush();
                    }
                } catch (Exception e) {
                    DebugLog.e(TAG, "Failed to write BI log", e);
                }
                break;

            case PATH_TWITTER_EVENT:
                // Twitter event and set alarm to flush
                if (Utils.isTwitterEventEnabled(getContext()) && TwitterEventHelper.isTwitterInitialized(getContext())) {
                    // Reached only when events are enabled and auth info is initialized; if either
                    // check fails, the event is dropped with the same warning.
                    try {
                        BiDBHelper.getInstance(getContext()).writeTwitterLog(values);
                        scheduleAutoFlush();
                    } catch (Exception e) {
                        DebugLog.e(TAG, "Failed to write Twitter event", e);
                    }
                } else {
                    DebugLog.w(TAG, "Drop event due to Twitter info is not intialized");
                }
                break;

            default:
                DebugLog.w(TAG, "Unknown uri path " + path);
                break;
        }

        // Always null: callers never receive a row URI.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Every method waits for process readiness before touching preferences or the database.
        waitForProcessReady();

        DebugLog.localDebug(TAG, "call " + method);

        switch (method) {
            case METHOD_SET_TWITTER_AUTH_INFO:
                setTwitterAuthInfo(extras);
                break;

            case METHOD_SET_DEFAULT_USER_AGREEMENT:
                setDefaultUserAgreement(extras);
                break;

            case METHOD_HAS_USER_AGREEMENT:
                // The only method that returns data; the others return null, which callSafe turns
                // into an empty Bundle.
                return hasUserAgreement();

            case METHOD_NOTIFY_ENABLED_CHANGED:
                notifyEnabledChanged();
                break;
        }

        return null;
    }

    /**
     * The flush mechanism follows Utils.useJobScheduler, the same check BiPowerReceiver uses to
     * skip its own scheduling.
     */
    private void scheduleAutoFlush() {
        if (Utils.useJobScheduler()) {
            BiJobService.scheduleFlush(getContext(), false);
        } else {
            BiLegacyService.scheduleAutoFlush(getContext());
        }
    }

    private String extractUriPath(Uri uri) {
        String path = uri.getPath();
        // Only one leading slash is dropped, so '/bi_log/x' becomes 'bi_log/x' and reaches the
        // default case in insert.
        if (path.charAt(0) == '/') {
            path = path.substring(1);
        }

        return path;
    }

    /**
     * Stores the default agreement, then re-evaluates the combined agreement. If it holds and any
     * BI log or event is waiting, a flush is scheduled so stored data is sent without waiting for
     * the next insert.
     */
    private synchronized void setDefaultUserAgreement(Bundle extras) {
        boolean isAccepted = extras.getBoolean(KEY_DEFAULT_USER_AGREEMENT);

        DebugLog.d(TAG, "Set default agreement to " + isAccepted);

        SharedPrefHelper.get(getContext()).edit()
                .putBoolean(PREF_KEY_DEFAULT_USER_AGREEMENT, isAccepted)
                .apply();

        // The agreement can still be true after storing false, through the dialog preference
        // checked in hasUserAgreement.
        Bundle args = hasUserAgreement();
        if (args.getBoolean(KEY_HAS_USER_AGREEMENT)) {
            BiDBHelper dbHelper = BiDBHelper.getInstance(getContext());

            if (dbHelper.hasAnyBiLog() || dbHelper.hasTwitterEvents()) {
                scheduleAutoFlush();
            }
        }
    }

    /**
     * Synchronized with setDefaultUserAgreement on this instance, so setter calls run one at a
     * time.
     */
    private synchronized void setTwitterAuthInfo(Bundle extras) {
        TwitterEventHelper.setTwitterAuthInfo(
                getContext(),
                extras.getString(KEY_TWITTER_AUTH_KEY),
                extras.getString(KEY_TWITTER_AUTH_SECRET));
    }

    private Bundle hasUserAgreement() {
        // Defaults to true when never set. When false, the answer falls back to the
        // 'show_user_agree_dialog' preference: agreed only if that flag is stored as false. An
        // unset flag reads as true, so confirmed stays false.
        boolean confirmed = SharedPrefHelper.get(getContext()).getBoolean(PREF_KEY_DEFAULT_USER_AGREEMENT, true);

        if (!confirmed) {
            SharedPreferences pref = getContext().getSharedPreferences(
                    "show_user_agree_dialog",
                    Context.MODE_PRIVATE);
            boolean showDialog = pref.getBoolean("show_user_agree_dialog", true);
            confirmed = !showDialog;
        }

        Bundle out = new Bundle();
        out.putBoolean(KEY_HAS_USER_AGREEMENT, confirmed);
        return out;
    }

    /**
     * Purges a table on the first notification after it becomes disabled; re-enabling clears the
     * flag so a later disable purges again. For example, disable, disable, enable, disable purges
     * the BI logs twice.
     */
    private void notifyEnabledChanged() {
        if (!Utils.isBiEnabled(getContext())) {
            if (!sIsBIDbPurged) {
                sIsBIDbPurged = true;
                DebugLog.d(TAG, "Purge BI database due to disabled");
                BiDBHelper.getInstance(getContext()).purgeAllBiLog();
            }
        } else {
            sIsBIDbPurged = false;
        }

        if (!Utils.isTwitterEventEnabled(getContext())) {
            if (!sIsTEDbPurged) {
                sIsTEDbPurged = true;
                DebugLog.d(TAG, "Purge TE database due to disabled");
                BiDBHelper.getInstance(getContext()).purgeAllTwitterEvents();
            }
        } else {
            sIsTEDbPurged = false;
        }
    }
}
