/*
 * Checks that building a GeckoWebView after MainActivity setup throws an exception whose message
 * says the trial has expired.
 */
package com.meltatia.webview.gecko;

import static org.junit.Assert.assertTrue;

import com.htc.unityactivity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeckoWebViewTest {
    @Test
    public void creatingAViewIsRefusedByTheTrialCheck() {
        Robolectric.buildActivity(MainActivity.class).setup();
        try {
            new GeckoWebView("WebViewPrefab", 1, 640, 480, false, false, false, null, null);
            // AssertionError is an Error, not an Exception, so it escapes the catch below and
            // fails the test.
            throw new AssertionError("a view was created past the trial check");
        } catch (Exception refusal) {
            assertTrue(refusal.getMessage(), refusal.getMessage().contains("trial of 3D WebView for Android with Gecko Engine has expired"));
        }
    }
}
