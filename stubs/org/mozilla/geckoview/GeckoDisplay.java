// Part of the stand-in for GeckoView (org.mozilla.geckoview), the browser engine, which the
// registries here don't serve and which is not rebuilt. It holds only the members that the web
// view calls; it renders and loads nothing. It captures blank pixels of the size it was last given.
package org.mozilla.geckoview;

import android.graphics.Bitmap;
import android.view.Surface;

public class GeckoDisplay {
    private int width = 1;
    private int height = 1;

    public void surfaceChanged(Surface surface, int width, int height) {
        this.width = Math.max(1, width);
        this.height = Math.max(1, height);
    }

    public void surfaceDestroyed() {
    }

    public GeckoResult<Bitmap> capturePixels() {
        return GeckoResult.fromValue(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    }
}
