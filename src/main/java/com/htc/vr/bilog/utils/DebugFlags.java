package com.htc.vr.bilog.utils;

/**
 * Switches for local debugging builds; all are off in a release.
 */
public class DebugFlags {
    public static final boolean LOCAL_DEBUG = false;
    public static final boolean LOCAL_DEBUG_BATTERY_LEVEL = false;
    public static final boolean LOCAL_DEBUG_FAKE_UPLOADING = false;
    public static final boolean LOCAL_DEBUG_MORE_CONTENT = false;
    public static final boolean LOCAL_DEBUG_SHORT_SCHEDULE = false;
    public static final boolean LOCAL_DEBUG_USE_LEGACY_SCHEDULER = false;
}
