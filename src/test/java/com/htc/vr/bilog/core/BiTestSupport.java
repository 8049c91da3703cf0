/*
 * Reaches into the library by reflection. newProcess resets static fields of the listed classes,
 * drainQueue watches BiLogQueue's task queue and worker thread, and runDueJobs starts BiJobService
 * for each pending job without latency. Tests call newProcess first, and drainQueue before reading
 * storedLogs, because writes pass through the worker thread.
 */
package com.htc.vr.bilog.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.Network;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PersistableBundle;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowJobService;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Plays the parts of the system around the BI library in a test: a fresh process for each test,
 * a charging battery, the JobScheduler running due jobs, and a look into the stored logs.
 */
public class BiTestSupport {
    /**
     * The classes whose static state is reset, looked up by name through Class.forName, so their
     * fields need not be visible here.
     */
    private static final String[] CLASSES = {"com.htc.vr.bilog.BiLogger", "com.htc.vr.bilog.BiLogQueue",
            "com.htc.vr.bilog.core.BiProvider", "com.htc.vr.bilog.core.DeviceInfoCollector", "com.htc.vr.bilog.core.BiLegacyService",
            "com.htc.vr.bilog.core.BiDBHelper", "com.htc.vr.bilog.core.ServerConfig", "com.htc.vr.bilog.core.JobIdHelper",
            "com.htc.vr.bilog.core.BiJobService", "com.htc.vr.bilog.utils.SharedPrefHelper", "com.htc.vr.bilog.utils.FileFlagsHelper",
            "com.htc.vr.bilog.utils.ProviderHelper", "com.htc.vr.bilog.utils.Utils"};
    /**
     * Static fields that the reset leaves alone even when they aren't final, so their values carry
     * over from one test to the next.
     */
    private static final Set<String> KEEP = Set.of("mHash", "sEnvironment", "MAGIC_STR", "sPreferMultiTwitterEvents", "LOG_FLAG", "SECURE_LOG_FLAG");

    /** Each test is a new process: the library's static state starts over. */
    public static void newProcess(Context context) throws Exception {
        for (String name : CLASSES) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                int mod = field.getModifiers();
                // Final fields are skipped because they can't be set; only non-final statics
                // outside KEEP are reset.
                if (!Modifier.isStatic(mod) || Modifier.isFinal(mod) || KEEP.contains(field.getName())) continue;
                field.setAccessible(true);
                Object value = field.get(null);
                // Maps and AtomicBooleans are cleared in place and keep the same object. Other
                // booleans, longs and ints go to false or 0, and other object fields go to null.
                // Primitives of other types, such as float, are left as they are.
                if (value instanceof Map) ((Map<?, ?>) value).clear();
                else if (value instanceof AtomicBoolean) ((AtomicBoolean) value).set(false);
                else if (field.getType() == boolean.class) field.setBoolean(null, false);
                else if (field.getType() == long.class) field.setLong(null, 0);
                else if (field.getType() == int.class) field.setInt(null, 0);
                else if (!field.getType().isPrimitive()) field.set(null, null);
            }
        }
        // Posts a sticky battery broadcast of 80 out of 100, charging on AC, so a later read of
        // the battery state finds a charging, plugged-in device.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100)
                .putExtra("status", BatteryManager.BATTERY_STATUS_CHARGING).putExtra("plugged", BatteryManager.BATTERY_PLUGGED_AC));
    }

    /** Waits until the BI worker thread has handed everything queued so far to the provider. */
    public static void drainQueue() throws Exception {
        Class<?> queueClass = Class.forName("com.htc.vr.bilog.BiLogQueue");
        Field field = queueClass.getDeclaredField("sTaskQueue");
        field.setAccessible(true);
        Field worker = queueClass.getDeclaredField("sWorkerThread");
        worker.setAccessible(true);
        // Polls up to 1000 times, 10 ms apart, about ten seconds in all. It stops early when the
        // queue is null, or when it is empty and the worker is absent or waiting.
        for (int i = 0; i < 1000; i++) {
            Collection<?> queue = (Collection<?>) field.get(null);
            Thread thread = (Thread) worker.get(null);
            if (queue == null || queue.isEmpty() && (thread == null || thread.getState() == Thread.State.WAITING)) break;
            Thread.sleep(10);
        }
        // Idles the main looper afterwards, so anything posted to the main thread meanwhile runs
        // too.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the jobs that are due now, as JobScheduler would, until none is left; jobs with a
     * latency stay pending. Returns how many ran.
     */
    public static int runDueJobs(Context context) throws Exception {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int ran = 0;
        // Rescans after each job, because running one may schedule others; the loop ends when a
        // pass finds no due job.
        for (boolean found = true; found; ) {
            found = false;
            for (JobInfo job : scheduler.getAllPendingJobs()) {
                // Jobs with a minimum latency stay pending, so retries are not run at once.
                if (job.getMinLatencyMillis() > 0) continue;
                found = true;
                ran++;
                // Cancels the job before running it, so the next pass doesn't find it again; a job
                // that schedules itself again comes back under its id.
                scheduler.cancel(job.getId());
                BiJobService service = Robolectric.buildService(BiJobService.class).create().get();
                // Builds parameters that carry the job's id and a copy of its extras; the other
                // constructor arguments are null, 0 or false.
                JobParameters params = new JobParameters(null, null, job.getId(), new PersistableBundle(job.getExtras()),
                        null, null, 0, false, false, false, null, null, (Network) null);
                // When onStartJob returns true, the job finishes later. The loop waits up to 3000
                // x 10 ms for that, idling the main looper on each step.
                if (service.onStartJob(params)) {
                    ShadowJobService shadow = shadowOf(service);
                    for (int i = 0; i < 3000 && !shadow.getIsJobFinished(); i++) {
                        Thread.sleep(10);
                        shadowOf(Looper.getMainLooper()).idle();
                    }
                }
                // Ends this pass after one job and lists the pending jobs again, since running the
                // job may have changed them.
                break;
            }
        }
        return ran;
    }

    /** The stored BI logs of an environment, oldest first. */
    public static List<BiDBHelper.LogEntry> storedLogs(Context context, String environment) {
        return BiDBHelper.getInstance(context).queryBiLogContent(environment, 1000, false);
    }
}
