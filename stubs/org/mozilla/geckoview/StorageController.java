// Part of the stand-in for GeckoView (org.mozilla.geckoview), the browser engine, which the
// registries here don't serve and which is not rebuilt. It holds only the members that the web
// view calls; it renders and loads nothing. It records what it was asked to clear.
package org.mozilla.geckoview;

public class StorageController {
    public static class ClearFlags {
        public static final long ALL = 0x200L;
    }

    private long clearedFlags;

    public GeckoResult<Void> clearData(long flags) {
        clearedFlags |= flags;
        return GeckoResult.fromValue(null);
    }

    /** The flags of all clearData calls so far. */
    public long getClearedFlags() {
        return clearedFlags;
    }
}
