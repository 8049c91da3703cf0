// Part of the stand-in for GeckoView (org.mozilla.geckoview), the browser engine, which the
// registries here don't serve and which is not rebuilt. It holds only the members that the web
// view calls; it renders and loads nothing. Settings are kept as given.
package org.mozilla.geckoview;

public class GeckoRuntimeSettings {
    private String configFilePath;
    private float displayDensityOverride;
    private boolean aboutConfigEnabled;
    private boolean consoleOutput;
    private boolean debugLogging;
    private boolean enterpriseRoots;
    private boolean remoteDebugging;
    private String[] locales;

    public static class Builder {
        private final GeckoRuntimeSettings settings = new GeckoRuntimeSettings();

        public Builder configFilePath(String path) { settings.configFilePath = path; return this; }
        public Builder displayDensityOverride(float density) { settings.displayDensityOverride = density; return this; }
        public Builder aboutConfigEnabled(boolean enabled) { settings.aboutConfigEnabled = enabled; return this; }
        public Builder consoleOutput(boolean enabled) { settings.consoleOutput = enabled; return this; }
        public Builder debugLogging(boolean enabled) { settings.debugLogging = enabled; return this; }
        public Builder enterpriseRootsEnabled(boolean enabled) { settings.enterpriseRoots = enabled; return this; }
        public Builder remoteDebuggingEnabled(boolean enabled) { settings.remoteDebugging = enabled; return this; }

        /**
         * build() hands back the builder's own instance, so later builder calls still change it.
         * GeckoView's builder returns a copy.
         */
        public GeckoRuntimeSettings build() {
            return settings;
        }
    }

    public String getConfigFilePath() { return configFilePath; }
    public float getDisplayDensityOverride() { return displayDensityOverride; }
    public String[] getLocales() { return locales; }
    public boolean getConsoleOutput() { return consoleOutput; }

    public GeckoRuntimeSettings setLocales(String[] locales) { this.locales = locales; return this; }
    public GeckoRuntimeSettings setConsoleOutputEnabled(boolean enabled) { consoleOutput = enabled; return this; }
    public GeckoRuntimeSettings setEnterpriseRootsEnabled(boolean enabled) { enterpriseRoots = enabled; return this; }
    public GeckoRuntimeSettings setRemoteDebuggingEnabled(boolean enabled) { remoteDebugging = enabled; return this; }
}
