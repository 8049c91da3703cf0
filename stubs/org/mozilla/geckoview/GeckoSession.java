// Part of the stand-in for GeckoView (org.mozilla.geckoview), the browser engine, which the
// registries here don't serve and which is not rebuilt. It holds only the members that the web
// view calls; it renders and loads nothing. A session keeps its settings, delegates and state, and answers finds with no match.
package org.mozilla.geckoview;

import android.content.Context;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import java.util.Map;

public class GeckoSession {
    public static final int HEADER_FILTER_UNRESTRICTED_UNSAFE = 1;
    public static final int FINDER_FIND_BACKWARDS = 1;

    private final GeckoSessionSettings settings;
    private final PanZoomController panZoomController = new PanZoomController();
    private final SessionTextInput textInput = new SessionTextInput();
    private final SessionFinder finder = new SessionFinder();
    private final WebExtension.SessionController webExtensionController = new WebExtension.SessionController();
    private GeckoRuntime runtime;
    private boolean active;
    private Loader lastLoad;

    public GeckoSession(GeckoSessionSettings settings) {
        this.settings = settings;
    }

    /**
     * open only stores the runtime and close only clears it. open never throws here, unlike
     * GeckoView, which throws when the session is already open.
     */
    public void open(GeckoRuntime runtime) { this.runtime = runtime; active = true; }
    public void close() { runtime = null; }
    public void setActive(boolean active) { this.active = active; }
    /**
     * These calls do nothing here, whereas GeckoView passes them on to the engine.
     */
    public void setFocused(boolean focused) { }
    public void stop() { }
    public void reload() { }
    public void goBack() { }
    public void goForward() { }
    /**
     * load only remembers the loader, so nothing loads and no progress or navigation delegate is
     * called, unlike GeckoView.
     */
    public void load(Loader loader) { lastLoad = loader; }
    public void restoreState(SessionState state) { }
    /**
     * Each call makes a new display here, while GeckoView throws if a display is already acquired.
     */
    public GeckoDisplay acquireDisplay() { return new GeckoDisplay(); }
    public void releaseDisplay(GeckoDisplay display) { }
    public GeckoSessionSettings getSettings() { return settings; }
    public SessionTextInput getTextInput() { return textInput; }
    public PanZoomController getPanZoomController() { return panZoomController; }
    public SessionFinder getFinder() { return finder; }
    public WebExtension.SessionController getWebExtensionController() { return webExtensionController; }
    /**
     * These delegates are dropped here, so none of them is ever called. GeckoView keeps them and
     * calls them as the session changes.
     */
    public void setContentDelegate(ContentDelegate delegate) { }
    public void setMediaSessionDelegate(MediaSession.Delegate delegate) { }
    public void setPermissionDelegate(PermissionDelegate delegate) { }
    public void setPromptDelegate(PromptDelegate delegate) { }
    public void setNavigationDelegate(NavigationDelegate delegate) { }
    public void setProgressDelegate(ProgressDelegate delegate) { }

    public static class Loader {
        String uri;
        String data;
        Map<String, String> headers;

        public Loader uri(String uri) { this.uri = uri; return this; }
        public Loader data(String data, String mimeType) { this.data = data; return this; }
        public Loader additionalHeaders(Map<String, String> headers) { this.headers = headers; return this; }
        public Loader headerFilter(int filter) { return this; }
    }

    public static class SessionState {
        private final String state;

        private SessionState(String state) { this.state = state; }

        /**
         * Any non-null string becomes a state here, whereas GeckoView parses it and gives null
         * when it cannot.
         */
        public static SessionState fromString(String state) { return state == null ? null : new SessionState(state); }

        @Override
        public String toString() { return state; }
    }

    public static class FinderResult {
        public final int total;
        public final int current;

        public FinderResult(int total, int current) { this.total = total; this.current = current; }
    }

    public static class SessionFinder {
        /**
         * Every search reports no matches here, unlike GeckoView, which searches the page.
         */
        public GeckoResult<FinderResult> find(String text, int flags) { return GeckoResult.fromValue(new FinderResult(0, 0)); }
        public void clear() { }
    }

    public static class SessionTextInput {
        public void setView(View view) { }
        public void setDelegate(TextInputDelegate delegate) { }
        /**
         * Here no input connection is given and no key is handled, whereas GeckoView hands input
         * on to the page.
         */
        public InputConnection onCreateInputConnection(EditorInfo info) { return null; }
        public boolean onKeyDown(int keyCode, KeyEvent event) { return false; }
        public boolean onKeyUp(int keyCode, KeyEvent event) { return false; }
    }

    public interface ContentDelegate {
        default void onCloseRequest(GeckoSession session) { }
        default void onCrash(GeckoSession session) { }
        default void onKill(GeckoSession session) { }
        default void onExternalResponse(GeckoSession session, WebResponse response) { }
    }

    public interface NavigationDelegate {
        default void onCanGoBack(GeckoSession session, boolean canGoBack) { }
        default void onCanGoForward(GeckoSession session, boolean canGoForward) { }
        default void onLocationChange(GeckoSession session, String url) { }
        default GeckoResult<String> onLoadError(GeckoSession session, String uri, WebRequestError error) { return null; }
        default GeckoResult<GeckoSession> onNewSession(GeckoSession session, String uri) { return null; }
    }

    public interface ProgressDelegate {
        default void onPageStart(GeckoSession session, String url) { }
        default void onPageStop(GeckoSession session, boolean success) { }
        default void onProgressChange(GeckoSession session, int progress) { }
        default void onSessionStateChange(GeckoSession session, SessionState sessionState) { }
    }

    public interface TextInputDelegate {
        int RESTART_REASON_FOCUS = 0;

        default void restartInput(GeckoSession session, int reason) { }
    }

    public interface PermissionDelegate {
        int PERMISSION_GEOLOCATION = 0;
        int PERMISSION_XR = 3;
        int PERMISSION_AUTOPLAY_INAUDIBLE = 4;
        int PERMISSION_AUTOPLAY_AUDIBLE = 5;
        int PERMISSION_MEDIA_KEY_SYSTEM_ACCESS = 6;

        default void onAndroidPermissionsRequest(GeckoSession session, String[] permissions, Callback callback) { callback.reject(); }
        default GeckoResult<Integer> onContentPermissionRequest(GeckoSession session, ContentPermission permission) { return null; }
        default void onMediaPermissionRequest(GeckoSession session, String uri, MediaSource[] video, MediaSource[] audio, MediaCallback callback) { callback.reject(); }

        interface Callback {
            void grant();
            void reject();
        }

        interface MediaCallback {
            void grant(MediaSource video, MediaSource audio);
            void reject();
        }

        class MediaSource {
            public final String id;

            public MediaSource(String id) { this.id = id; }
        }

        class ContentPermission {
            public static final int VALUE_DENY = 2;
            public static final int VALUE_ALLOW = 1;

            public final int permission;

            public ContentPermission(int permission) { this.permission = permission; }
        }
    }

    public interface PromptDelegate {
        default GeckoResult<PromptResponse> onAlertPrompt(GeckoSession session, AlertPrompt prompt) { return null; }
        default GeckoResult<PromptResponse> onBeforeUnloadPrompt(GeckoSession session, BeforeUnloadPrompt prompt) { return null; }
        default GeckoResult<PromptResponse> onButtonPrompt(GeckoSession session, ButtonPrompt prompt) { return null; }
        default GeckoResult<PromptResponse> onFilePrompt(GeckoSession session, FilePrompt prompt) { return null; }
        default GeckoResult<PromptResponse> onPopupPrompt(GeckoSession session, PopupPrompt prompt) { return null; }

        class PromptResponse {
            public final Object value;

            PromptResponse(Object value) { this.value = value; }
        }

        class BasePrompt {
            public final String title;
            private boolean complete;

            protected BasePrompt(String title) { this.title = title; }

            protected PromptResponse respond(Object value) {
                complete = true;
                return new PromptResponse(value);
            }

            public PromptResponse dismiss() { return respond(null); }
            public boolean isComplete() { return complete; }
        }

        class AlertPrompt extends BasePrompt {
            public final String message;

            public AlertPrompt(String title, String message) { super(title); this.message = message; }
        }

        class BeforeUnloadPrompt extends BasePrompt {
            public BeforeUnloadPrompt() { super(null); }

            public PromptResponse confirm(AllowOrDeny allowOrDeny) { return respond(allowOrDeny); }
        }

        class ButtonPrompt extends BasePrompt {
            public static class Type {
                public static final int POSITIVE = 0;
                public static final int NEGATIVE = 2;
            }

            public final String message;

            public ButtonPrompt(String title, String message) { super(title); this.message = message; }

            public PromptResponse confirm(int selection) { return respond(selection); }
        }

        class FilePrompt extends BasePrompt {
            public static class Type {
                public static final int MULTIPLE = 2;
            }

            public final int type;
            public final String[] mimeTypes;

            public FilePrompt(String title, int type, String[] mimeTypes) { super(title); this.type = type; this.mimeTypes = mimeTypes; }

            public PromptResponse confirm(Context context, Uri[] uris) { return respond(uris); }
        }

        class PopupPrompt extends BasePrompt {
            public final String targetUri;

            public PopupPrompt(String targetUri) { super(null); this.targetUri = targetUri; }

            public PromptResponse confirm(AllowOrDeny allowOrDeny) { return respond(allowOrDeny); }
        }
    }
}
