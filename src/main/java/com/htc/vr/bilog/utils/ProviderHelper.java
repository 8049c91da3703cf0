/*
 * Wraps an unstable ContentProviderClient for one Uri, acquiring it lazily on the first insert or
 * call and closing it after 30 seconds without use. Every access goes through
 * ensureProviderClient, which re-arms the delayed close on one background HandlerThread shared by
 * all instances. Instance methods are synchronized, so the close runnable running on that thread
 * takes the same lock as callers before it swaps the client field. A DeadObjectException leads to
 * one reload and retry. Other RemoteExceptions propagate to the caller.
 */
package com.htc.vr.bilog.utils;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;

import com.htc.vr.bilog.BiLogger;
import com.htc.vr.bilog.DebugLog;

import java.util.concurrent.TimeUnit;

public class ProviderHelper {
    private static final String TAG = BiLogger.TAG_PREFIX + "[ProviderHelper]";

    /**
     * Idle timeout of 30000 ms; resetDelayClose posts the close without delay if this is zero or
     * less.
     */
    private static final long DELAY_CLOSE_INTERVAL =
            TimeUnit.SECONDS.toMillis(30L);

    private static HandlerThread sThread = null;
    private static Handler sHandler = null;

    /**
     * Static and synchronized, so the first constructor creates the thread and later instances
     * reuse its Handler.
     */
    private static synchronized void init() {
        if (sHandler == null) {
            sThread = new HandlerThread("BiPvdHelper");
            sThread.start();
            sHandler = new Handler(sThread.getLooper());
        }
    }

    private final Uri mUri;
    private ContentProviderClient mProviderClient = null;
    /**
     * Held per instance so removeCallbacks in resetDelayClose cancels only this instance's pending
     * close.
     */
    private Runnable mDelayCloseRunnable = new Runnable() {
        @Override
        public void run() {
            close();
        }
    };

    public ProviderHelper(Uri uri) {
        init();
        mUri = uri;
    }

    public synchronized Uri insert(Context ctx, ContentValues values) throws RemoteException {
        return insert(ctx, mUri, values);
    }

    /**
     * The client is always acquired for mUri, even when a different uri is passed for the insert.
     * Returns null when no provider resolves mUri.
     */
    public synchronized Uri insert(Context ctx, Uri uri, ContentValues values) throws RemoteException {
        ensureProviderClient(ctx);

        if (mProviderClient == null) {
            DebugLog.w(TAG, "Unable to resolve uri " + mUri.toString());
            return null;
        }

        Uri retUri = null;
        try {
            retUri = mProviderClient.insert(uri, values);
        } catch (DeadObjectException ex) {
            DebugLog.localDebug(TAG, "Content provider is dead for " + mUri.toString());

            // After the provider process dies, the insert is retried once with a freshly acquired
            // client. No client, or a second DeadObjectException that closes it, returns null.
            reloadProviderClient(ctx);

            try {
                retUri = mProviderClient == null ? null : mProviderClient.insert(uri, values);
            } catch (DeadObjectException ex2) {
                DebugLog.e(TAG, "Content provider is unstable for " + mUri.toString(), ex2);
                close();
            }
        }
        return retUri;
    }

    /**
     * Same acquire, retry-once and null-on-failure flow as insert, using the provider's call
     * method.
     */
    public synchronized Bundle call(Context ctx, String method, String arg, Bundle extras)
            throws RemoteException {
        ensureProviderClient(ctx);

        if (mProviderClient == null) {
            DebugLog.w(TAG, "Unable to resolve uri " + mUri.toString());
            return null;
        }

        Bundle retBundle = null;
        try {
            retBundle = mProviderClient.call(method, arg, extras);
        } catch (DeadObjectException ex) {
            DebugLog.localDebug(TAG, "Content provider is dead for calling " + method + " on " + mUri.toString());

            reloadProviderClient(ctx);

            try {
                retBundle = mProviderClient == null ? null : mProviderClient.call(method, arg, extras);
            } catch (DeadObjectException ex2) {
                DebugLog.e(TAG, "Content provider is unstable for " + mUri.toString(), ex2);
                close();
            }
        }
        return retBundle;
    }

    /**
     * ContentProviderClient.close exists from API 24 (N); release is used on older releases. The
     * field is nulled even if closing throws, so the next use acquires a fresh client.
     */
    public synchronized void close() {
        if (mProviderClient != null) {
            try {
                DebugLog.localDebug(TAG, "Close provider client of " + mUri.toString());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mProviderClient.close();
                } else {
                    mProviderClient.release();
                }
            } catch (Exception e) {
            }
            mProviderClient = null;
        }
    }

    /**
     * Removing first makes each use push the deadline back instead of stacking closes; for
     * example, uses at 0 s and 20 s lead to one close at 50 s.
     */
    private synchronized void resetDelayClose()
    {
        sHandler.removeCallbacks(mDelayCloseRunnable);
        if (DELAY_CLOSE_INTERVAL > 0) {
            sHandler.postDelayed(mDelayCloseRunnable, DELAY_CLOSE_INTERVAL);
        } else {
            sHandler.post(mDelayCloseRunnable);
        }
    }

    private synchronized void ensureProviderClient(Context ctx)
    {
        if (mProviderClient == null) {
            // Returns null when no provider matches the Uri, which callers check. An unstable
            // client reports provider death as DeadObjectException instead of taking this process
            // down with it.
            mProviderClient = ctx.getContentResolver().acquireUnstableContentProviderClient(mUri);
        }

        resetDelayClose();
    }

    private synchronized void reloadProviderClient(Context ctx) {
        // Closing first releases the dead client before a replacement is acquired. The result may
        // be null, which the retry in insert and call checks.
        close();
        mProviderClient = ctx.getContentResolver().acquireUnstableContentProviderClient(mUri);

        resetDelayClose();
    }
}
