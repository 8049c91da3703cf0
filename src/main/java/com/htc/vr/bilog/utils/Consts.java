package com.htc.vr.bilog.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class Consts {
    /** BI logging is on unless turned off, as the game's wrapper never turns it on. */
    public static final FileFlagsHelper.Desc FFNAME_BI_ENABLED = new FileFlagsHelper.Desc("bi_enabled", true);
    /** Twitter events are off until setTwitterEventEnabled turns them on. */
    public static final FileFlagsHelper.Desc FFNAME_TE_ENABLED = new FileFlagsHelper.Desc("te_enabled", false);

    /** Formats the times in debug lines. */
    public static final SimpleDateFormat LOG_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
}
