/*
 * Checks the process-wide static settings of GeckoWebView around the moment getGeckoRuntime first
 * creates the runtime. Before that moment, density, preferences, locales and the XR context are
 * accepted and carried into the runtime's settings and config file. After it, build-time settings
 * are refused, while locales, console output, data clearing and extension installs act on the live
 * runtime. Everything sits in one method because the steps depend on their order: every build-time
 * setting must come before the first getGeckoRuntime.
 */
package com.meltatia.webview.gecko;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.htc.unityactivity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.geckoview.GeckoRuntime;
import org.mozilla.geckoview.StorageController;
import org.mozilla.geckoview.WebExtension;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

/** The process-wide settings, before and after the runtime starts: one process for the whole life. */
@RunWith(RobolectricTestRunner.class)
public class GeckoWebViewProcessTest {
    @Test
    public void settingsApplyBeforeTheRuntimeAndLiveOnesAfter() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // setPixelDensity answers with an error message, or null on success; a density of 0 is
        // refused and the message shows it as 0.0.
        assertEquals("Invalid pixel density: 0.0", GeckoWebView.setPixelDensity(0));
        assertNull(GeckoWebView.setPixelDensity(2.5f));
        assertTrue(GeckoWebView.setPreferences(Map.of("media.autoplay.default", "0", "full-screen-api.enabled", "true")));
        GeckoWebView.setLocales(new String[] {"fr-FR"});
        assertTrue(GeckoWebView.setXRContext(42));

        GeckoRuntime[] started = new GeckoRuntime[1];
        // The lambda cannot assign a local, so a one-element array holds the runtime; reading it
        // on the next line assumes the callback runs before getGeckoRuntime returns.
        GeckoWebView.getGeckoRuntime((value, runtime) -> started[0] = (GeckoRuntime) runtime);
        GeckoRuntime runtime = started[0];
        assertNotNull(runtime);
        assertEquals(2.5f, runtime.getSettings().getDisplayDensityOverride(), 0f);
        assertArrayEquals(new String[] {"fr-FR"}, runtime.getSettings().getLocales());
        // The config file starts with "prefs:", followed by one two-space-indented "key: value"
        // line per preference, with values unquoted.
        List<String> config = Files.readAllLines(Paths.get(runtime.getSettings().getConfigFilePath()));
        assertEquals("prefs:", config.get(0));
        assertTrue(config.contains("  media.autoplay.default: 0"));
        assertTrue(config.contains("  full-screen-api.enabled: true"));
        // The webauthn preference was not set by the test, so GeckoWebView adds it to the file
        // itself.
        assertTrue(config.contains("  security.webauth.webauthn: false"));
        // The built-in extension comes from the assets.
        WebExtension agent = runtime.getWebExtensionController().getInstalledExtensions().get(0);
        assertEquals("meltatia-webview-gecko-extension@meltatia", agent.id);

        // Once the runtime exists, build-time settings are refused and live ones reach it.
        assertTrue(GeckoWebView.setPixelDensity(3).startsWith("The pixel density cannot be changed"));
        assertFalse(GeckoWebView.setPreferences(Map.of("a", "b")));
        assertFalse(GeckoWebView.setXRContext(7));
        GeckoWebView.setLocales(new String[] {"de-DE", "en-US"});
        assertArrayEquals(new String[] {"de-DE", "en-US"}, runtime.getSettings().getLocales());
        GeckoWebView.setConsoleOutputEnabled(true);
        assertTrue(runtime.getSettings().getConsoleOutput());
        // The storage controller records no clear flags until clearAllData, which then passes ALL.
        assertEquals(0, runtime.getStorageController().getClearedFlags());
        GeckoWebView.clearAllData();
        assertEquals(StorageController.ClearFlags.ALL, runtime.getStorageController().getClearedFlags());

        GeckoWebView.ensureBuiltInExtension("extra@meltatia", "resource://android/assets/meltatia-webview-gecko-extension/");
        // The extra extension comes after the built-in one, at index 1.
        assertEquals("extra@meltatia", runtime.getWebExtensionController().getInstalledExtensions().get(1).id);
        // These calls are only required not to throw against a live runtime.
        GeckoWebView.globallySetUserAgent(false);
        GeckoWebView.pauseAll();
        GeckoWebView.resumeAll();
        GeckoWebView.restoreAudioFocus();
    }
}
