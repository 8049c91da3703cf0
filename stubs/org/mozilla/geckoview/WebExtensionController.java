// Part of the stand-in for GeckoView (org.mozilla.geckoview), the browser engine, which the
// registries here don't serve and which is not rebuilt. It holds only the members that the web
// view calls; it renders and loads nothing. Built-in extensions are read from the app's assets (resource://android/assets/...), and
// installing one fails when its manifest.json is missing.
package org.mozilla.geckoview;

import android.content.Context;

import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class WebExtensionController {
    private static final String ASSETS = "resource://android/assets/";
    private final Context context;
    private final List<WebExtension> installed = new ArrayList<>();

    WebExtensionController(Context context) {
        this.context = context;
    }

    /** The extensions installed so far, in order. */
    public List<WebExtension> getInstalledExtensions() {
        return installed;
    }

    public GeckoResult<WebExtension> installBuiltIn(String uri) {
        return ensureBuiltIn(uri, null);
    }

    public GeckoResult<WebExtension> ensureBuiltIn(String uri, String id) {
        if (!uri.startsWith(ASSETS)) {
            return GeckoResult.fromException(new IllegalArgumentException("Not a built-in extension: " + uri));
        }
        String directory = uri.substring(ASSETS.length());
        try (InputStream in = context.getAssets().open(directory + (directory.endsWith("/") ? "" : "/") + "manifest.json")) {
            JSONObject manifest = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            String manifestId = manifest.optJSONObject("browser_specific_settings") == null ? null
                    : manifest.getJSONObject("browser_specific_settings").getJSONObject("gecko").optString("id", null);
            WebExtension extension = new WebExtension(uri, id != null ? id : manifestId);
            installed.add(extension);
            return GeckoResult.fromValue(extension);
        } catch (Exception exception) {
            return GeckoResult.fromException(exception);
        }
    }
}
