package com.htc.meminfolib;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * Robolectric's ActivityManager answers getProcessMemoryInfo with null; a device gives one
 * Debug.MemoryInfo per pid. Each here has a PSS of 3000 KB.
 */
@Implements(ActivityManager.class)
public class DeviceActivityManagerShadow extends ShadowActivityManager {
    public static final int PSS_KB = 3000;

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            infos[i].dalvikPss = 1000;
            infos[i].nativePss = 2000;
        }
        return infos;
    }
}
