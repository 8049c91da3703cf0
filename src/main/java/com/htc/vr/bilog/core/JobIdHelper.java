package com.htc.vr.bilog.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.htc.vr.bilog.BiLogger;
import com.htc.vr.bilog.DebugLog;

import java.security.SecureRandom;

@SuppressWarnings("unused")
public class JobIdHelper {
    private static final String TAG = BiLogger.TAG_PREFIX + "[JobIdHelper]";

    // Bi library --------------------------------------------------------
    // Metadata for base ID of initialized job IDs
    private static final String META_DATA_KEY_JOBI_D_BASE = "com.htc.vr.bilog.JobIdBase";
    // Bi library --------------------------------------------------------

    // Base ID of initialized job IDs
    private static final String PREF_KEY_JOBID_BASE = "JobIdPref";
    /**
     * Random bases fall in 0x10000 plus [0, 1000), that is 65536 to 66535.
     */
    private static final int BASE_JOBID_START = 0x00010000;
    private static int sJobIdBase = 0;

    // Job ID offsets for BI flush jobs
    private static final int AUTO_FLUSH_JOB_ID_FIX = 0;
    private static final int SCHEDULE_AUTO_FLUSH_JOB_ID_FIX = 1;

    /**
     * Resolves and caches the base ahead of the first job scheduling.
     */
    public static void verifyJobIdBaseOrThrow(Context context) {
        getJobIdBase(context);
    }

    /**
     * Job ID for auto-flush service
     */
    static int getFlushId(Context context) {
        // Offsets 0 and 1 mean both the base and base+1 are taken; a manifest base must leave room
        // for both.
        return getJobIdBase(context) + AUTO_FLUSH_JOB_ID_FIX;
    }

    /**
     * Schedule Job ID for auto-flush service
     */
    static int getScheduleFlushId(Context context) {
        return getJobIdBase(context) + SCHEDULE_AUTO_FLUSH_JOB_ID_FIX;
    }

    /**
     * Gets base ID of initialized job IDs
     */
    private static synchronized int getJobIdBase(Context context) {
        // 0 means unresolved. The result is cached for the process lifetime, so manifest or
        // preference changes need a restart.
        if (sJobIdBase == 0) {
            // Enable checking jobId base from manifest file
            try {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

                // From manifest key.
                if (null != ai.metaData && ai.metaData.containsKey(META_DATA_KEY_JOBI_D_BASE)) {
                    sJobIdBase = ai.metaData.getInt(META_DATA_KEY_JOBI_D_BASE);
                } else {
                    DebugLog.w(TAG, "Please check if meta-data " + META_DATA_KEY_JOBI_D_BASE + " is set correctly inside <application> section in manifest file.");
                    sJobIdBase = getJobIdBaseFromPref(context);
                }

                // A manifest value of 0 would look unresolved and repeat the lookup on every call,
                // so it becomes 1.
                if (sJobIdBase == 0) {
                    sJobIdBase = 1;
                }
            } catch (PackageManager.NameNotFoundException e) {
                DebugLog.e(TAG, "Unable to load metadata from package ", e);
                sJobIdBase = getJobIdBaseFromPref(context);
            }
        }

        return sJobIdBase;
    }

    /**
     * Gets the job ID base from shared preference, creating and storing a random one if missing.
     */
    private static synchronized int getJobIdBaseFromPref(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY_JOBID_BASE, Context.MODE_PRIVATE);

        // The stored value is reused, so the base stays the same across restarts and ids of jobs
        // already scheduled still match.
        if (pref.contains(META_DATA_KEY_JOBI_D_BASE)) {
            return pref.getInt(META_DATA_KEY_JOBI_D_BASE, 0);
        }

        java.util.Random random = new SecureRandom();
        // get range is [0, 1000)
        int randomOffset = random.nextInt(1000);
        DebugLog.d(TAG, "randomOffset: " + randomOffset);
        int jobBaseId = BASE_JOBID_START + randomOffset;
        DebugLog.d(TAG, "jobBaseId: " + jobBaseId);

        // apply() writes asynchronously; the synchronized callers keep one value within this
        // process.
        pref.edit().putInt(META_DATA_KEY_JOBI_D_BASE, jobBaseId).apply();

        return jobBaseId;
    }
}
