/*
 * Uploads queued records from BiDBHelper in one pass and tells the caller whether everything is
 * done, a retry is needed, or work remains for a later run. flush first checks battery and
 * network, then runs the BI log upload and the twitter event upload in the requested order,
 * skipping the second once a timeout or stop flag is set. Both uploads call canSendLogOrThrow
 * before each batch, so setTimedOut and setUnsatisfied, called from another thread through
 * volatile flags, halt a running upload at its next check. Private Throwable subclasses carry
 * those signals out of the loops and are mapped to Result values.
 */
package com.htc.vr.bilog.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.htc.vr.bilog.BiLogger;
import com.htc.vr.bilog.DebugLog;
import com.htc.vr.bilog.utils.Utils;

import java.util.List;

class FlushWorker {
    private static final String TAG = BiLogger.TAG_PREFIX + "[FlushWorker]";

    /**
     * FLUSH uploads only BI logs and returns after the first sent package; AUTO and ALL upload
     * both kinds of data and differ only in the checks made by canSendLog.
     */
    enum FlushType {
        AUTO,
        @Deprecated FLUSH,
        ALL
    }

    private Context mAppContext;
    private FlushType mFlushType;

    // Mutex flags
    private volatile boolean mIsTimedOut = false;
    /**
     * Set from other threads while flush runs and never cleared, so once either is set every later
     * check on this worker fails.
     */
    private volatile boolean mIsUnsatisfied = false;

    FlushWorker(Context context, FlushType type) {
        mAppContext = context.getApplicationContext();
        if (mAppContext == null) {
            mAppContext = context;
        }
        mFlushType = type;
    }

    /**
     * The next canSendLogOrThrow throws ResultTimedOut, which the upload methods report as
     * UNSATISFIED.
     */
    void setTimedOut() {
        DebugLog.d(TAG, "setTimedOut");
        mIsTimedOut = true;
    }

    /**
     * The next canSendLogOrThrow throws ResultUploadFailed, which the upload methods report as
     * ERROR_RETRY.
     */
    void setUnsatisfied() {
        DebugLog.d(TAG, "Stop");
        mIsUnsatisfied = true;
    }

    /**
     * checkTwitterFirst only matters for types other than FLUSH, where it picks which upload runs
     * first.
     */
    Result flush(boolean checkTwitterFirst) {
        DebugLog.d(TAG, "Flush type = " + mFlushType.name());

        if (!canSendLog()) {
            // A failed initial battery or network check returns ERROR_RETRY before the database is
            // opened.
            return Result.ERROR_RETRY;
        }

        BiDBHelper dbHelper;
        try {
            dbHelper = BiDBHelper.getInstance(mAppContext);
        }
        catch(Exception ex) {
            DebugLog.e(TAG, "Unable to open database");
            return Result.ERROR_RETRY;
        }

        Result resultOrder1 = null;
        Result resultOrder2 = null;

        if (mFlushType == FlushType.FLUSH) {
            resultOrder1 = uploadBiLogs(dbHelper);
        } else {
            if (checkTwitterFirst) {
                resultOrder1 = uploadTwitterEvent(dbHelper);
                if (!mIsTimedOut && !mIsUnsatisfied) {
                    resultOrder2 = uploadBiLogs(dbHelper);
                }
            } else {
                resultOrder1 = uploadBiLogs(dbHelper);
                if (!mIsTimedOut && !mIsUnsatisfied) {
                    resultOrder2 = uploadTwitterEvent(dbHelper);
                }
            }
        }
        // The second result, when present, replaces the first, but the checks below look at both
        // so a retry or stop from either one wins.
        Result result = resultOrder1;
        if (resultOrder2 != null) {
            result = resultOrder2;
        }

        // Priority is ERROR_RETRY, then UNSATISFIED, then leftover rows. Example: in FLUSH mode
        // one package is sent and uploadBiLogs returns FINISHED, but if more BI logs remain the
        // row check gives UNSATISFIED.
        if (resultOrder1 == Result.ERROR_RETRY || result == Result.ERROR_RETRY) {
            result = Result.ERROR_RETRY;
        } else if (resultOrder1 == Result.UNSATISFIED || result == Result.UNSATISFIED) {
            result = Result.UNSATISFIED;
        } else if (dbHelper.hasAnyBiLog() || dbHelper.hasTwitterEvents()) {
            result = Result.UNSATISFIED;
        } else {
            result = Result.FINISHED;
        }

        return result;
    }

    private Result uploadBiLogs(BiDBHelper dbHelper) {
        try {
            boolean compress = true;
            // FLUSH mode asks packLogContent to save logs to the database, sends a single package
            // and uses the "f/" path prefix; other types loop until each environment is empty and
            // use "s/".
            boolean saveLogToDB = mFlushType == FlushType.FLUSH;
            boolean sendOnlyOnce = mFlushType == FlushType.FLUSH;

            // Image type path prefix by flush type
            String imageType = mFlushType == FlushType.FLUSH ? "f/" : "s/";

            List<String> environments = dbHelper.queryBiLogEnvironmentList();

            // An empty queue finishes at once without validating any server config.
            if (environments.isEmpty()) {
                DebugLog.d(TAG, "No BI log");
                return Result.FINISHED;
            }
            for (String environment : environments) {
                DebugLog.d(TAG, "Flushing env " + environment);
                // Update URL if needed
                ServerConfig serverConfig = ServerConfig.get(environment);
                // An environment whose config cannot be validated is skipped and its logs stay
                // queued, which the final row check in flush then reports as UNSATISFIED.
                if (!serverConfig.validate(mAppContext, dbHelper)) {
                    DebugLog.w(TAG, "Unable to update config for env " + environment);
                    continue;
                }

                canSendLogOrThrow();

                // Compression follows the validated server config of this environment
                compress = serverConfig.shouldCompress();

                // The device info record is fetched per environment and attached only to the first
                // package that posts successfully; after commitChanges clears the changed flag,
                // the next environment usually gets null unless the SIM info changed again.
                DeviceInfoCollector di = DeviceInfoCollector.getInstance(mAppContext);

                // !!Important!!
                // Purge database if device SN is unavailable
                if (!di.isDeviceSNAvailable()) {
                    DebugLog.w(TAG, "Purge database due to missing permission");
                    dbHelper.purgeAllBiLog();
                    return Result.FINISHED;
                }

                // Get device info for this environment
                String deviceInfo = di.getDeviceInfoLog();

                // Each pass re-checks the BI switch and send conditions, packs one batch, posts
                // it, and deletes only that batch's rows after a successful post; a failed post
                // returns ERROR_RETRY and leaves the rows for the next attempt.
                while(dbHelper.hasBiLog(environment)) {
                    // !!Important!!
                    // Check Bi switch status
                    if (!Utils.isBiEnabled(mAppContext)) {
                        DebugLog.d(TAG, "Purge database due to disabled");
                        // Turning BI off discards every queued BI log in all environments, not
                        // only the current one.
                        dbHelper.purgeAllBiLog();
                        return Result.FINISHED;
                    }

                    canSendLogOrThrow();

                    // Build upload content
                    DebugLog.localDebug(TAG, "Flushing");
                    LogPackage logPackage = BiLogHelper.packLogContent(mAppContext, dbHelper, environment,
                            saveLogToDB, deviceInfo, compress);
                    if (logPackage == null) {
                        return Result.FINISHED;
                    }

                    // Upload logs
                    if (BiLogHelper.postLogPackage(mAppContext, environment,
                            logPackage.data, compress, imageType)) {
                        // delete all sent logs from db
                        dbHelper.deleteBiLogs(logPackage.logs);

                        // Commit changes for device info since we may have appended it to this package
                        if (deviceInfo != null) {
                            di.commitChanges();
                            deviceInfo = null;
                        }
                    } else {
                        return Result.ERROR_RETRY;
                    }

                    if (sendOnlyOnce) {
                        return Result.FINISHED;
                    }
                }
            }
        } catch (ResultTimedOut ex) {
            // A timeout becomes UNSATISFIED so the remaining work is left for a later run, while
            // ResultUploadFailed and any other exception become ERROR_RETRY.
            return Result.UNSATISFIED;
        } catch (ResultUploadFailed | Exception ex) {
            DebugLog.w(TAG, "Failed to upload logs", ex);
            return Result.ERROR_RETRY;
        }

        return Result.FINISHED;
    }

    /**
     * Checks for queued events, then both enable switches and the helper's initialized state,
     * purging all queued events if any of them fails, and then posts batches using a token fetched
     * once per call.
     */
    private Result uploadTwitterEvent(BiDBHelper dbHelper) {
        try {
            // Check twitter data in database
            if (!dbHelper.hasTwitterEvents()) {
                DebugLog.d(TAG, "No twitter event");
                return Result.FINISHED;
            }

            // !!Important!!
            // Check Twitter switch status
            if (!Utils.isTwitterEventEnabled(mAppContext)) {
                DebugLog.d(TAG, "Purge database due to disabled");
                dbHelper.purgeAllTwitterEvents();
                return Result.FINISHED;
            }

            // Check twitter init status
            if (!(TwitterEventHelper.isTwitterEventEnabled(mAppContext) && TwitterEventHelper.isTwitterInitialized(mAppContext))) {
                dbHelper.purgeAllTwitterEvents();
                DebugLog.w(TAG, "Purge database due to missing twitter info");
                return Result.FINISHED;
            }

            canSendLogOrThrow();

            // Get twitter token for sending events
            String twitterToken = TwitterEventHelper.getTwitterToken(mAppContext);
            // Without a token nothing is sent and the events stay queued for a retry.
            if (TextUtils.isEmpty(twitterToken)) {
                return Result.ERROR_RETRY;
            }

            while(dbHelper.hasTwitterEvents()) {
                canSendLogOrThrow();

                // Batched sending is tried first; a 400 response turns the static preference off
                // for every worker in the process and the loop resends the same events one at a
                // time without deleting any. Any other status except 200 returns ERROR_RETRY.
                if (sPreferMultiTwitterEvents) {
                    LogPackage logPackage = TwitterEventHelper.packMultiEvents(dbHelper);

                    if (logPackage == null) {
                        // It should not have a chance
                        DebugLog.e(TAG, "Failed to query twitter events!?");
                        return Result.FINISHED;
                    } else {
                        // Send events
                        int status_code = TwitterEventHelper.postTwitterEvent(twitterToken, logPackage.data);
                        if (status_code == 200) {
                            DebugLog.d(TAG, "Send twitter events successfully");
                            // delete all sent twitter logs from db
                            dbHelper.deleteTwitterEvents(logPackage.logs);
                        } else if (status_code == 400) {
                            DebugLog.d(TAG, "Twitter rejected the massive payload. Try to send events one by one.");
                            sPreferMultiTwitterEvents = false;
                        } else {
                            DebugLog.d(TAG, "Twitter server return error " + status_code);
                            return Result.ERROR_RETRY;
                        }
                    }
                } else {
                    LogPackage logPackage = TwitterEventHelper.packSingleEvent(dbHelper);

                    if (logPackage == null) {
                        DebugLog.e(TAG, "Failed to query twitter events!?");
                        return Result.FINISHED;
                    } else {
                        // Send event
                        int status_code = TwitterEventHelper.postTwitterEvent(twitterToken, logPackage.data);
                        if (status_code == 200) {
                            DebugLog.d(TAG, "Send twitter event successfully");
                            // delete twitter log from db
                            dbHelper.deleteTwitterEvents(logPackage.logs);
                        } else {
                            DebugLog.d(TAG, "Twitter server return error " + status_code);
                            return Result.ERROR_RETRY;
                        }
                    }
                }
            }
        } catch (ResultTimedOut ex) {
            return Result.UNSATISFIED;
        } catch (ResultUploadFailed | Exception ex) {
            DebugLog.w(TAG, "Failed to upload logs", ex);
            return Result.ERROR_RETRY;
        }

        return Result.FINISHED;
    }

    /**
     * A stop request or a failed battery or network check takes precedence over a timeout, and a
     * failed check also sets mIsUnsatisfied so later calls fail without checking the device again.
     */
    private void canSendLogOrThrow() throws ResultUploadFailed, ResultTimedOut {
        if (mIsUnsatisfied) {
            throw new ResultUploadFailed();
        }

        if (!canSendLog()) {
            DebugLog.d(TAG, "Should setUnsatisfied flush");
            mIsUnsatisfied = true;

            throw new ResultUploadFailed();
        }

        if (mIsTimedOut) {
            throw new ResultTimedOut();
        }
    }

    /**
     * Check battery state and, without JobScheduler, network connectivity
     *   non-auto flush: battery charging or high, network not roaming
     *   auto flush:     battery charging and not low, Wi-Fi connected
     * @return true if logs can be sent now
     */
    @SuppressWarnings("ConstantConditions")
    private boolean canSendLog() {
        // Check battery for auto flush mode
        boolean autoFlush = mFlushType != FlushType.AUTO;
        // For types other than AUTO the battery must be charging or high and a connected
        // non-roaming network is enough; for AUTO the battery must be charging and not low and the
        // active network must be Wi-Fi.
        if (autoFlush) {
            if (!Utils.isBatteryChargingOrHigh(mAppContext)) {
                DebugLog.i(TAG, "Battery low and not charging");
                return false;
            }
        } else {
            if (!Utils.isBatteryChargingAndNotLow(mAppContext)) {
                DebugLog.i(TAG, "Battery low or not charging");
                return false;
            }
        }

        // Network state is checked here only when JobScheduler is not used; a null
        // ConnectivityManager or no connected active network fails the check.
        if (!Utils.useJobScheduler()) {
            // Not needed if using JobScheduler
            ConnectivityManager connectivityManager = (ConnectivityManager) mAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                DebugLog.w(TAG, "ConnectivityManager is null so we don't know the network status");
                return false;
            } else {
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                if (activeNetwork != null && activeNetwork.isConnected()) {
                    if (autoFlush) {
                        if (activeNetwork.isRoaming()) {
                            DebugLog.i(TAG, "network is roaming");
                            return false;
                        }
                    } else if (ConnectivityManager.TYPE_WIFI != activeNetwork.getType()) {
                        DebugLog.i(TAG, "wifi is unavailable");
                        return false;
                    }
                } else {
                    DebugLog.i(TAG, "network is unavailable");
                    return false;
                }
            }
        }

        // All checking pass
        return true;
    }

    /**
     * FINISHED means nothing is left to send, ERROR_RETRY reports a failed check, post or
     * exception, and UNSATISFIED reports a timeout, a stop or rows still queued.
     */
    enum Result {
        FINISHED,
        ERROR_RETRY,
        UNSATISFIED
    }

    /**
     * Used only as signals thrown by canSendLogOrThrow and caught inside the upload methods.
     */
    private static class ResultUploadFailed extends Throwable {}
    private static class ResultTimedOut extends Throwable {}

    /**
     * data is the body that gets posted and logs are the database rows it contains, which are
     * deleted only after a successful post.
     */
    static class LogPackage {
        byte[] data;
        List<BiDBHelper.LogEntry> logs;
    }

    // For twitter event helper, because some type of server might reject massive payload
    private static boolean sPreferMultiTwitterEvents = true;
}
