/*
 * Entry point for callers: it records a context, forwards manual upload requests to
 * LogShipperIntentService as intent extras, and configures the shared CrashHandler. The context is
 * static, so the most recently constructed LogShipper decides which context these calls and
 * LogShipperX509TrustManager use, and construction must come before any upload or TLS check.
 */
package com.htc.logshipperservice;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Timer;

public class LogShipper {
    public static Context currentContext;

    public static final String logServerUrl = "https://logserver.example:554/upload";

    public static final String TAG = "com.htc.LogShipper";
    private CrashHandler crashHandler;

    /**
     * Created as a daemon, so its thread does not keep the runtime from exiting while a test task
     * is pending.
     */
    Timer timer = new Timer(true);

    public LogShipper(Context context) {
        currentContext = context;
    }

    /**
     * Extras are keyed exactly as LogShipperIntentService reads them; null or empty entries in
     * localLogPaths are skipped there, but a null array fails here in the logging loop.
     */
    public void startUploadLogs(String appName, String roomId, String platform, String destLogPathOnServer, String[] localLogPaths) {
        Log.i(TAG, "[LogShipper][startUploadLogs] appName: " + appName +
                ", room id: " + roomId +
                ", platform: " + platform +
                ", dest path: " + destLogPathOnServer);

        for (int i = 0; i < localLogPaths.length; i++) {
            Log.i(TAG, "[LogShipper][startUploadLogs]  local logs: " + localLogPaths[i]);
        }

        Intent intent = new Intent(currentContext, LogShipperIntentService.class);
        intent.putExtra("AppName", appName);
        intent.putExtra("RoomId", roomId);
        intent.putExtra("Platform", platform);
        intent.putExtra("DestLogPathOnServer", destLogPathOnServer);
        intent.putExtra("LocalLogPaths", localLogPaths);

        currentContext.startService(intent);
    }

    public void initCrashHandler(String appName, String roomId, String platform, String userId, String logFolder, String currentLog, boolean autoUpload) {
        Log.i(TAG, "[LogShipper][initCrashHandler] appName: " + appName +
                ", room id: " + roomId +
                ", platform: " + platform +
                ", user id: " + userId +
                ", logFolder: " + logFolder +
                ", currentLog: " + currentLog +
                ", autoUpload: " + autoUpload);

        CrashHandler.getInstance().init(currentContext, appName, roomId, platform, userId, logFolder, currentLog, autoUpload);
    }

    // Schedules the test task to run after five seconds
    public void testCrash() {
        timer.schedule(new TestTimerTask(), 5000);
    }
}
