/*
 * Runs BI log work in order on one background thread named "BiLogger", off the callers' threads.
 * The static entry points wrap each request in a task, add it to a shared list and wake the
 * worker, which takes tasks from the front and hands them to BiProvider. init must come first:
 * until it publishes the list, addTask finds it null and discards every task. The list holds at
 * most 500 tasks, and drops are counted and logged at most once a minute.
 */
package com.htc.vr.bilog;

import android.content.Context;
import android.os.SystemClock;

import com.htc.vr.bilog.core.BiProvider;
import com.htc.vr.bilog.core.JobIdHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

class BiLogQueue {
    private static final String TAG = BiLogger.TAG_PREFIX + "[" + BiLogQueue.class.getSimpleName() + "]";

    private static final int MAX_QUEUED_TASKS = 500;

    private static final long QUEUE_FULL_REPORT_INTERVAL = TimeUnit.MINUTES.toMillis(1L);

    private static Context sAppContext = null;
    private static List<Runnable> sTaskQueue = null;
    private static WorkerThread sWorkerThread = null;
    private static long sQueueFullReportTime = 0;
    private static long sDroppedTaskCount = 0;

    static synchronized void init(final Context context, final boolean agreementRequired) {
        if (null == sTaskQueue) {
            // Falls back to the given context when getApplicationContext returns null.
            if(null == (sAppContext=context.getApplicationContext())) {
                sAppContext = context;
            }
            List<Runnable> taskQueue = new ArrayList<>(MAX_QUEUED_TASKS);
            // Post-init is queued before the list is published, so it is the first task the worker
            // can take. Prepended tasks go in behind it, in the order they come.
            taskQueue.add(new Task_PostInit(agreementRequired));
            sTaskQueue = taskQueue;

            // Only the first init call gets here, so there is one worker, and a later call's
            // agreementRequired is ignored.
            sWorkerThread = new WorkerThread();
            sWorkerThread.start();
        }
    }

    /**
     * Prepended so a changed default agreement reaches BiProvider ahead of logs already waiting.
     */
    static void updateDefaultUserAgreement(final boolean agreementRequired) {
        addTask(new Task_UpdateDefaultUserAgreement(agreementRequired), true);
    }

    static void setTwitterAuthInfo(final String consumerKey, final String consumerSecret) {
        addTask(new Task_SetTwitterAuthInfo(consumerKey, consumerSecret));
    }
    static void addBiLog(final String id, final String data) {
        addTask(new Task_AddLog(id, data));
    }
    static void addTwitterEvent(final String data) {
        addTask(new Task_AddTwitterEvent(data));
    }
    static void notifyEnabledChanged() {
        addTask(new Task_NotifyEnabledChanged(), true);
    }
    private static void addTask(final Runnable task) {
        addTask(task, false);
    }
    /**
     * All access to the list, and the wait/notify handshake with the worker, is synchronized on
     * the list itself.
     */
    private static void addTask(final Runnable task, final boolean insertToPrepend) {
        if (null != sTaskQueue) {
            synchronized (sTaskQueue) {
                // A prepended task goes behind a waiting post-init and the earlier prepended tasks,
                // so an older agreement value cannot undo a newer one.
                int head = 0;
                // Counts the run of control tasks at the front and stops at the first ordinary
                // task. Example: with [PostInit, UpdateDefaultUserAgreement, AddLog] head is 2, so
                // a new prepended task lands just ahead of AddLog.
                for (Runnable queued : sTaskQueue) {
                    if (!(queued instanceof Task_PostInit || queued instanceof Task_UpdateDefaultUserAgreement
                            || queued instanceof Task_NotifyEnabledChanged)) break;
                    head++;
                }
                if (sTaskQueue.size()<MAX_QUEUED_TASKS) {

                    if(insertToPrepend) {
                        sTaskQueue.add(head, task);
                    } else {
                        sTaskQueue.add(task);
                    }
                } else {
                    // When full, a prepended task still goes in and the last entry is evicted. If
                    // all 500 entries are control tasks, head is 500, so the new task is appended
                    // and then removed itself.
                    if(insertToPrepend) {
                        sTaskQueue.add(head, task);
                        sTaskQueue.remove(sTaskQueue.size()-1);
                    }
                    // Counts one lost task either way: the new ordinary task, or the entry evicted
                    // for a prepended one.
                    sDroppedTaskCount++;
                    // sQueueFullReportTime starts at 0, so the first drop after 60000 ms of uptime
                    // is logged at once; the count then resets and the next log comes at least a
                    // minute later.
                    if(SystemClock.uptimeMillis() > sQueueFullReportTime+QUEUE_FULL_REPORT_INTERVAL) {
                        DebugLog.w(TAG, sDroppedTaskCount+" tasks dropped!");
                        sDroppedTaskCount = 0;
                        sQueueFullReportTime = SystemClock.uptimeMillis();
                    }
                }
                // Wakes the worker even when nothing was added.
                sTaskQueue.notifyAll();
            }
        }
    }

    /**
     * Runs first on the worker: it verifies the component and job id base before setting the
     * initial agreement and notifying enabled state.
     */
    private static class Task_PostInit implements Runnable {
        boolean mDefaultUserAgreement;
        Task_PostInit(final boolean defaultUserAgreement) {
            mDefaultUserAgreement = defaultUserAgreement;
        }

        @Override
        public void run() {
            DebugLog.localDebug(TAG, "PostInit start");
            BiProvider.verifyComponent(sAppContext);
            JobIdHelper.verifyJobIdBaseOrThrow(sAppContext);
            BiProvider.setDefaultUserAgreement(sAppContext, mDefaultUserAgreement);
            BiProvider.notifyEnabledChanged(sAppContext);
            DebugLog.localDebug(TAG, "PostInit end");
        }
    }
    private static class Task_UpdateDefaultUserAgreement implements Runnable {
        boolean mDefaultUserAgreement;
        Task_UpdateDefaultUserAgreement(final boolean defaultUserAgreement) {
            mDefaultUserAgreement = defaultUserAgreement;
        }

        @Override
        public void run() {
            DebugLog.d(TAG, "Update user agreement");
            BiProvider.setDefaultUserAgreement(sAppContext, mDefaultUserAgreement);
        }
    }
    private static class Task_SetTwitterAuthInfo implements Runnable {
        String mKey;
        String mSecret;
        Task_SetTwitterAuthInfo(final String key, final String secret) {
            mKey = key;
            mSecret = secret;
        }

        @Override
        public void run() {
            DebugLog.d(TAG, "setTwitterAuthInfo");
            BiProvider.setTwitterAuthInfo(sAppContext, mKey, mSecret);
        }
    }
    private static class Task_AddLog implements Runnable {
        String mEnvironment;
        String mContent;
        Task_AddLog(final String Environment, final String content) {
            mEnvironment = Environment;
            mContent = content;
        }

        @Override
        public void run() {
            DebugLog.localDebug(TAG, "Post a BI log to provider");
            BiProvider.addLog(sAppContext, mEnvironment, mContent);
        }
    }
    private static class Task_AddTwitterEvent implements Runnable {
        private String mContent;
        Task_AddTwitterEvent(final String content) {
            mContent = content;
        }

        @Override
        public void run() {
            DebugLog.localDebug(TAG, "Post a Twitter event to provider");
            BiProvider.addTwitterLog(sAppContext, mContent);
        }
    }

    private static class Task_NotifyEnabledChanged implements Runnable {
        @Override
        public void run() {
            BiProvider.notifyEnabledChanged(sAppContext);
        }
    }

    /**
     * Runs until the process ends. Interruption is only logged and does not stop it.
     */
    private static class WorkerThread extends Thread {
        WorkerThread() {
            super("BiLogger");
        }

        @Override
        public void run() {
            for(;;) {
                Runnable task = null;
                synchronized(sTaskQueue) {
                    if (sTaskQueue.isEmpty()) {
                        try {
                            sTaskQueue.wait();
                        }catch (InterruptedException e) {
                            DebugLog.w(TAG,"BiLogQueue was interrupted!?");
                        }
                        // Re-checks emptiness after any wakeup before taking a task.
                        continue; // try to get task again
                    }

                    // Takes from index 0, so tasks run in list order.
                    task = sTaskQueue.remove(0);
                }
                // Runs outside the lock so producers can keep adding tasks meanwhile. An exception
                // thrown here leaves run and ends the thread.
                task.run();
            }// Worker loop
        }// run
    }
}
