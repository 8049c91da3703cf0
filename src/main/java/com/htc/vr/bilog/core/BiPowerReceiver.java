package com.htc.vr.bilog.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.htc.vr.bilog.BiLogger;
import com.htc.vr.bilog.DebugLog;
import com.htc.vr.bilog.utils.Utils;

/**
 * Schedules an auto flush on power state broadcasts when the job scheduler is not used.
 */
public final class BiPowerReceiver extends BroadcastReceiver {
    private static final String TAG = BiLogger.TAG_PREFIX + "[BiPowerReceiver]";

    @Override
    public void onReceive(Context context, Intent intent) {
        // With the job scheduler, BiProvider schedules flushes through BiJobService instead, so
        // these broadcasts are ignored.
        if (Utils.useJobScheduler()) {
            return;
        }

        DebugLog.d(TAG, "onReceive " + intent.toString());

        if (intent != null && intent.getAction() != null) {
            // Nothing is scheduled without user agreement.
            if (!BiProvider.hasUserAgreement(context)) {
                return;
            }

            // Flush only while the battery is charging
            if (Utils.isBatteryCharging(context)) {
                BiLegacyService.scheduleAutoFlush(context);
            }
        }
    }
}
