// Part of the stand-in for GeckoView (org.mozilla.geckoview), the browser engine, which the
// registries here don't serve and which is not rebuilt. It holds only the members that the web
// view calls; it renders and loads nothing. Settings are kept as given.
package org.mozilla.geckoview;

public class GeckoSessionSettings {
    public static final int USER_AGENT_MODE_MOBILE = 0;
    public static final int USER_AGENT_MODE_DESKTOP = 1;

    private boolean privateMode;
    private boolean suspendMediaWhenInactive;
    private int userAgentMode;
    private String userAgentOverride;

    public static class Builder {
        private final GeckoSessionSettings settings = new GeckoSessionSettings();

        public Builder usePrivateMode(boolean flag) { settings.privateMode = flag; return this; }
        public Builder suspendMediaWhenInactive(boolean flag) { settings.suspendMediaWhenInactive = flag; return this; }
        public Builder userAgentMode(int mode) { settings.userAgentMode = mode; return this; }
        public Builder userAgentOverride(String agent) { settings.userAgentOverride = agent; return this; }

        public GeckoSessionSettings build() { return settings; }
    }

    public void setUserAgentMode(int mode) { userAgentMode = mode; }
    public void setUserAgentOverride(String agent) { userAgentOverride = agent; }
}
