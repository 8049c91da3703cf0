/*
 * Stores boolean flags as the presence or absence of empty files in a directory under the app's
 * files dir, so values persist without a preferences store. A Desc fixes each flag's file name and
 * default value. getBoolean and setBoolean both resolve the directory through ensureFileFlagDir,
 * which creates it when needed. A missing file reads as the Desc default, so before any write
 * every flag reads at its default.
 */
package com.htc.vr.bilog.utils;

import android.content.Context;

import com.htc.vr.bilog.BiLogger;
import com.htc.vr.bilog.DebugLog;

import java.io.File;

public class FileFlagsHelper {
    private static final String TAG = BiLogger.TAG_PREFIX + "[FileFlagsHelper]";

    private static final String FILE_FLAGS_DIR = "csbi_flags";
    /**
     * Built from the first Context passed in and reused after that; it is only accessed inside the
     * synchronized ensureFileFlagDir.
     */
    private static File sFileFlagsDir = null;

    private static synchronized File ensureFileFlagDir(Context ctx) {
        if (sFileFlagsDir == null) {
            sFileFlagsDir = new File(ctx.getFilesDir(), FILE_FLAGS_DIR);
        }

        // The existence check runs on every call, so the directory is recreated if it disappears
        // after the path was cached.
        if (!sFileFlagsDir.exists()) {
            sFileFlagsDir.mkdirs();
        }
        return sFileFlagsDir;
    }

    public static boolean getBoolean(Context ctx, Desc desc) {
        File targetFile = new File(ensureFileFlagDir(ctx), desc.mFFName);
        // Example: Desc("a", true) maps to file "a.rev", which reads true while absent and false
        // once created.
        if (desc.mDefaultValue) {
            return !targetFile.exists();
        } else {
            return targetFile.exists();
        }
    }

    public static void setBoolean(Context ctx, Desc desc, boolean value) {
        File targetFile = new File(ensureFileFlagDir(ctx), desc.mFFName);
        // Flags defaulting to true are stored inverted: an existing file means false.
        if (desc.mDefaultValue) {
            value = !value;
        }

        if (value) {
            if (!targetFile.exists()) {
                try {
                    targetFile.createNewFile();
                } catch (Exception ex) {
                    DebugLog.e(TAG, "Failed to create flag " + desc.mFFName + "!!!", ex);
                }
            }
        } else {
            try {
                targetFile.delete();
            } catch (Exception ex) {
                DebugLog.e(TAG, "Failed to delete flag " + desc.mFFName + "!!!", ex);
            }
        }
    }

    public static class Desc {
        final String mFFName;
        final boolean mDefaultValue;

        public Desc(String name, boolean defVal) {
            mDefaultValue = defVal;
            // The ".rev" suffix gives inverted flags their own file, so "x" with default false and
            // "x" with default true never share a file.
            mFFName = name + (mDefaultValue ? ".rev" : "");
        }
    }
}
