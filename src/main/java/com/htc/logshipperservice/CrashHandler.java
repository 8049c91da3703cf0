/*
 * Installs a process-wide handler for uncaught exceptions that writes the crash to a timestamped
 * Error.log, optionally hands that log and a copy of the current app log to
 * LogShipperIntentService for upload, and then passes the exception on to the handler installed
 * before it. One shared instance is configured through init, which must run before a crash for the
 * handler to be installed at all. uncaughtException calls dumpExceptionToFile before
 * uploadExceptionToServer because the upload reads the timestamp and dump path that the dump step
 * stores in fields.
 */
package com.htc.logshipperservice;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = LogShipper.TAG;
    /**
     * The default handler from before init replaced it; crashes are forwarded to it so the
     * platform's normal crash handling still runs.
     */
    private Thread.UncaughtExceptionHandler mDefaultCrashHandler;
    private static CrashHandler sInstance = new CrashHandler();
    private Context mContext;

    private String mUserId;
    private String mRoomId;
    private String mPlatform;
    private String mAppName;
    private String mCurrentLog;
    private String mLogFolder;
    private boolean mAutoUpload;

    private String mDumpExceptionLogPath;
    /**
     * Set by each dump and reused for the crash folder name, the copied log name and the server
     * directory, so all three match.
     */
    private String mTimestamp;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return sInstance;
    }

    public void init(Context context, String appName, String roomId, String platform, String userId, String logFolder, String currentLog, boolean autoUpload) {
        Log.i(TAG, "[CrashHandler][init] appName: " + appName +
                ", room id: " + roomId +
                ", platform: " + platform +
                ", user id: " + userId +
                ", logFolder: " + logFolder +
                ", currentLog: " + currentLog +
                ", autoUpload: " + autoUpload);

        // Captured only on the first init: a second call would otherwise read this object back as
        // the default and forward each crash to itself without end.
        if (mDefaultCrashHandler == null) {
            mDefaultCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(this);

        mContext = context.getApplicationContext();
        mAppName = appName;
        mRoomId = roomId;
        mPlatform = platform;
        mUserId = userId;
        mLogFolder = logFolder;
        mCurrentLog = currentLog;
        mAutoUpload = autoUpload;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Log.i(TAG, "[CrashHandler][uncaughtException]");

        // An IOException from either step is only printed, so it does not stop the exception from
        // reaching the previous handler.
        try {
            dumpExceptionToFile(e);
            if (mAutoUpload) {
                uploadExceptionToServer();
            }
        } catch (IOException ioex) {
            ioex.printStackTrace();
        }

        e.printStackTrace();

        if (mDefaultCrashHandler != null) {
            Log.i(TAG, "[CrashHandler][uncaughtException] Call default crash handler");
            mDefaultCrashHandler.uncaughtException(t, e);
        }
    }

    private void dumpExceptionToFile(Throwable ex) throws IOException {
        String dumpFileFolderPath;
        long timestamp = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        mTimestamp = sdf.format(new Date(timestamp));
        // For example, a log folder of /sdcard/app and a timestamp string T give the folder
        // /sdcard/app/Logs/Crash_T, which holds Error.log.
        dumpFileFolderPath = mLogFolder + "/Logs/Crash_" + mTimestamp;
        File dumpFileFolder = new File(dumpFileFolderPath);
        if (!dumpFileFolder.exists()) {
            dumpFileFolder.mkdirs();
        }

        mDumpExceptionLogPath = dumpFileFolderPath + "/Error.log";
        Log.i(TAG, "[CrashHandler][dumpExceptionToFile] Exception Dump: " + mDumpExceptionLogPath);

        File dumpFile = new File(mDumpExceptionLogPath);
        final PrintWriter dump;
        // A failure while opening or writing the file, including a package lookup failure in
        // dumpPhoneInfo, is logged and swallowed here, leaving mDumpExceptionLogPath naming a file
        // that may be missing or partial.
        try {
            dump = new PrintWriter(new BufferedWriter(new FileWriter(dumpFile)));
            dump.println(mTimestamp);
            dumpPhoneInfo(dump);
            dump.println();
            ex.printStackTrace(dump);
            dump.close();
        } catch (Exception e) {
            Log.e(TAG, "[CrashHandler][dumpExceptionToFile] Dump crash info failed");
        }
    }

    /**
     * Writes the OS release and API level joined by an underscore (such as 13_33), then
     * manufacturer and model, one field per line.
     */
    private void dumpPhoneInfo(PrintWriter dump) throws PackageManager.NameNotFoundException {
        PackageManager pm = mContext.getPackageManager();
        PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);

        dump.print("OS Version: ");
        dump.print(Build.VERSION.RELEASE);
        dump.print("_");
        dump.println(Build.VERSION.SDK_INT);
        dump.print("Vendor: ");
        dump.println(Build.MANUFACTURER);
        dump.print("Model: ");
        dump.println(Build.MODEL);
    }

    private void uploadExceptionToServer() {
        String[] paths;
        // The server directory is <userId>_<timestamp>/Crash; LogShipperIntentService derives the
        // zip password from the part before the first slash.
        String dirName = mUserId + "_" + mTimestamp;
        String destLogPathOnServer = dirName + "/Crash";

        paths = new String[2];
        // Copy current log file as <name>_<timestamp>.txt
        if (mCurrentLog.endsWith(".txt")) {
            // For example, app.txt becomes app_<timestamp>.txt, while a name without the .txt
            // suffix, such as app.log, becomes app.log_<timestamp>.
            paths[0] = mCurrentLog.substring(0, mCurrentLog.length()-4) + "_" + mTimestamp + ".txt";
        } else {
            paths[0] = mCurrentLog + "_" + mTimestamp;
        }

        try {
            copyFile(new File(mCurrentLog), new File(paths[0]));
        } catch (IOException ioex) {
            Log.e(TAG, "[CrashHandler][uploadExceptionToServer]  Can not copy file to: " + paths[0]);
            // LogShipperIntentService skips an empty entry, so only the crash dump is uploaded
            // when the copy fails.
            paths[0] = "";
        }

        paths[1] = mDumpExceptionLogPath;

        Log.i(TAG, "[CrashHandler][uploadExceptionToServer] appName: " + mAppName +
                ", room id: " + mRoomId +
                ", platform: " + mPlatform +
                ", dest path: " + destLogPathOnServer);

        for (int i = 0; i < paths.length; i++) {
            Log.i(TAG, "[CrashHandler][uploadExceptionToServer]  local logs: " + paths[i]);
        }

        // The extra keys must match the ones onHandleIntent reads; they are the same keys
        // LogShipper.startUploadLogs uses.
        Intent intent = new Intent(mContext, LogShipperIntentService.class);
        intent.putExtra("AppName", mAppName);
        intent.putExtra("RoomId", mRoomId);
        intent.putExtra("Platform", mPlatform);
        intent.putExtra("DestLogPathOnServer", destLogPathOnServer);
        intent.putExtra("LocalLogPaths", paths);

        mContext.startService(intent);
    }

    /**
     * Streams the file in 1024-byte chunks and closes both streams in the finally block whether or
     * not the copy completed; an existing destination is overwritten.
     */
    private static void copyFile(File sourceFile, File destFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(sourceFile);
            out = new FileOutputStream(destFile);

            // Copy the bits from input stream to output stream
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }
}
