/*
 * Flushes stored log records on platforms that do not use the job scheduler, through an
 * IntentService driven by AlarmManager. Callers start it with startFlush to flush everything, or
 * with the static scheduleAutoFlush to plan the next alarm. onHandleIntent handles the actions one
 * at a time on the service's worker thread, runs a FlushWorker where needed, and then calls the
 * private scheduleAutoFlush. That method sets a one-shot alarm that sends the auto-flush action
 * back to this service. The time of the last auto flush and a force-flush retry count are kept in
 * shared preferences, and sIsScheduling guards against duplicate scheduling requests within the
 * process.
 */
package com.htc.vr.bilog.core;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.htc.vr.bilog.BiLogger;
import com.htc.vr.bilog.DebugLog;
import com.htc.vr.bilog.utils.Consts;
import com.htc.vr.bilog.utils.DebugFlags;
import com.htc.vr.bilog.utils.SharedPrefHelper;
import com.htc.vr.bilog.utils.Utils;

import java.util.Date;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public final class BiLegacyService extends IntentService {

    public static final String SHAREDPREF_NAME = "com.htc.vr.bilog";
    private static final String PREF_KEY_PREV_AUTO_FLUSH_TIME = "prev_auto_flush_time";
    private static final String PREF_KEY_FORCE_FLUSH_RETRY_COUNT = "force_flush_retry_count";
 
    private static final String ACTION_AUTO_FLUSH = "com.htc.vr.bilog.ACTION_AUTO_FLUSH";
    private static final String ACTION_FLUSH_ALL = "com.htc.vr.bilog.ACTION_FLUSH_ALL";
    private static final String ACTION_SCHEDULE_AUTO_FLUSH = "com.htc.vr.bilog.ACTION_SCHEDULE_AUTO_FLUSH";

    private static final String TAG = BiLogger.TAG_PREFIX + "[BiLegacyService]";

    /**
     * Once failed ALL flushes started by the alarm have pushed the count past this limit, it drops
     * back to 0 and alarms return to AUTO flushes.
     */
    private static final int MAX_FORCE_FLUSH_RETRY_COUNT = DebugFlags.LOCAL_DEBUG_SHORT_SCHEDULE ? 4 : 10;
    private static final long FLUSH_LATENCY = DebugFlags.LOCAL_DEBUG_SHORT_SCHEDULE ? TimeUnit.SECONDS.toMillis(30) : TimeUnit.MINUTES.toMillis(10);
    private static final long FLUSH_LATENCY_RANDOM = (DebugFlags.LOCAL_DEBUG_SHORT_SCHEDULE ? TimeUnit.SECONDS : TimeUnit.MINUTES).toMillis(10);

    /**
     * Target spacing between auto flushes, measured from the time stored after each alarm-driven
     * flush.
     */
    private static final long FLUSH_INTERVAL = DebugFlags.LOCAL_DEBUG_SHORT_SCHEDULE ? TimeUnit.SECONDS.toMillis(60) : TimeUnit.MINUTES.toMillis(30);
    
    /**
     * Set by the static scheduleAutoFlush before it starts the service. Cleared when
     * onHandleIntent handles a flush or schedule action, or finds no user agreement. Repeat
     * requests in between start no extra service calls.
     */
    private static boolean sIsScheduling = false;

    public static void startFlush(Context context) {
        if (Utils.useJobScheduler()) {
            DebugLog.e(TAG, "Legacy service shouldn't be used on API " + Build.VERSION.SDK_INT);
            return;
        }
        Intent intent = new Intent(context, BiLegacyService.class);
        intent.setAction(ACTION_FLUSH_ALL);
        context.startService(intent);
    }

    static void scheduleAutoFlush(Context context) {
        if (isSchedulingOrScheduled(context)) {
            DebugLog.localDebug(TAG, "Abort scheduling due to scheduled");
            return;
        }
        sIsScheduling = true;
        Intent intent = new Intent(context, BiLegacyService.class);
        intent.setAction(ACTION_SCHEDULE_AUTO_FLUSH);
        context.startService(intent);
    }

    /**
     * FLAG_NO_CREATE returns the existing PendingIntent for the auto-flush intent, or null, so a
     * non-null result means an alarm is still pending.
     */
    private static boolean isSchedulingOrScheduled(Context context) {
        if (sIsScheduling) {
            return true;
        }
        return PendingIntent.getService(context, 0, getAutoFlushIntent(context), PendingIntent.FLAG_NO_CREATE) != null;
    }

    /**
     * Every lookup and alarm uses this same action and request code 0, which lets the
     * PendingIntent lookups match the alarm that was set.
     */
    private static Intent getAutoFlushIntent(Context context) {
        Intent intent = new Intent(context, BiLegacyService.class);
        intent.setAction(ACTION_AUTO_FLUSH);
        return intent;
    }

    public BiLegacyService() {
        super("BiLegacyService");
    }

    @Override
    public void onCreate() {
        DebugLog.d(TAG, "onCreate()");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.d(TAG, "onStartCommand(): action = " + intent.getAction());
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        DebugLog.d(TAG, "onDestroy()");
        super.onDestroy();
    }

    @Override
    public void setIntentRedelivery(boolean enabled) {
        DebugLog.d(TAG, "setIntentRedelivery(" + enabled + ")");
        super.setIntentRedelivery(enabled);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (Utils.useJobScheduler()) {
            DebugLog.e(TAG, "Legacy service shouldn't be used on API " + Build.VERSION.SDK_INT);
            return;
        }
        String action = null;
        if (intent != null) {
            action = intent.getAction();
        }
        if (action == null) {
            DebugLog.d(TAG, "onHandleIntent(null)");
            return;
        }
        if (!BiProvider.hasUserAgreement(this)) {
            DebugLog.d(TAG, "Abort due to no user agreement");
            // Clearing the flag here lets a later request try again once agreement exists.
            sIsScheduling = false;
            return;
        }
        switch (action) {
            case ACTION_AUTO_FLUSH:
                DebugLog.i(TAG, "onHandleIntent " + ACTION_AUTO_FLUSH);
                // A non-zero count left by an earlier forced flush makes the alarm flush
                // everything instead of an AUTO batch. Trace with the normal limit: a count of 10
                // fails and becomes 11, and the next failure sees 11 > 10 and resets to 0.
                int forceFlushRetryCount = getForceFlushRetryCount();
                FlushWorker.FlushType type;
                if (forceFlushRetryCount == 0) {
                    type = FlushWorker.FlushType.AUTO;
                } else {
                    type = FlushWorker.FlushType.ALL;
                }
                DebugLog.localDebug(TAG, "Retry = " + forceFlushRetryCount + ", type = " + type.name());
                // Low-speed mode is chosen at random for each attempt.
                FlushWorker.Result result = new FlushWorker(this, type).flush(new Random().nextBoolean());
                if (result == FlushWorker.Result.FINISHED) {
                    setForceFlushRetryCount(0);
                } else {
                    if (type == FlushWorker.FlushType.ALL) {
                        if (forceFlushRetryCount > MAX_FORCE_FLUSH_RETRY_COUNT) {
                            setForceFlushRetryCount(0);
                        } else {
                            setForceFlushRetryCount(forceFlushRetryCount + 1);
                        }
                    }
                }
                // The time is stored after every alarm flush, whatever its result, so the next
                // alarm is spaced FLUSH_INTERVAL from now.
                updatePrevAutoFlushTime();
                scheduleAutoFlush();
                sIsScheduling = false;
                break;
            case ACTION_FLUSH_ALL:
                DebugLog.i(TAG, "onHandleIntent " + ACTION_FLUSH_ALL);
                // The count is set to 1 before flushing. If this flush does not finish, later
                // alarms keep flushing ALL, and scheduling continues on a high battery even
                // without charging.
                setForceFlushRetryCount(1);
                result = new FlushWorker(this, FlushWorker.FlushType.ALL).flush(new Random().nextBoolean());
                DebugLog.localDebug(TAG, "Result = " + result.name());
                if (result == FlushWorker.Result.FINISHED) {
                    setForceFlushRetryCount(0);
                }
                scheduleAutoFlush();
                sIsScheduling = false;
                break;
            case ACTION_SCHEDULE_AUTO_FLUSH:
                scheduleAutoFlush();
                sIsScheduling = false;
                break;
            default:
                DebugLog.w(TAG, "onHandleIntent: unknown action " + action);
                break;
        }
    }

    /**
     * Sets the next auto-flush alarm unless one is already pending or there is nothing to send.
     * While charging, a pending alarm is simply kept. Otherwise an alarm is allowed only while a
     * forced retry is in progress and the battery is charging or high. If those conditions fail, a
     * pending alarm is cancelled.
     */
    private void scheduleAutoFlush() {
        if (Utils.useJobScheduler()) {
            DebugLog.e(TAG, "Legacy service shouldn't be used on API " + Build.VERSION.SDK_INT);
            return;
        }
        AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            DebugLog.e(TAG, "Unable to retrieve AlarmManager!");
            return;
        }
        Intent autoFlushIntent = getAutoFlushIntent(this);
        PendingIntent pi = PendingIntent.getService(this, 0, autoFlushIntent, PendingIntent.FLAG_NO_CREATE);
        if (Utils.isBatteryCharging(this)) {
            if (pi != null) {
                DebugLog.d(TAG, "Ignore reschedule due to scheduled");
                return;
            }
        } else {
            // Keep checking battery level after first force flush
            if (getForceFlushRetryCount() <= 0 || !Utils.isBatteryChargingOrHigh(this)) {
                DebugLog.d(TAG, "Cancel schedule due to not charging");
                if (pi != null) {
                    alarmManager.cancel(pi);
                }
                return;
            }
            if (pi != null) {
                DebugLog.d(TAG, "Ignore reschedule due to force scheduled");
                return;
            }
        }
        try {
            BiDBHelper db = BiDBHelper.getInstance(this);
            // With no logs and no events there is nothing to flush, so no alarm is set.
            if (!db.hasAnyBiLog() && !db.hasTwitterEvents()) {
                return;
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "Unable to open database");
            return;
        }
        // FLAG_ONE_SHOT makes the PendingIntent usable once. After the alarm fires, the
        // FLAG_NO_CREATE lookups find nothing, so a new alarm can be set.
        pi = PendingIntent.getService(this, 0, autoFlushIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);
        long latency;
        long prevAutoFlushTime = getPrevAutoFlushTime();
        long currentTimeMillis = System.currentTimeMillis();
        // With no stored time, the last flush counts as exactly FLUSH_INTERVAL ago, which gives a
        // base delay of 0.
        if (prevAutoFlushTime <= 0) {
            prevAutoFlushTime = currentTimeMillis - FLUSH_INTERVAL;
        }
        // Example with normal timings: a last flush 12 minutes ago gives 30 − 12 = 18 minutes plus
        // jitter. A stored time in the future, or more than 30 minutes in the past, gives the
        // 10-minute FLUSH_LATENCY instead.
        if (prevAutoFlushTime <= currentTimeMillis
            && currentTimeMillis - prevAutoFlushTime <= FLUSH_INTERVAL) {
            latency = FLUSH_INTERVAL - (currentTimeMillis - prevAutoFlushTime);
        } else {
            latency = FLUSH_LATENCY;
        }
        latency += Math.abs(new Random().nextLong() % FLUSH_LATENCY_RANDOM);
        // ELAPSED_REALTIME counts from boot and does not wake the device, so wall-clock changes do
        // not affect the alarm, but it may arrive late while the device sleeps. The log line turns
        // the same delay into a wall-clock time.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + latency, pi);
        DebugLog.d(TAG, "Latency = " + latency / 1000 + ". Schedule at " +
                Consts.LOG_DATE_FORMAT.format(new Date(System.currentTimeMillis() + latency)));
    }

    private long getPrevAutoFlushTime() {
        return SharedPrefHelper.get(this).getLong(PREF_KEY_PREV_AUTO_FLUSH_TIME, 0);
    }

    private void updatePrevAutoFlushTime() {
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        SharedPrefHelper.get(this).edit().putLong(PREF_KEY_PREV_AUTO_FLUSH_TIME, System.currentTimeMillis()).apply();
    }

    private int getForceFlushRetryCount() {
        return SharedPrefHelper.get(this).getInt(PREF_KEY_FORCE_FLUSH_RETRY_COUNT, 0);
    }

    private void setForceFlushRetryCount(int count) {
        DebugLog.localDebug(TAG, "setForceFlushRetryCount = " + count);
        SharedPrefHelper.get(this).edit().putInt(PREF_KEY_FORCE_FLUSH_RETRY_COUNT, count).apply();
    }
}
