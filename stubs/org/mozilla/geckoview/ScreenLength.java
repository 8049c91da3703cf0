// Part of the stand-in for GeckoView (org.mozilla.geckoview), the browser engine, which the
// registries here don't serve and which is not rebuilt. It holds only the members that the web
// view calls; it renders and loads nothing.
package org.mozilla.geckoview;

public class ScreenLength {
    private final double pixels;

    private ScreenLength(double pixels) { this.pixels = pixels; }

    public static ScreenLength fromPixels(double pixels) { return new ScreenLength(pixels); }
}
