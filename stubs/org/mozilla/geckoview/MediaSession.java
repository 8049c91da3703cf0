// Part of the stand-in for GeckoView (org.mozilla.geckoview), the browser engine, which the
// registries here don't serve and which is not rebuilt. It holds only the members that the web
// view calls; it renders and loads nothing.
package org.mozilla.geckoview;

public class MediaSession {
    private boolean active;
    private boolean muted;

    public boolean isActive() { return active; }
    public void muteAudio(boolean mute) { muted = mute; }

    public interface Delegate {
        default void onActivated(GeckoSession session, MediaSession mediaSession) { }
        default void onDeactivated(GeckoSession session, MediaSession mediaSession) { }
        default void onPause(GeckoSession session, MediaSession mediaSession) { }
    }
}
