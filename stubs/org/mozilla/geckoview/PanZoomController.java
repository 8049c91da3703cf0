// Part of the stand-in for GeckoView (org.mozilla.geckoview), the browser engine, which the
// registries here don't serve and which is not rebuilt. It holds only the members that the web
// view calls; it renders and loads nothing.
package org.mozilla.geckoview;

import android.view.MotionEvent;

public class PanZoomController {
    public static final int SCROLL_BEHAVIOR_AUTO = 1;

    public void onMouseEvent(MotionEvent event) { }
    public void onMotionEvent(MotionEvent event) { }
    public void onTouchEvent(MotionEvent event) { }
    public void setScrollFactor(float factor) { }
    public void scrollBy(ScreenLength width, ScreenLength height, int behavior) { }
}
