/*
 * Checks the small read-only memory and locale helpers against values Robolectric is set up to
 * return: available memory in MB, the JSON that MemInfo refreshes on a worker, a named field from
 * /proc/meminfo, and the configured locale tag. startWithMemory feeds fixed ActivityManager
 * figures so the expected strings can be worked out by hand, and DeviceActivityManagerShadow
 * supplies the per-process PSS.
 */
package com.htc.meminfolib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;

import com.htc.androidmemorymanager.MemoryInfoChecker;
import com.htc.locale.LocaleInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;

/** Memory in MB, the memory JSON, /proc/meminfo and the locale: the small read-only plug-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceActivityManagerShadow.class)
public class MemoryJobsTest {
    /**
     * totalMem is 4096 MB, which is 4194304 KB, and the 256 MB threshold is 262144 KB. availMem is
     * one byte under 1.5 MB: 1572863 / 1024 is 1535.99, so the KB figure of 1535 shows truncation,
     * and the MB figure is 1 however it is rounded.
     */
    private Activity startWithMemory() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        mi.totalMem = 4096L * 1024 * 1024;
        mi.availMem = 1_572_863L;
        mi.threshold = 256L * 1024 * 1024;
        mi.lowMemory = true;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
        return activity;
    }

    @Test
    public void availableMemoryIsWholeMegabytes() throws Exception {
        Activity activity = startWithMemory();
        // MemoryStatus sits in the default package, which code in a named package cannot import,
        // so the static method is reached by reflection and invoked with a null receiver.
        Method mb = Class.forName("MemoryStatus").getMethod("getAvailMemSizeInMB", Activity.class);
        assertEquals(1L, mb.invoke(null, activity));
    }

    @Test
    public void memInfoRefreshesItsJsonOnAWorker() throws Exception {
        MemInfo info = new MemInfo(startWithMemory());
        info.Init("MemoryProbe");
        // Nothing is cached before the refresh starts, so the first read is null.
        assertNull(info.GetMemInfo());
        info.StartGetMemInfo(100);
        // Polls every 20 ms for up to 2 s until the worker has written a result, and stops the
        // refresh before the JSON is parsed.
        for (int i = 0; i < 100 && info.GetMemInfo() == null; i++) Thread.sleep(20);
        info.StopGetMemInfo();
        JSONObject json = new JSONObject(info.GetMemInfo());
        assertEquals("4194304 KB", json.getString("totalMemory"));
        assertEquals("1535 KB", json.getString("availMemory"));
        assertEquals("262144 KB", json.getString("threshold"));
        assertEquals("true", json.getString("isLowMemory"));
        // The shadow's dalvik and native PSS of 1000 and 2000 KB add up to PSS_KB.
        assertEquals(DeviceActivityManagerShadow.PSS_KB + " KB", json.getString("pss"));
    }

    @Test
    public void procMeminfoGivesTheNamedValueOrZero() throws Exception {
        // Reads the real /proc/meminfo of the machine running the test, so it needs a Linux host;
        // the digits of the first line give the expected total.
        String first = Files.readAllLines(Paths.get("/proc/meminfo")).get(0); // "MemTotal:  3809224 kB"
        long expected = Long.parseLong(first.replaceAll("\\D", ""));
        MemoryInfoChecker checker = new MemoryInfoChecker();
        // The key is given in lower case yet finds MemTotal, so the lookup ignores case, and an
        // absent key yields 0.
        assertEquals(expected, checker.getProcMeminfo("memtotal"));
        assertEquals(0L, checker.getProcMeminfo("NoSuchKey"));
    }

    @Test
    @Config(qualifiers = "fr-rCA")
    public void localeIsTheConfiguredLanguageTag() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("fr-CA", new LocaleInfo().getLocale(activity));
    }
}
