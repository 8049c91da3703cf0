/*
 * Schedules and runs batched uploads of stored log records through the platform job scheduler,
 * using two job ids: a short-lived scheduling job and the flush job that it plans. The static
 * scheduleFlush queues the scheduling job. When that job runs, onStartJob picks a delay and the
 * network, charging and battery constraints, then queues the flush job. onStartJob runs the flush
 * job as a FlushTask on a single background thread, and when the task completes, finishJob reports
 * the job done and queues the next flush job based on the result. The sIsFlushing flag, the
 * executor and the main-thread handler are static, so every instance in the process shares them.
 */
package com.htc.vr.bilog.core;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;

import com.htc.vr.bilog.BiLogger;
import com.htc.vr.bilog.DebugLog;
import com.htc.vr.bilog.utils.Consts;
import com.htc.vr.bilog.utils.DebugFlags;

import java.util.Date;
import java.util.Random;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class BiJobService extends JobService {
    private static final String KEY_IS_FORCE = "is_force";
    private static final String KEY_RETRY_COUNT = "retry_count";
    private static final String TAG = BiLogger.TAG_PREFIX + "[BiJobService]";
    /**
     * Retry budget for one cycle: when scheduleFlushDelayed sees this many retries, it waits
     * FLUSH_LATENCY_LONG and restarts the count at zero. Each timing constant picks a short
     * schedule when the DebugFlags switch is on, or the normal one otherwise.
     */
    private static final int MAX_RETRY_COUNT = DebugFlags.LOCAL_DEBUG_SHORT_SCHEDULE ? 3 : 6;
    private static final long FLUSH_LATENCY = DebugFlags.LOCAL_DEBUG_SHORT_SCHEDULE ? TimeUnit.SECONDS.toMillis(30) : TimeUnit.MINUTES.toMillis(10);
    /**
     * Exclusive upper bound of the random jitter added to every delayed schedule: 10 minutes
     * normally, or 10 seconds in short mode.
     */
    private static final long FLUSH_LATENCY_RANDOM = (DebugFlags.LOCAL_DEBUG_SHORT_SCHEDULE ? TimeUnit.SECONDS : TimeUnit.MINUTES).toMillis(10);
    private static final long FLUSH_LATENCY_LONG = DebugFlags.LOCAL_DEBUG_SHORT_SCHEDULE ? TimeUnit.SECONDS.toMillis(180) : TimeUnit.HOURS.toMillis(6);

    private static final long JOB_STOP_DELAY = TimeUnit.SECONDS.toMillis(30);

    private static Executor sWorkerExecutor = null;
    private static Handler sMainHandler = null;
    /**
     * True from a FlushTask's onPreExecute until its finishJob runs; while it is set, a running
     * scheduling job queues no further flush job.
     */
    private static boolean sIsFlushing = false;

    private FlushTask mCurrentFlushTask = null;

    /**
     * Queues the scheduling job with no delay and puts isForce in its extras. A non-forced call
     * returns early if a flush job is already pending, so routine calls keep the existing plan. A
     * forced call always reschedules under the same job id.
     */
    public static void scheduleFlush(Context context, boolean isForce) {
        int jobId = JobIdHelper.getScheduleFlushId(context);
        JobScheduler jobScheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (!isForce && jobScheduler.getPendingJob(JobIdHelper.getFlushId(context)) != null) {
            DebugLog.d(TAG, "Ignore reschedule due to scheduled");
            return;
        }
        PersistableBundle extras = new PersistableBundle();
        extras.putBoolean(KEY_IS_FORCE, isForce);
        JobInfo.Builder builder = new JobInfo.Builder(jobId, new ComponentName(context, BiJobService.class))
                .setExtras(extras)
                .setMinimumLatency(0);
        try {
            jobScheduler.schedule(builder.build());
        } catch (Exception e) {
            DebugLog.e(TAG, "Unable to schedule job due to " + e.getClass().getSimpleName() + ": " + e.getMessage());
        }
    }

    /**
     * Synchronized so that concurrent first calls create only one executor and handler. Both are
     * assigned together, so the executor null check also covers the handler. With a single thread,
     * flush tasks run one after another.
     */
    private static synchronized void ensureEnvironments() {
        if (sWorkerExecutor == null) {
            sWorkerExecutor = Executors.newSingleThreadExecutor();
            sMainHandler = new Handler(Looper.getMainLooper());
        }
    }

    @Override
    public void onCreate() {
        DebugLog.d(TAG, "onCreate() " + hashCode());
        ensureEnvironments();
    }

    @Override
    public void onDestroy() {
        DebugLog.d(TAG, "onDestroy() " + hashCode());
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // Without user agreement, every job ends at once with false and nothing new is queued.
        if (!BiProvider.hasUserAgreement(this)) {
            DebugLog.d(TAG, "Abort due to no user agreement");
            return false;
        }
        int jobId = params.getJobId();
        DebugLog.d(TAG, "onStartJob " + jobId);
        // The scheduling job only queues the flush job, so its work is done when it returns false.
        if (jobId == JobIdHelper.getScheduleFlushId(this)) {
            scheduleFlush(params);
            return false;
        } else if (jobId == JobIdHelper.getFlushId(this)) {
            if (mCurrentFlushTask != null) {
                DebugLog.d(TAG, "Previous job is not detached yet");
            }
            mCurrentFlushTask = new FlushTask(params);
            // Returning true keeps the job active until finishJob calls jobFinished on the main
            // thread.
            mCurrentFlushTask.executeOnExecutor(sWorkerExecutor);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        int jobId = params.getJobId();
        DebugLog.d(TAG, "onStopJob " + jobId);
        // Marks the worker's constraints as no longer met and drops the task reference. Returning
        // false asks the system not to reschedule, because finishJob queues the follow-up itself.
        if (jobId == JobIdHelper.getFlushId(this)) {
            if (mCurrentFlushTask != null) {
                DebugLog.localDebug(TAG, "Stop ongoing flush task");
                mCurrentFlushTask.stop();
                mCurrentFlushTask = null;
            }
        }
        return false;
    }

    /**
     * Runs inside the scheduling job. A forced request queues the flush job with no delay; an
     * ordinary one goes through scheduleFlushDelayed. Both start with a retry count of zero.
     */
    private void scheduleFlush(JobParameters params) {
        if (sIsFlushing) {
            DebugLog.d(TAG, "Ignore reschedule due to flushing");
            return;
        }
        PersistableBundle extras = params.getExtras();
        boolean isForce = extras.getBoolean(KEY_IS_FORCE);
        if (isForce) {
            scheduleFlushInternal(0, 0, isForce);
        } else {
            scheduleFlushDelayed(0);
        }
    }

    /**
     * The delay grows with each retry. With normal timings, retry 2 gives 10 min × 3 = 30 min plus
     * 0 to just under 10 min of jitter. Once retryCount reaches MAX_RETRY_COUNT (6), the delay is
     * 6 hours plus jitter and the stored count resets to 0.
     */
    private void scheduleFlushDelayed(int retryCount) {
        long latency;
        if (retryCount >= MAX_RETRY_COUNT) {
            latency = FLUSH_LATENCY_LONG;
            retryCount = 0;
        } else {
            latency = FLUSH_LATENCY * (retryCount + 1);
        }
        // A long's remainder by FLUSH_LATENCY_RANDOM lies strictly inside ± that bound, so its
        // absolute value is a jitter from 0 to just under the bound.
        latency += Math.abs(new Random().nextLong() % FLUSH_LATENCY_RANDOM);
        DebugLog.d(TAG, "Latency = " + latency / 1000 + ". Schedule at " +
                Consts.LOG_DATE_FORMAT.format(new Date(System.currentTimeMillis() + latency)));
        scheduleFlushInternal(latency, retryCount, false);
    }

    /**
     * Replaces any pending flush job with one that carries the retry count and the force flag.
     * Forced flushes need only a non-roaming network. Ordinary flushes need an unmetered network
     * and charging. From API 26 on, both kinds also require the battery not to be low.
     */
    private void scheduleFlushInternal(long latency, int retryCount, boolean isForce) {
        PersistableBundle extras = new PersistableBundle();
        extras.putInt(KEY_RETRY_COUNT, retryCount);
        extras.putBoolean(KEY_IS_FORCE, isForce);
        JobInfo.Builder builder = new JobInfo.Builder(JobIdHelper.getFlushId(this), new ComponentName(this, BiJobService.class))
                .setExtras(extras)
                .setMinimumLatency(latency);
        if (isForce) {
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NOT_ROAMING);
        } else {
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED)
                    .setRequiresCharging(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setRequiresBatteryNotLow(true);
        }
        JobScheduler jobScheduler = (JobScheduler)getSystemService(Context.JOB_SCHEDULER_SERVICE);
        try {
            DebugLog.d(TAG, "job Scheduler, latency: "+latency);
            jobScheduler.schedule(builder.build());
        } catch (Exception e) {
            DebugLog.e(TAG, "Unable to schedule job due to " + e.getClass().getSimpleName() + ": " + e.getMessage());
        }
    }

    /**
     * Runs one flush job: the worker flushes on the background thread, and the job is finished and
     * rescheduled on the main thread.
     */
    private class FlushTask extends AsyncTask<Void, Void, FlushWorker.Result> {
        FlushWorker mFlushWorker;
        JobParameters mJobParameters;

        /**
         * Posted on the main thread in onPreExecute and removed in finishJob, so it fires only
         * when a flush outlasts JOB_STOP_DELAY; it then marks the worker as timed out.
         */
        Runnable mTimer = new Runnable() {
            @Override
            public void run() {
                mFlushWorker.setTimedOut();
            }
        };

        FlushTask (JobParameters params) {
            mJobParameters = params;
            FlushWorker.FlushType type;
            if (params.getExtras().getBoolean(KEY_IS_FORCE)) {
                type = FlushWorker.FlushType.ALL;
            } else {
                type = FlushWorker.FlushType.AUTO;
            }
            mFlushWorker = new FlushWorker(BiJobService.this, type);
        }

        @Override
        protected void onPreExecute() {
            sIsFlushing = true;
            sMainHandler.postDelayed(mTimer, JOB_STOP_DELAY);
        }

        @Override
        protected FlushWorker.Result doInBackground(Void... voids) {
            PersistableBundle extras = mJobParameters.getExtras();
            int retryCount = extras.getInt(KEY_RETRY_COUNT);
            // Odd retry counts turn on low-speed mode: retries 1, 3 and 5 flush in that mode,
            // while 0, 2 and 4 do not.
            boolean lowSpeedMode = (retryCount & 1) != 0;
            return mFlushWorker.flush(lowSpeedMode);
        }

        @Override
        protected void onPostExecute(FlushWorker.Result result) {
            finishJob(result);
        }

        public void stop() {
            this.mFlushWorker.setUnsatisfied();
        }

        /**
         * The job is reported finished and sIsFlushing is cleared before any new flush job is
         * queued. UNSATISFIED queues a flush with no minimum delay and the same count and force
         * flag. Any other result short of FINISHED queues a delayed, non-forced flush with the
         * count increased. FINISHED queues a fresh delayed flush only if the database still holds
         * logs or events.
         */
        private void finishJob(FlushWorker.Result result) {
            mCurrentFlushTask = null;
            sMainHandler.removeCallbacks(mTimer);
            boolean backgroundReschedule = false;
            jobFinished(mJobParameters, backgroundReschedule);
            sIsFlushing = false;
            PersistableBundle extras = mJobParameters.getExtras();
            int retryCount = extras.getInt(KEY_RETRY_COUNT);
            boolean isForce = extras.getBoolean(KEY_IS_FORCE);
            if (result == FlushWorker.Result.UNSATISFIED) {
                scheduleFlushInternal(0, retryCount, isForce);
            } else if (result != FlushWorker.Result.FINISHED) {
                scheduleFlushDelayed(++retryCount);
            } else {
                try {
                    BiDBHelper db = BiDBHelper.getInstance(BiJobService.this);
                    if (db.hasAnyBiLog() || db.hasTwitterEvents()) {
                        scheduleFlushDelayed(0);
                    } else {
                        DebugLog.d(TAG, "All logs has been flushed");
                    }
                } catch (Exception e) {
                    DebugLog.e(TAG, "Unable to open database");
                }
            }
        }
    }
}
