// Stand-in for the native library behind GeckoWebView's native methods (gtifvs, iet and
// createVulkanImage), which nothing in this tree loads and which can't be had. It is a Robolectric
// shadow, registered in src/test/resources/robolectric.properties. It decodes no string, and it
// reports the trial as expired, since no licence can be had here: the trial check stays in force.
package com.obnebex.business.stubs;

import com.meltatia.webview.gecko.GeckoWebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GeckoWebView.class)
public class ShadowGeckoWebView {
    @Implementation
    protected static String gtifvs(String key) {
        return "";
    }

    @Implementation
    protected static boolean iet(String key) {
        return true;
    }

    @Implementation
    protected long createVulkanImage(Object hardwareBuffer) {
        return 0;
    }
}
