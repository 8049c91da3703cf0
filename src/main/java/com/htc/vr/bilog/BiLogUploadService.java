/*
 * Deprecated IntentService that does no work: both constructors and onHandleIntent call stopSelf.
 * The named constructor and onHandleIntent log a warning asking for removal from the manifest,
 * while the no-argument constructor stops without logging.
 */
package com.htc.vr.bilog;

import android.app.IntentService;
import android.content.Intent;

public class BiLogUploadService extends IntentService {
    private static final String TAG = BiLogger.TAG_PREFIX + "[" + BiLogUploadService.class.getSimpleName() + "]";

    public BiLogUploadService() {
        super(BiLogUploadService.class.getSimpleName());
        stopSelf();
    }

    public BiLogUploadService(String name) {
        super(name);
        DebugLog.w(TAG,"[Ctor] this class is deperated, please remove from Android Manifest");
        stopSelf();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        DebugLog.w(TAG,"[onHandleIntent] this class is deperated, please remove from Android Manifest");
        stopSelf();
    }
}
