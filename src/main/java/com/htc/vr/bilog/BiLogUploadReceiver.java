/*
 * Receives broadcasts only to log a warning that the receiver is deprecated and should be removed
 * from the manifest; it does no other work.
 */
package com.htc.vr.bilog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BiLogUploadReceiver extends BroadcastReceiver {
    private static final String TAG = BiLogger.TAG_PREFIX + "[" + BiLogUploadReceiver.class.getSimpleName() + "]";

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.w(TAG,"[onReceive] this class is deperated, please remove from Android Manifest");
    }
}
