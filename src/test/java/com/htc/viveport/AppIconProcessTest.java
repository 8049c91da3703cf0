/*
 * Checks the app icon cache in StoreAgentKt. The icon of an installed app is written once as a
 * scaled PNG and its path is reused, and a missing app yields an empty path. Clearing removes the
 * cache folder, after which the icon is written again.
 */
package com.htc.viveport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.htc.viveport.storeservice.storelib.adapter.StoreAgentKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppIconProcessTest {
    @Test
    public void iconIsSavedScaledOnceAndClearedLater() throws Exception {
        StoreTestSupport.installApp("com.example.game", "Game", null);
        String path = StoreAgentKt.getAppIconPath("com.example.game");
        File icon = new File(path);
        // The file name is the package name followed by .ff.png, and the saved bitmap is 256 by
        // 192.
        assertEquals("com.example.game.ff.png", icon.getName());
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(256, saved.getWidth());
        assertEquals(192, saved.getHeight());
        // An unchanged modification time after the second lookup shows the file was reused, not
        // rewritten.
        long written = icon.lastModified();
        assertEquals(path, StoreAgentKt.getAppIconPath("com.example.game"));
        assertEquals(written, icon.lastModified());
        assertEquals("", StoreAgentKt.getAppIconPath("com.example.missing"));

        StoreAgentKt.clearExpiredAppIcon();
        // Clearing completes off the test thread, so the test polls for up to 2 s until the icon's
        // folder is gone.
        for (int i = 0; i < 200 && icon.getParentFile().exists(); i++) Thread.sleep(10);
        assertFalse(icon.getParentFile().exists());
        assertTrue(StoreAgentKt.getAppIconPath("com.example.game").endsWith(".png"));
    }
}
