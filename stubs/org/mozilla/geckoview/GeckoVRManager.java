// Part of the stand-in for GeckoView (org.mozilla.geckoview), the browser engine, which the
// registries here don't serve and which is not rebuilt. It holds only the members that the web
// view calls; it renders and loads nothing.
package org.mozilla.geckoview;

public class GeckoVRManager {
    private static long externalContext;

    public static void setExternalContext(long externalContext) {
        GeckoVRManager.externalContext = externalContext;
    }
}
