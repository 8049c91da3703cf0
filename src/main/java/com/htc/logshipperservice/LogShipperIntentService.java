/*
 * Uploads log files to the log server as one multipart request per intent. Each intent names the
 * app, room, platform, a server destination path and local paths; each usable path is zipped with
 * a password derived from the destination path and added as a file part, and the zips are deleted
 * afterwards. When the server's first reply line is SUCCESS, the original local files and folders
 * are deleted too. Intents come from LogShipper.startUploadLogs and CrashHandler and are handled
 * one at a time on IntentService's worker thread.
 */
package com.htc.logshipperservice;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

public class LogShipperIntentService extends IntentService {
    private String TAG = LogShipper.TAG;

    public LogShipperIntentService() {
        super("LogShipperIntentService");
        // With redelivery on, an intent whose handling is cut short by the process being killed is
        // delivered again, so an upload can be repeated.
        setIntentRedelivery(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "[LogShipperIntentService][onStartCommand]");

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void setIntentRedelivery(boolean enabled) {
        Log.d(TAG, "[LogShipperIntentService][setIntentRedelivery] " + enabled);
        super.setIntentRedelivery(enabled);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "[LogShipperIntentService][onHandleIntent]");

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "LogShipperService:WakeLock");
        String appName, roomId, platform, destLogPathOnServer;
        String[] localLogPaths;
        ArrayList<String> filesTobeDeleted = new ArrayList<>();

        // An exception, including missing extras or a failed request, is logged and ends handling;
        // the finally block still cleans up.
        try {
            Bundle b = intent.getExtras();
            appName = b.getString("AppName");
            roomId = b.getString("RoomId");
            platform = b.getString("Platform");
            destLogPathOnServer = b.getString("DestLogPathOnServer");
            localLogPaths = b.getStringArray("LocalLogPaths");

            Log.i(TAG, "[LogShipperIntentService][onHandleIntent] appName: " + appName +
                    ", room id: " + roomId +
                    ", platform: " + platform +
                    ", dest path: " + destLogPathOnServer);

            // Not reference-counted, so one release frees it; the ten-minute timeout frees it
            // anyway if an upload hangs.
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
            Log.i(TAG, "[LogShipperIntentService][onHandleIntent] Acquire PARTIAL_WAKE_LOCK");

            MultipartUtility multipart = new MultipartUtility(LogShipper.logServerUrl, "UTF-8");

            multipart.addFormField("ProtocolVersion", "2");
            multipart.addFormField("AppName", appName);
            multipart.addFormField("RoomId", roomId);
            multipart.addFormField("Platform", platform);
            multipart.addFormField("DestPath", destLogPathOnServer);

            Log.i(TAG, "[LogShipperIntentService][onHandleIntent] " + localLogPaths.length + " logs to be uploaded.");

            // Entries that are null, empty or absent on disk are skipped, such as the empty copy
            // path CrashHandler sets when its copy fails.
            for (int i = 0; i < localLogPaths.length; i++) {
                Log.i(TAG, "[LogShipperIntentService][onHandleIntent] Local log to be uploaded: " + localLogPaths[i]);
                if (localLogPaths[i] == null || localLogPaths[i].isEmpty() || !new File(localLogPaths[i]).exists())
                    continue;

                //Encrypt first
                String password = GetPassword(destLogPathOnServer);
                // The password depends only on destLogPathOnServer, so every file in a request
                // gets the same one; when it cannot be derived, every file is skipped and finish
                // still runs with only the form fields added.
                if (password == null || password.isEmpty()) {
                    continue;
                }

                String zippedFilePath = zipFile(localLogPaths[i], password);
                if (zippedFilePath == null || zippedFilePath.isEmpty())
                    continue;

                multipart.addFilePart("uploadfile", new File(zippedFilePath));
                // Zips are recorded as soon as they are added so the finally block removes them
                // even if the request fails.
                filesTobeDeleted.add(zippedFilePath);
            }

            List<String> response = multipart.finish();
            Log.i(TAG, "[LogShipperIntentService][onHandleIntent] Server replied:");

            boolean uploadOK = false;
            for (String line : response) {
                Log.i(TAG, "[LogShipperIntentService][onHandleIntent] Upload Files Response:::" + line);
            }

            // Success means the first reply line is exactly SUCCESS; an empty reply or any other
            // text leaves the local logs in place.
            if (response.size() > 0 && response.get(0).equals("SUCCESS")) {
                uploadOK = true;
            }

            if (uploadOK) {
                // Deletes each listed local path that still exists, folders together with their
                // contents.
                for (int i = 0; i < localLogPaths.length; i++) {
                    Log.i(TAG, "[LogShipperIntentService][onHandleIntent] Start to delete uploaded log: " + localLogPaths[i]);
                    File f = new File(localLogPaths[i]);
                    if (f.exists())
                        deleteRecursive(f);
                }
            }

        } catch (Exception ex) {
            Log.e(TAG, "[LogShipperIntentService][onHandleIntent] Exception:" + ex.getMessage());
        } finally {
            // The zipped copies go whether or not the upload got through.
            for (String fileToDelete : filesTobeDeleted) {
                Log.i(TAG, "[LogShipperIntentService][onHandleIntent] Start to delete zipped log: " + fileToDelete);
                File delFile = new File(fileToDelete);
                if (delFile.delete()) {
                    Log.i(TAG, "[LogShipperIntentService][onHandleIntent] Delete successfully: " + fileToDelete);
                } else {
                    Log.i(TAG, "[LogShipperIntentService][onHandleIntent] Delete failed: " + fileToDelete);
                }
            }
            // The timed acquire may already have expired, or acquire may never have run if an
            // earlier step threw.
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    /**
     * Writes <srcPath>.zip with normal deflate compression, using standard zip encryption when a
     * password is given; a file becomes an entry and a directory is added with its contents. If
     * srcPath is neither, the path is still returned though nothing was added.
     */
    private String zipFile(String srcPath, String password) throws ZipException {
        if (srcPath.isEmpty())
            return "";

        String destPath = srcPath + ".zip";
        Log.v(TAG, "[LogShipperIntentService][zipFile] Compress log to : " + destPath);

        ZipFile zipFile;
        ZipParameters zipParams = new ZipParameters();
        zipParams.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
        zipParams.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);

        if (password.isEmpty()) {
            zipFile = new ZipFile(destPath);
        } else {
            zipParams.setEncryptFiles(true);
            zipParams.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
            zipParams.setPassword(password);
            zipFile = new ZipFile(destPath);
        }

        File toFile = new File(srcPath);
        if (toFile.isFile()) {
            zipFile.addFile(toFile, zipParams);
        } else if (toFile.isDirectory()) {
            zipFile.addFolder(toFile, zipParams);
        }

        return destPath;
    }

    /**
     * Takes the first segment of destPath, which must be at least 8 characters, keeps its last 8,
     * and hashes the characters at positions 1, 4 and 7 with MD5, returning the Base64 digest. For
     * a crash upload the segment is <userId>_<timestamp>, whose last 8 characters are the HH-mm-ss
     * time; 12-34-56 gives the characters 2, 4 and 6. On any failure the empty string is returned,
     * which the caller treats as a skip.
     */
    private String GetPassword(String destPath) {
        String password = "";

        try {
            String[] folderName = destPath.split(File.separator);
            if (folderName.length > 0 && folderName[0].length() >= 8) {
                String folderStr = folderName[0];
                if (folderStr.length() > 8) {
                    folderStr = folderName[0].substring(folderName[0].length() - 8);
                }
                folderStr = Character.toString(folderStr.charAt(1)) + Character.toString(folderStr.charAt(4)) + Character.toString(folderStr.charAt(7));
                MessageDigest md = MessageDigest.getInstance("MD5");
                byte[] hash = md.digest(folderStr.getBytes("UTF-8"));
                password = Base64.encodeToString(hash, Base64.NO_WRAP);
            }
        } catch (Exception ex) {
            Log.e(TAG, "[LogShipperIntentService][GetPassword] Failed to get password. Exception:" + ex.getMessage());
        } finally {
            return password;
        }
    }

    /**
     * Children are deleted first because File.delete removes a directory only when it is empty.
     */
    private void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        }

        if (fileOrDirectory.delete()) {
            Log.i(TAG, "[LogShipperIntentService][onHandleIntent] Delete successfully: " + fileOrDirectory.getPath());
        } else {
            Log.i(TAG, "[LogShipperIntentService][onHandleIntent] Delete failed: " + fileOrDirectory.getPath());
        }
    }
}
