/*
 * Runs a GeckoView browser off screen for a Unity app. Pages render into a Surface backed either
 * by a SurfaceTexture on a Unity GL texture or by an ImageReader whose frames become native Vulkan
 * images. Unity input arrives as coordinates, key names and touch IDs, which are scaled to pixels
 * and turned into Android MotionEvents, KeyEvents or text commits. Gecko callbacks for navigation,
 * progress, prompts, downloads, permissions, media and extension messages become UnitySendMessage
 * calls on the object named at construction. One GeckoRuntime is created lazily and shared by
 * every instance through static state, so runtime-level settings must be made before it starts.
 * JavaScript goes over a web extension port and is queued until the page's top-level port
 * connects.
 */
package com.meltatia.webview.gecko;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.HardwareBuffer;
import android.media.Image;
import android.media.ImageReader;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.geckoview.AllowOrDeny;
import org.mozilla.geckoview.GeckoDisplay;
import org.mozilla.geckoview.GeckoResult;
import org.mozilla.geckoview.GeckoRuntime;
import org.mozilla.geckoview.GeckoRuntimeSettings;
import org.mozilla.geckoview.GeckoSession;
import org.mozilla.geckoview.GeckoSessionSettings;
import org.mozilla.geckoview.GeckoVRManager;
import org.mozilla.geckoview.MediaSession;
import org.mozilla.geckoview.PanZoomController;
import org.mozilla.geckoview.ScreenLength;
import org.mozilla.geckoview.StorageController;
import org.mozilla.geckoview.WebExtension;
import org.mozilla.geckoview.WebRequestError;
import org.mozilla.geckoview.WebResponse;

public class GeckoWebView implements
    GeckoSession.ContentDelegate,
    GeckoSession.NavigationDelegate,
    GeckoSession.ProgressDelegate,
    GeckoSession.PromptDelegate,
    WebExtension.MessageDelegate,
    WebExtension.PortDelegate,
    SurfaceTexture.OnFrameAvailableListener,
    GeckoSession.TextInputDelegate,
    MediaSession.Delegate,
    ImageReader.OnImageAvailableListener {

    static {
        // Runs once when the class loads. The second %s is filled by the native method behind
        // decodeString, so the native library has to be loaded before this class is first touched.
        Log.i("3D WebView", String.format("Using Acme 3D WebView for Android with Gecko Engine %s %s", "v4.7", decodeString("00000000-0000-0000-0000-000000000000")));
    }

    /**
     * Applied to each session built by createSession and pushed to live sessions by
     * globallySetUserAgent; null means no override, so the userAgentMode setting decides the
     * agent.
     */
    private static String userAgentOverride;
    /**
     * Read by PermissionHandler on each camera or microphone request, so a change affects later
     * requests, including those from sessions already open.
     */
    private static boolean cameraMicEnabled;
    /**
     * Gates only audible autoplay in PermissionHandler; inaudible autoplay is allowed whatever
     * this holds.
     */
    private static boolean autoplayEnabled;
    /**
     * Checked both for Android location permission requests and for Gecko's geolocation content
     * permission.
     */
    private static boolean geolocationEnabled;
    /**
     * Starts true. When false, createSession builds sessions in private mode, so the value in
     * force when a session is created decides how that session stores data.
     */
    private static boolean storageEnabled = true;

    /**
     * Maps DOM-style key names to Android key codes. A name found here is always dispatched as key
     * events rather than committed as text (see dispatchKey); names not here fall back to the
     * virtual keyboard character map in getKeyCode2.
     */
    private static final HashMap<String, Integer> keyCodeMap = new HashMap<String, Integer>() {
        {
            put("Alt", KeyEvent.KEYCODE_ALT_LEFT);
            put("CapsLock", KeyEvent.KEYCODE_CAPS_LOCK);
            put("Control", KeyEvent.KEYCODE_CTRL_LEFT);
            put("Fn", KeyEvent.KEYCODE_FUNCTION);
            put("Meta", KeyEvent.KEYCODE_META_LEFT);
            put("NumLock", KeyEvent.KEYCODE_NUM_LOCK);
            put("ScrollLock", KeyEvent.KEYCODE_SCROLL_LOCK);
            put("Shift", KeyEvent.KEYCODE_SHIFT_LEFT);
            put("Symbol", KeyEvent.KEYCODE_SYM);
            put("Enter", KeyEvent.KEYCODE_ENTER);
            put("Tab", KeyEvent.KEYCODE_TAB);
            put("ArrowDown", KeyEvent.KEYCODE_DPAD_DOWN);
            put("ArrowLeft", KeyEvent.KEYCODE_DPAD_LEFT);
            put("ArrowRight", KeyEvent.KEYCODE_DPAD_RIGHT);
            put("ArrowUp", KeyEvent.KEYCODE_DPAD_UP);
            put("End", KeyEvent.KEYCODE_MOVE_END);
            put("Home", KeyEvent.KEYCODE_MOVE_HOME);
            put("PageDown", KeyEvent.KEYCODE_PAGE_DOWN);
            put("PageUp", KeyEvent.KEYCODE_PAGE_UP);
            put("Backspace", KeyEvent.KEYCODE_DEL);
            put("Clear", KeyEvent.KEYCODE_CLEAR);
            put("Delete", KeyEvent.KEYCODE_FORWARD_DEL);
            put("Insert", KeyEvent.KEYCODE_INSERT);
            put("Accept", KeyEvent.KEYCODE_DPAD_CENTER);
            put("ContextMenu", KeyEvent.KEYCODE_MENU);
            put("Escape", KeyEvent.KEYCODE_ESCAPE);
            put("Help", KeyEvent.KEYCODE_HELP);
            put("Pause", KeyEvent.KEYCODE_BREAK);
            put("Select", KeyEvent.KEYCODE_BUTTON_SELECT);
            put("ZoomIn", KeyEvent.KEYCODE_ZOOM_IN);
            put("ZoomOut", KeyEvent.KEYCODE_ZOOM_OUT);
            put("BrightnessDown", KeyEvent.KEYCODE_BRIGHTNESS_DOWN);
            put("BrightnessUp", KeyEvent.KEYCODE_BRIGHTNESS_UP);
            put("Eject", KeyEvent.KEYCODE_MEDIA_EJECT);
            put("Power", KeyEvent.KEYCODE_POWER);
            put("PrintScreen", KeyEvent.KEYCODE_SYSRQ);
            put("Standby", KeyEvent.KEYCODE_SLEEP);
            put("WakeUp", KeyEvent.KEYCODE_WAKEUP);
            put("Convert", KeyEvent.KEYCODE_HENKAN);
            put("GroupNext", KeyEvent.KEYCODE_LANGUAGE_SWITCH);
            put("ModeChange", KeyEvent.KEYCODE_SWITCH_CHARSET);
            put("NonConvert", KeyEvent.KEYCODE_MUHENKAN);
            put("F1", KeyEvent.KEYCODE_F1);
            put("F2", KeyEvent.KEYCODE_F2);
            put("F3", KeyEvent.KEYCODE_F3);
            put("F4", KeyEvent.KEYCODE_F4);
            put("F5", KeyEvent.KEYCODE_F5);
            put("F6", KeyEvent.KEYCODE_F6);
            put("F7", KeyEvent.KEYCODE_F7);
            put("F8", KeyEvent.KEYCODE_F8);
            put("F9", KeyEvent.KEYCODE_F9);
            put("F10", KeyEvent.KEYCODE_F10);
            put("F11", KeyEvent.KEYCODE_F11);
            put("F12", KeyEvent.KEYCODE_F12);
            put("Call", KeyEvent.KEYCODE_CALL);
            put("Camera", KeyEvent.KEYCODE_CAMERA);
            put("CameraFocus", KeyEvent.KEYCODE_FOCUS);
            put("EndCall", KeyEvent.KEYCODE_ENDCALL);
            put("GoBack", KeyEvent.KEYCODE_BACK);
            put("GoHome", KeyEvent.KEYCODE_HOME);
            put("HeadsetHook", KeyEvent.KEYCODE_HEADSETHOOK);
            put("Notification", KeyEvent.KEYCODE_NOTIFICATION);
            put("VoiceDial", KeyEvent.KEYCODE_VOICE_ASSIST);
            put("ChannelDown", KeyEvent.KEYCODE_CHANNEL_DOWN);
            put("ChannelUp", KeyEvent.KEYCODE_CHANNEL_UP);
            put("MediaFastForward", KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
            put("MediaPause", KeyEvent.KEYCODE_MEDIA_PAUSE);
            put("MediaPlay", KeyEvent.KEYCODE_MEDIA_PLAY);
            put("MediaPlayPause", KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
            put("MediaRecord", KeyEvent.KEYCODE_MEDIA_RECORD);
            put("MediaRewind", KeyEvent.KEYCODE_MEDIA_REWIND);
            put("MediaStop", KeyEvent.KEYCODE_MEDIA_STOP);
            put("MediaTrackNext", KeyEvent.KEYCODE_MEDIA_NEXT);
            put("MediaTrackPrevious", KeyEvent.KEYCODE_MEDIA_PREVIOUS);
            put("AudioVolumeDown", KeyEvent.KEYCODE_VOLUME_DOWN);
            put("AudioVolumeMute", KeyEvent.KEYCODE_VOLUME_MUTE);
            put("AudioVolumeUp", KeyEvent.KEYCODE_VOLUME_UP);
            put("MicrophoneVolumeMute", KeyEvent.KEYCODE_MUTE);
            put("Decimal", KeyEvent.KEYCODE_NUMPAD_DOT);
            put("Multiply", KeyEvent.KEYCODE_NUMPAD_MULTIPLY);
            put("Add", KeyEvent.KEYCODE_NUMPAD_ADD);
            put("Clear", KeyEvent.KEYCODE_CLEAR);
            put("Divide", KeyEvent.KEYCODE_NUMPAD_DIVIDE);
            put("Subtract", KeyEvent.KEYCODE_NUMPAD_SUBTRACT);
            put("Separator", KeyEvent.KEYCODE_NUMPAD_COMMA);
        }
    };
    private static final List<String> supportedProtocols = Arrays.asList("http", "https", "file", "about", "jar");
    /**
     * Cached enum values so sendTouchEvent can turn Unity's integer into a type by index: 0 END, 1
     * START, 2 MOVE, 3 CANCEL; any other index throws ArrayIndexOutOfBoundsException.
     */
    private static final TouchEventType[] touchEventTypes = TouchEventType.values();

    /**
     * Holds views whose initialization finished in the runtime callback. destroy removes a view at
     * once, and the global user-agent, pauseAll and resumeAll calls act only on the views listed
     * here.
     */
    private static ArrayList<GeckoWebView> instances = new ArrayList<>();
    /**
     * Non-greedy, so for 'attachment; filename="a.pdf"; x="y"' it captures only a.pdf.
     */
    private static Pattern filenamePattern = Pattern.compile("filename=\"(.+?)\"");
    /**
     * Used only when no quoted filename is found. It captures everything after the two apostrophes
     * to the end of the header, which is then URL-decoded, e.g. na%C3%AFve.txt becomes naïve.txt.
     */
    private static Pattern utf8FilenamePattern = Pattern.compile("filename\\*=UTF\\-8''(.+)");
    /**
     * Mode for sessions built by createSession; starts as mobile and is changed for every listed
     * view by globallySetUserAgent(boolean).
     */
    private static int userAgentMode = GeckoSessionSettings.USER_AGENT_MODE_MOBILE;
    /**
     * Extra Gecko prefs held until writeConfigFile merges them into the config file when the
     * runtime is first created; writeConfigFile then sets this back to null.
     */
    private static Map<String, String> preferences;
    /**
     * Locales stored before the runtime exists and applied to its settings in getRuntime; after
     * that, setLocales sends them to the live runtime instead.
     */
    private static String[] locales;
    /**
     * Absolute paths of asset files copied to the cache during this process. resolveAssetUrl
     * recopies an asset's directory when its file path is not in this set, so assets are refreshed
     * from the package once per process.
     */
    private static Set<String> assetFilePaths = new HashSet<String>();
    /**
     * Multiplies every conversion from Unity units to surface pixels and is handed to Gecko as its
     * display density override; setPixelDensity refuses to change it once the runtime exists.
     */
    private static float pixelDensity = 1;
    /**
     * One builder shared by the static setters; options set on it only take effect when getRuntime
     * builds the settings, which happens once.
     */
    private static GeckoRuntimeSettings.Builder runtimeSettingsBuilder = new GeckoRuntimeSettings.Builder();
    /**
     * When set, onLoadError answers bad-certificate errors with a page that adds a certificate
     * exception and reloads.
     */
    private static boolean ignoreCertificateErrors;
    /**
     * Set when the built-in extension install succeeds; each view registers its message delegate
     * for this extension once the runtime is ready.
     */
    private static WebExtension builtInExtension;
    private static boolean drmEnabled;
    /**
     * Enables recoverAudioFocus; while false, media pause, deactivation and session close do not
     * load the tone page.
     */
    private static boolean audioFocusRecoveryEnabled;
    /**
     * Session created on first use by getSharedSession and used only to play the tone in
     * restoreAudioFocus; no display or delegates are attached to it here.
     */
    private static GeckoSession sharedSession;
    /**
     * Set by setXRContext and used by PermissionHandler to allow the XR content permission.
     */
    private static boolean xrEnabled;
    /**
     * Null until getRuntime first runs. Several static setters test it to tell whether the runtime
     * has started, and every view waits on it before opening its session.
     */
    private static GeckoResult<GeckoRuntime> runtimeResult;

    /**
     * Height in Unity units; the surface height is this times pixelDensity times zoomFactor.
     */
    private int height;
    /**
     * True between a page start and its stop once the first load is done; progress events are
     * forwarded only while it is set.
     */
    private boolean loading;
    /**
     * Button state used for hover moves, so a move after pointerDown carries the pressed button;
     * pointerUp leaves it unchanged.
     */
    private int mouseButtonState = MotionEvent.BUTTON_PRIMARY;
    private boolean pageReady; // Indicates when the first page load has finished.
    /**
     * Each entry is {script, resultCallbackId}, queued while no top-level port is connected;
     * onConnect posts them in the order they were added.
     */
    private ArrayList<String[]> pendingScripts = new ArrayList<>();
    /**
     * Virtual keyboard map used by getKeyCode2 for characters not in keyCodeMap.
     */
    private KeyCharacterMap keyCharacterMap = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
    /**
     * Last URL reported by emitUrlChanged; starting empty means the first non-empty URL gets
     * reported, and repeats of the same URL are dropped.
     */
    private String lastUrl = "";
    private boolean nativeDialogsEnabled = true;
    /**
     * Frames the SurfaceTexture has announced that updateTexture has not yet consumed; incremented
     * in onFrameAvailable and drained with getAndSet.
     */
    private AtomicInteger pendingFrames = new AtomicInteger(0);
    /**
     * Assigned by a UI-thread task queued in the constructor, so it can still be null right after
     * the constructor returns.
     */
    private GeckoSession session;
    /**
     * Latest state from onSessionStateChange, returned in string form by getSessionState.
     */
    private GeckoSession.SessionState sessionState;
    /**
     * Chooses what onNewSession does with a new-window request; starts by loading the new URL in
     * this view.
     */
    private PopupMode popupMode = PopupMode.LOAD_IN_ORIGINAL_WEBVIEW;
    /**
     * URL of the latest onPageStart, consumed and cleared by onPageStop to check for an unknown
     * protocol.
     */
    private String pageStartUrl;
    /**
     * While false, updateTexture leaves pendingFrames untouched, so frames that arrive during a
     * pause are consumed together once rendering resumes.
     */
    private AtomicBoolean renderingEnabled = new AtomicBoolean(true);
    /**
     * Scale on top of pixelDensity for the surface size and input coordinates; zoomIn lowers it by
     * 0.1 down to 0.1, zoomOut raises it by 0.1 with no limit.
     */
    private float zoomFactor = 1;
    /**
     * Cached from NavigationDelegate callbacks so the getters answer without calling Gecko.
     */
    private boolean canGoBack;
    private boolean canGoForward;
    /**
     * Active touches in the order they started; a touch's position in this list is its pointer
     * index in the MotionEvent, so a removal shifts later touches down by one.
     */
    private ArrayList<TouchPoint> touchPoints = new ArrayList<>();
    /**
     * Time of the last mouse ACTION_DOWN, reused as downTime by every later mouse event.
     */
    private long lastDownTime;
    /**
     * Name of the Unity GameObject that receives every message sent by sendToUnity.
     */
    private String unityObjectName;
    /**
     * When true, SurfaceTexture frames are consumed only when Unity calls render; when false,
     * onFrameAvailable consumes them at once.
     */
    private boolean updateOnFrame;
    /**
     * Fixed at construction: true renders through an ImageReader into Vulkan images, false through
     * a SurfaceTexture on a GL texture.
     */
    private boolean useImageReader;
    /**
     * When set, alert and confirm prompts without a custom handler are logged and dismissed
     * instead of shown.
     */
    private boolean suppressDialogs;
    /**
     * Receives the URL and, in LOAD_IN_NEW_WEBVIEW mode, the unopened new session; in
     * NOTIFY_WITHOUT_LOADING the session argument is null.
     */
    private StringAndObjectCallback newWindowCallback;
    private boolean consoleMessageEventsEnabled;
    private boolean downloadsEnabled;
    /**
     * When set, alert prompts go here before any native or suppressed handling, and its callback
     * completes the prompt.
     */
    private StringAndBooleanDelegateCallback scriptAlertHandler;
    private StringAndBooleanDelegateCallback scriptConfirmHandler;
    private FileSelectionCallback fileSelectionHandler;
    /**
     * Remembered so that a media session activated later gets muted too.
     */
    private boolean audioMuted;
    /**
     * Acquired once the runtime is ready; null before that, which makes updateSurface do nothing.
     */
    private GeckoDisplay display;
    /**
     * Set on the UI thread by destroy; the constructor's runtime callback checks it to skip
     * opening a view destroyed before the runtime was ready.
     */
    private boolean destroyed;
    private int width;
    // Only non-null if useImageReader is true.
    private ImageReader imageReader;
    private boolean pendingTextureUpdate;
    // Only non-null if useImageReader is false.
    private SurfaceTexture surfaceTexture;
    /**
     * Surface Gecko draws into; normally defaultSurface, but setSurface can swap in a caller's
     * surface.
     */
    private Surface surface;
    /**
     * Surface made by initSurfaceTexture or initImageReader, restored by setSurface(null).
     */
    private Surface defaultSurface;
    /**
     * Top-level frame port of the built-in extension; scripts are posted through it, and it is
     * null between a disconnect and the next top-level connect.
     */
    private WebExtension.Port port;
    /**
     * Latest activated media session, used by setAudioMuted.
     */
    private MediaSession mediaSession;

    /**
     * Builds the render target synchronously on the calling thread, then finishes setup on the UI
     * thread once the runtime is ready. Unity learns the view is usable from HandleInitFinished,
     * not from the constructor returning.
     */
    public GeckoWebView(
        final String unityObjectName,
        final int textureId,
        final int width,
        final int height,
        final boolean updateOnFrame,
        final boolean useImageReader,
        final boolean suppressDialogs,
        final StringAndObjectCallback newWindowCallback,
        final GeckoSession session
    ) throws Exception {
        // The native check runs before any field is set, so throwing here leaves no surface or
        // session behind.
        if (isTrialExpired("00000000-0000-0000-0000-000000000000")) {
            throw new Exception("Your trial of 3D WebView for Android with Gecko Engine has expired. Please purchase a license to continue using it.");
        }

        this.unityObjectName = unityObjectName;
        this.updateOnFrame = updateOnFrame;
        this.useImageReader = useImageReader;
        this.suppressDialogs = suppressDialogs;
        this.width = width;
        this.height = height;
        this.newWindowCallback = newWindowCallback;

        // Sizes come from getWidthPixels and getHeightPixels, so width 800 at density 1.5 and zoom
        // 1 gives a buffer 1200 pixels wide.
        if (useImageReader) {
            initImageReader(getWidthPixels(), getHeightPixels());
        } else {
            initSurfaceTexture(textureId, getWidthPixels(), getHeightPixels());
        }

        // Delegates and the text input view are attached here, before the runtime callback below
        // opens the session.
        runOnMainThread(() -> {
            // A session passed in by the caller is already open, so only a new one gets opened below.
            boolean shared = session != null;
            this.session = shared ? session : createSession(null);
            this.session.setContentDelegate(this);
            this.session.setMediaSessionDelegate(this);
            this.session.setPermissionDelegate(new PermissionHandler());
            this.session.setPromptDelegate(this);
            this.session.setNavigationDelegate(this);
            this.session.setProgressDelegate(this);
            // Set up the text input before the GeckoSession is opened.
            this.session.getTextInput().setView(new View(getContext()));
            this.session.getTextInput().setDelegate(this);
            // For the first view this waits for the runtime to be created and the built-in
            // extension install to finish; later views reuse the same pending result.
            getRuntime().then(new GeckoResult.OnValueListener<GeckoRuntime, Void>() {
                @Override
                public GeckoResult<Void> onValue(GeckoRuntime runtime) {
                    // A view destroyed before the runtime was ready is not opened or listed.
                    if (destroyed) {
                        return GeckoResult.fromValue(null);
                    }
                    if (!shared) {
                        GeckoWebView.this.session.open(runtime);
                    }
                    // Routes native messages from the built-in extension to this view, whose
                    // onConnect receives the ports; builtInExtension is null here if the install
                    // failed.
                    GeckoWebView.this.session.getWebExtensionController().setMessageDelegate(builtInExtension, GeckoWebView.this, "meltatia.browserAgent");
                    // Acquiring the display and then calling updateSurface hands Gecko the surface
                    // chosen earlier, including one set by setSurface before init finished.
                    GeckoWebView.this.display = GeckoWebView.this.session.acquireDisplay();
                    updateSurface();
                    // A view is listed only here, so global settings and pauseAll skip views still
                    // waiting for the runtime.
                    instances.add(GeckoWebView.this);
                    sendToUnity("HandleInitFinished", "");
                    return GeckoResult.fromValue(null);
                }
            });
        });
    }

    /**
     * Removes the view from instances at once; the session is stopped and torn down later on the
     * UI thread.
     */
    public void destroy() {
        instances.remove(this);
        runOnMainThread(() -> {
            destroyed = true;
            session.setActive(false);
            session.stop();
            // The display, if the runtime had given one, is told its surface is gone before it is
            // released, and the session is closed last.
            if (display != null) {
                display.surfaceDestroyed();
                session.releaseDisplay(display);
            }
            session.close();
            // recoverAudioFocus does nothing unless audio focus recovery was enabled.
            recoverAudioFocus("GeckoSession closed");
        });
    }

    /**
     * Recomputes the pixel size after a resize or zoom change. With an ImageReader a new reader is
     * made and surface is reset to it, so a custom surface from setSurface is replaced; with a
     * SurfaceTexture only the buffer size changes. The display then learns the new surface and
     * size on the UI thread.
     */
    private void updateSize() {
        int widthPixels = getWidthPixels();
        int heightPixels = getHeightPixels();
        if (useImageReader) {
            initImageReader(widthPixels, heightPixels);
        } else {
            // Locked because updateTexture updates the same SurfaceTexture under this monitor.
            synchronized(surfaceTexture) {
                surfaceTexture.setDefaultBufferSize(widthPixels, heightPixels);
            }
        }
        runOnMainThread(() -> updateSurface());
    }

    public boolean canGoBack() {
        return canGoBack;
    }

    public boolean canGoForward() {
        return canGoForward;
    }

    /**
     * Clears every kind of data stored by the shared runtime, creating the runtime first if none
     * exists yet.
     */
    public static void clearAllData() {
        runOnMainThread(() -> {
            getRuntime().then(new GeckoResult.OnValueListener<GeckoRuntime, Void>() {
                @Override
                public GeckoResult<Void> onValue(GeckoRuntime runtime) {
                    runtime.getStorageController().clearData(StorageController.ClearFlags.ALL);
                    return GeckoResult.fromValue(null);
                }
            });
        });
    }

    /**
     * Gives the callback a PNG of the current display, or an empty array before the first page
     * load has finished or when capture fails.
     */
    public void captureScreenshot(final ByteArrayCallback callback) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!pageReady) {
                    callback.callback(new ByteArrayCallbackResult(new byte[0]));
                    return;
                }
                display.capturePixels().then(new GeckoResult.OnValueListener<Bitmap, Void>() {
                    @Override
                    public GeckoResult<Void> onValue(Bitmap pixels) {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality argument 100 does not change the output.
                        pixels.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        byte[] data = stream.toByteArray();
                        callback.callback(new ByteArrayCallbackResult(data));
                        // The bitmap is recycled only after its bytes were copied into data.
                        pixels.recycle();
                        return GeckoResult.fromValue(null);
                    }
                }, new GeckoResult.OnExceptionListener<Void>() {
                    @Override
                    public GeckoResult<Void> onException(Throwable exception) {
                        Log.e("3D WebView", "An exception occurred while calling GeckoDisplay.capturePixels: " + exception);
                        callback.callback(new ByteArrayCallbackResult(new byte[0]));
                        return GeckoResult.fromValue(null);
                    }
                });
            }
        });
    }

    /**
     * The JavaScript path scales by zoomFactor alone, e.g. x 100 at zoom 0.9 sends 90, while the
     * native path also multiplies by pixelDensity. The native path reuses one MotionEvent for the
     * down, the up and a hover move to (0, 0).
     */
    public void click(final int x, final int y, final boolean viaJavaScript) {
        if (viaJavaScript) {
            executeJavaScript(
                String.format("_meltatiaInternal?.pointerInputManager.click(%d, %d);", (int) (x * zoomFactor), (int) (y * zoomFactor)),
                null
            );
            return;
        }
        runOnMainThread(() -> {
            int scaledX = scaleToPixels(x);
            int scaledY = scaleToPixels(y);
            MotionEvent motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, scaledX, scaledY, 0);
            session.getPanZoomController().onMouseEvent(motionEvent);
            motionEvent.setAction(MotionEvent.ACTION_UP);
            session.getPanZoomController().onMouseEvent(motionEvent);
            // Move the hover position away to (0, 0) after the click.
            motionEvent.setAction(MotionEvent.ACTION_HOVER_MOVE);
            motionEvent.setLocation(0, 0);
            session.getPanZoomController().onMotionEvent(motionEvent);
        });
    }

    /**
     * Pen input and button index 1, which toGeckoButton maps to the secondary button, always go to
     * the page script; other presses are stored in mouseButtonState and sent as native mouse
     * events.
     */
    public void pointerDown(final int x, final int y, final int button, final int pointerType, final boolean viaJavaScript) {
        if (viaJavaScript || pointerType == 2 /* pen */|| button == 1) {
            executeJavaScript(
                String.format("_meltatiaInternal?.pointerInputManager.pointerDown(%d, %d, %d, %d);", (int) (x * zoomFactor), (int) (y * zoomFactor), button, pointerType),
                null
            );
            return;
        }
        mouseButtonState = toGeckoButton(button);
        sendPointerEvent(MotionEvent.ACTION_DOWN, x, y, mouseButtonState);
    }

    /**
     * Makes the same route choice as pointerDown; the native up event carries button state 0 and
     * leaves mouseButtonState as it was.
     */
    public void pointerUp(final int x, final int y, final int button, final int pointerType, final boolean viaJavaScript) {
        if (viaJavaScript || pointerType == 2 /* pen */|| button == 1) {
            executeJavaScript(
                String.format("_meltatiaInternal?.pointerInputManager.pointerUp(%d, %d, %d, %d);", (int) (x * zoomFactor), (int) (y * zoomFactor), button, pointerType),
                null
            );
            return;
        }
        sendPointerEvent(MotionEvent.ACTION_UP, x, y, 0);
    }

    public void clearFindMatches() {
        this.session.getFinder().clear();
    }

    /**
     * Installs or updates a built-in extension from a resource path once the runtime is ready; the
     * result of ensureBuiltIn is not awaited here.
     */
    public static void ensureBuiltInExtension(final String extensionId, final String resourcePath) {
        runOnMainThread(() -> {
            getRuntime().then(new GeckoResult.OnValueListener<GeckoRuntime, Void>() {
                @Override
                public GeckoResult<Void> onValue(GeckoRuntime runtime) {
                    runtime.getWebExtensionController().ensureBuiltIn(resourcePath, extensionId);
                    return GeckoResult.fromValue(null);
                }
            });
        });
    }

    /**
     * Sends the script to the page's built-in extension as a JSON message with type, javaScript
     * and an optional resultCallbackId; without a connected top-level port it is queued and sent
     * from onConnect.
     */
    public void executeJavaScript(String javaScript, String resultCallbackId) {
        if (port == null) {
            pendingScripts.add(new String[] {javaScript, resultCallbackId});
            return;
        }
        try {
            JSONObject message = new JSONObject();
            message.put("type", "meltatia.executeJavaScript");
            message.put("javaScript", javaScript);
            if (resultCallbackId != null) {
                message.put("resultCallbackId", resultCallbackId);
            }
            port.postMessage(message);
        } catch (JSONException exception) {
            Log.e("3D WebView", "A JSONException occurred.", exception);
        }
    }

    /**
     * Passing 0 searches forward with default flags. HandleFindResult receives
     * 'callbackId,total,index', e.g. 'id1,5,2' for the third of five matches, and 'id1,0,0' when
     * the search throws.
     */
    public void find(final String text, final boolean forward, final String callbackId) {
        this.session.getFinder().find(text, forward ? 0 : GeckoSession.FINDER_FIND_BACKWARDS).then(new GeckoResult.OnValueListener<GeckoSession.FinderResult, Void>() {
            @Override
            public GeckoResult<Void> onValue(GeckoSession.FinderResult result) {
                // Subtract 1 from result.current because it is 1-indexed but Unity expects 0-indexed.
                String eventData = String.format("%s,%d,%d", callbackId, result.total, result.current - 1);
                sendToUnity("HandleFindResult", eventData);
                return GeckoResult.fromValue(null);
            }
        }, new GeckoResult.OnExceptionListener<Void>() {
            @Override
            public GeckoResult<Void> onException(Throwable exception) {
                Log.e("3D WebView", "An exception occurred while calling SessionFinder.find: " + exception);
                sendToUnity("HandleFindResult", String.format("%s,%d,%d", callbackId, 0, 0));
                return GeckoResult.fromValue(null);
            }
        });
    }

    /**
     * Hands the shared runtime to the callback with null as the string argument, starting the
     * runtime if needed.
     */
    public static void getGeckoRuntime(StringAndObjectCallback callback) {
        getRuntime().then(new GeckoResult.OnValueListener<GeckoRuntime, Void>() {
            @Override
            public GeckoResult<Void> onValue(GeckoRuntime runtime) {
                callback.callback(null, runtime);
                return GeckoResult.fromValue(null);
            }
        });
    }

    public GeckoSession getGeckoSession() {
        return getNativeWebView();
    }

    public GeckoSession getNativeWebView() {
        return session;
    }

    /**
     * Gives the callback the captured display as raw pixels flipped top to bottom, or an empty
     * array before the first page is ready or when capture fails.
     */
    public void getRawTextureData(final ByteArrayCallback callback) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!pageReady) {
                    callback.callback(new ByteArrayCallbackResult(new byte[0]));
                    return;
                }
                display.capturePixels().then(new GeckoResult.OnValueListener<Bitmap, Void>() {
                    @Override
                    public GeckoResult<Void> onValue(Bitmap pixels) {
                        // Vertically flip the bitmap.
                        Matrix matrix = new Matrix();
                        // Scaling y by -1 around the centre mirrors the image vertically; a
                        // 1280x720 bitmap flips around (640, 360).
                        matrix.postScale(1, -1, pixels.getWidth() / 2, pixels.getHeight() / 2);
                        Bitmap flipped = Bitmap.createBitmap(pixels, 0, 0, pixels.getWidth(), pixels.getHeight(), matrix, false);
                        // 4 bytes per pixel.
                        ByteBuffer buffer = ByteBuffer.allocate(pixels.getWidth() * flipped.getHeight() * 4);
                        flipped.copyPixelsToBuffer(buffer);
                        callback.callback(new ByteArrayCallbackResult(buffer.array()));
                        return GeckoResult.fromValue(null);
                    }
                }, new GeckoResult.OnExceptionListener<Void>() {
                    @Override
                    public GeckoResult<Void> onException(Throwable exception) {
                        Log.e("3D WebView", "An exception occurred while calling GeckoDisplay.capturePixels: " + exception);
                        callback.callback(new ByteArrayCallbackResult(new byte[0]));
                        return GeckoResult.fromValue(null);
                    }
                });
            }
        });
    }

    /**
     * Returns the state in the string form that restoreSessionState reads back, or null before
     * Gecko has reported a state.
     */
    public String getSessionState() {
        return sessionState == null ? null : sessionState.toString();
    }

    /**
     * Switches every listed view and all later sessions between mobile and desktop modes, and
     * clears any global override for both.
     */
    public static void globallySetUserAgent(boolean isMobile) {
        userAgentMode = isMobile ?
            GeckoSessionSettings.USER_AGENT_MODE_MOBILE :
            GeckoSessionSettings.USER_AGENT_MODE_DESKTOP;
        userAgentOverride = null;
        for (GeckoWebView instance : instances) {
            instance.session.getSettings().setUserAgentMode(userAgentMode);
            instance.session.getSettings().setUserAgentOverride(null);
        }
    }

    /**
     * Overrides the user agent for every listed view and for sessions created later; the mode
     * setting stays as it was.
     */
    public static void globallySetUserAgent(String userAgent) {
        userAgentOverride = userAgent;
        for (GeckoWebView instance : instances) {
            instance.session.getSettings().setUserAgentOverride(userAgent);
        }
    }

    public void goBack() {
        session.goBack();
    }

    public void goForward() {
        session.goForward();
    }

    /**
     * Sends only the down event, so plain text is committed here.
     */
    public void keyDown(String key, int modifiers) {
        dispatchKey(key, true, false, modifiers);
    }

    /**
     * Sends only the up event, which dispatchKey ignores for plain text.
     */
    public void keyUp(String key, int modifiers) {
        dispatchKey(key, false, true, modifiers);
    }

    public void loadHtml(String html) {
        // Writes the HTML to a hash-named cache file and loads it by file URL, so identical HTML
        // reuses the same file; getBytes uses the platform charset, which is UTF-8 on Android.
        loadUrl(saveBytesAsUrl(html.getBytes()));
    }

    public void loadUrl(String url) {
        loadUrl(url, null);
    }

    /**
     * The Accept-Language check only logs, and the header is still passed on. Headers go out with
     * the unrestricted filter, and asset URLs are rewritten by resolveAssetUrl on the UI thread
     * before loading.
     */
    public void loadUrl(final String url, final Map<String, String> headers) {
        if (headers != null) {
            for (String headerName : headers.keySet()) {
                if (headerName.toLowerCase().equals("accept-language")) {
                    Log.e("3D WebView", "An Accept-Language header was passed to LoadUrl(url, headers), but in order to set the Accept-Language header for Gecko, the AndroidGeckoWebView.SetLocales() method must be used instead: https://docs.example/webview/AndroidGeckoWebView#SetLocales");
                }
            }
        }
        runOnMainThread(() -> {
            GeckoSession.Loader loader = new GeckoSession.Loader().uri(resolveAssetUrl(url));
            if (headers != null) {
                loader.additionalHeaders(headers).headerFilter(GeckoSession.HEADER_FILTER_UNRESTRICTED_UNSAFE);
            }
            session.load(loader);
        });
    }

    /**
     * Sends a hover move carrying the current mouseButtonState; reset moves to (0, 0), where click
     * also leaves the pointer.
     */
    public void movePointer(int x, int y, final boolean reset) {
        if (reset) {
            x = 0;
            y = 0;
        }
        sendPointerEvent(MotionEvent.ACTION_HOVER_MOVE, x, y, mouseButtonState);
    }

    /**
     * Remembers the session for setAudioMuted and applies the stored mute to it when it is active
     * and muting is on.
     */
    @Override
    public void onActivated(GeckoSession session, MediaSession mediaSession) {
        this.mediaSession = mediaSession;
        if (mediaSession.isActive() && audioMuted) {
            try {
                mediaSession.muteAudio(audioMuted);
            } catch (Exception exception) {
                Log.w("3D WebView", "An exception occurred while calling muteAudio(). This sometimes occurs due to a bug in GeckoView. Exception: " + exception);
            }
        }
    }
    /**
     * Clears the field only when the deactivated session is the stored one, so a newer session
     * activated in between stays.
     */
    @Override
    public void onDeactivated(GeckoSession session, MediaSession mediaSession) {
        if (this.mediaSession == mediaSession) {
            this.mediaSession = null;
        }
        recoverAudioFocus("MediaSession deactivated");
    }
    @Override
    public void onPause(GeckoSession session, MediaSession mediaSession) {
        recoverAudioFocus("MediaSession paused");
    }

    /**
     * Takes the first route that applies: the alert handler, silent dismissal when native dialogs
     * are off, a logged dismissal when dialogs are suppressed, or a native AlertDialog. Every
     * route completes the alert with dismiss, and the handler's boolean is ignored.
     */
    @Override
    public GeckoResult<GeckoSession.PromptDelegate.PromptResponse> onAlertPrompt(GeckoSession session, final GeckoSession.PromptDelegate.AlertPrompt prompt) {
        final GeckoResult<GeckoSession.PromptDelegate.PromptResponse> result = new GeckoResult<>();
        if (scriptAlertHandler != null) {
            scriptAlertHandler.callback(prompt.message, new BooleanCallback() {
                @Override
                public void callback(boolean ignored) {
                    result.complete(prompt.dismiss());
                }
            });
            return result;
        }
        if (!nativeDialogsEnabled) {
            result.complete(prompt.dismiss());
            return result;
        }
        if (suppressDialogs) {
            logUnsupportedPopup("alert", "ScriptAlerted");
            result.complete(prompt.dismiss());
            return result;
        }
        // The OK button has no listener; pressing it closes the dialog, and the dismiss listener
        // from createPromptDialog completes the prompt.
        createPromptDialog(
            new AlertDialog.Builder(UnityPlayer.currentActivity)
                .setTitle(prompt.title)
                .setMessage(prompt.message)
                .setPositiveButton(android.R.string.ok, null),
            prompt,
            result
        ).show();
        return result;
    }

    @Override
    public GeckoResult<GeckoSession.PromptDelegate.PromptResponse> onBeforeUnloadPrompt(GeckoSession session, GeckoSession.PromptDelegate.BeforeUnloadPrompt prompt) {
        GeckoResult<GeckoSession.PromptDelegate.PromptResponse> result = new GeckoResult<>();
        result.complete(prompt.confirm(AllowOrDeny.ALLOW));
        return result;
    }

    @Override
    public GeckoResult<GeckoSession.PromptDelegate.PromptResponse> onButtonPrompt(GeckoSession session, final GeckoSession.PromptDelegate.ButtonPrompt prompt) {
        final GeckoResult<GeckoSession.PromptDelegate.PromptResponse> result = new GeckoResult<>();
        if (scriptConfirmHandler != null) {
            scriptConfirmHandler.callback(prompt.message, new BooleanCallback() {
                @Override
                public void callback(boolean confirmed) {
                    if (confirmed) {
                        result.complete(prompt.confirm(GeckoSession.PromptDelegate.ButtonPrompt.Type.POSITIVE));
                    } else {
                        result.complete(prompt.dismiss());
                    }
                }
            });
            return result;
        }
        if (!nativeDialogsEnabled) {
            result.complete(prompt.dismiss());
            return result;
        }
        if (suppressDialogs) {
            logUnsupportedPopup("confirm", "ScriptConfirmRequested");
            result.complete(prompt.dismiss());
            return result;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity)
            .setTitle(prompt.title)
            .setMessage(prompt.message);
        // One listener serves both buttons and maps which to POSITIVE or NEGATIVE; closing the
        // dialog any other way reaches the dismiss listener instead.
        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    result.complete(prompt.confirm(GeckoSession.PromptDelegate.ButtonPrompt.Type.POSITIVE));
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    result.complete(prompt.confirm(GeckoSession.PromptDelegate.ButtonPrompt.Type.NEGATIVE));
                } else {
                    result.complete(prompt.dismiss());
                }
            }
        };
        builder.setPositiveButton(android.R.string.ok, dialogListener);
        builder.setNegativeButton(android.R.string.cancel, dialogListener);
        createPromptDialog(builder, prompt, result).show();
        return result;
    }

    @Override
    public void onCanGoBack(GeckoSession session, boolean canGoBack) {
        this.canGoBack = canGoBack;
    }

    @Override
    public void onCanGoForward(GeckoSession session, boolean canGoForward) {
        this.canGoForward = canGoForward;
    }

    @Override
    public void onCloseRequest(GeckoSession session) {
        sendToUnity("HandleCloseRequested", "");
    }

    @Override
    public void onConnect(WebExtension.Port port) {
        port.setDelegate(this);
        if (port.sender.isTopLevel()) {
            this.port = port;
            if (pendingScripts.size() > 0) {
                ArrayList<String[]> currentScripts = (ArrayList) pendingScripts.clone();
                pendingScripts.clear();
                for (String[] script : currentScripts) {
                    executeJavaScript(script[0], script[1]);
                }
            }
        }
    }

    @Override
    public void onCrash(GeckoSession session) {
        Log.e("3D WebView", "GeckoSession.ContentDelegate.onCrash() was called, which indicates that the browser crashed.");
        sendToUnity("HandleTerminated", "CRASHED");
    }

    @Override
    public void onDisconnect(WebExtension.Port port) {
        if (port == this.port) {
            this.port = null;
        }
    }

    @Override
    public void onExternalResponse(GeckoSession session, WebResponse response) {
        if (response.uri.indexOf(".pdf") != -1) {
            try (InputStream responseStream = response.body) {
                ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024 * 10];
                int bytesRead;
                // Reads in 10 KB chunks until end of stream.
                while ((bytesRead = responseStream.read(buffer)) != -1){
                    byteBuffer.write(buffer, 0, bytesRead);
                }
                byte[] pdfData = byteBuffer.toByteArray();
                String url = saveBytesAsUrl(pdfData);
                // The viewer page is given the file URL of the saved PDF, and loadHtml stores that
                // page in the cache too.
                loadHtml(PdfViewer.getHtml(url));
                return;
            } catch (IOException exception) {
                Log.e("3D WebView", "An exception occurred while downloading the PDF.", exception);
            }
            return;
        }
        if (!downloadsEnabled) {
            return;
        }
        String contentType = response.headers.get("content-type");
        String filename = null;
        String contentDisposition = response.headers.get("content-disposition");
        if (contentDisposition != null) {
            Matcher matcher = filenamePattern.matcher(contentDisposition);
            if (matcher.find()) {
                filename = matcher.group(1);
            } else {
                // There's no filename="" section, so try filename*=.
                matcher = utf8FilenamePattern.matcher(contentDisposition);
                if (matcher.find()) {
                    String encodedFilename = matcher.group(1);
                    try {
                        filename = URLDecoder.decode(encodedFilename, "UTF-8");
                    } catch (UnsupportedEncodingException exception) {
                        // The string is assumed to be UTF-8, so this branch should never be reached.
                    }
                }
            }
        }
        if (filename == null && !response.uri.startsWith("data:") && !response.uri.startsWith("blob:")) {
            // Try using the last path component of the URL.
            try {
                URL url = new URL(response.uri);
                String path = url.getPath();
                if (path != null && path.length() > 0) {
                    String[] pathComponents = path.split("/");
                    if (pathComponents.length > 0) {
                        filename = pathComponents.length == 1 ? path : pathComponents[pathComponents.length - 1];
                    }
                }
            } catch (MalformedURLException exception) {
                Log.e("3D WebView", "MalformedURLException while preparing a download", exception);
            }
        }
        // For example '../../notes.txt' becomes 'notes.txt', and a name ending in '/' becomes
        // empty and falls back to the generated name below.
        if (filename != null) {
            // Keep only the last path segment so that the name can't point outside the downloads folder.
            filename = filename.substring(filename.lastIndexOf('/') + 1);
            if (filename.isEmpty() || filename.equals(".") || filename.equals("..")) {
                filename = null;
            }
        }
        if (filename == null) {
            // Fallback name from nanoTime, e.g. download-123456789.
            filename = "download-" + System.nanoTime();
        }
        String downloadPath = getContext().getCacheDir().getAbsolutePath() + "/Meltatia.WebView/downloads";
        String candidatePath = downloadPath + "/" + filename;
        String fileExtension;
        String filenameWithoutExtension;
        // The number goes before the first dot, so report.tar.gz becomes report (1).tar.gz and
        // then report (2).tar.gz; a name without a dot becomes report (1).
        int index = 0;
        // Generate a new (non-existent) filename if needed, i.e. append a number (before the file extension).
        while (new File(candidatePath).exists()) {
            index++;
            fileExtension = String.format(" (%d)", index);
            int extensionIndex = filename.indexOf(".");
            if (extensionIndex == -1) {
                // No file extension
                candidatePath = downloadPath + "/" + filename + fileExtension;
            } else {
                filenameWithoutExtension = filename.substring(0, extensionIndex);
                candidatePath = downloadPath + "/" + filenameWithoutExtension + fileExtension + filename.substring(extensionIndex);
            }
        }
        // Unity gets a start event (Progress 0, Type 0) before the copy and a finish event
        // (Progress 1, Type 1) after it, both with the same Id; the finish event is sent even when
        // saving threw an IOException.
        try {
            JSONObject eventData = new JSONObject();
            eventData.put("ContentType", contentType);
            eventData.put("FilePath", candidatePath);
            eventData.put("Id", UUID.randomUUID().toString());
            eventData.put("Progress", 0);
            eventData.put("Type", 0);
            eventData.put("Url", response.uri);
            sendToUnity("HandleDownloadProgressChanged", eventData.toString());
            try {
                // Copies synchronously on the thread that called onExternalResponse and closes the
                // body afterwards.
                saveStream(response.body, candidatePath);
            } catch (IOException exception) {
                Log.e("3D WebView", "An IOException occurred while processing a download", exception);
            }
            eventData.put("Progress", 1);
            eventData.put("Type", 1);
            sendToUnity("HandleDownloadProgressChanged", eventData.toString());
        } catch (JSONException exception) {
            Log.e("3D WebView", "A JSONException occurred while processing a download", exception);
        }
    }

    @Override
    public GeckoResult<GeckoSession.PromptDelegate.PromptResponse> onFilePrompt(GeckoSession session, GeckoSession.PromptDelegate.FilePrompt prompt) {
        if (fileSelectionHandler == null) {
            return GeckoResult.fromValue(prompt.dismiss());
        }
        GeckoResult<GeckoSession.PromptDelegate.PromptResponse> result = new GeckoResult<>();
        try {
            JSONObject eventData = new JSONObject();
            JSONArray acceptFilters = new JSONArray(Arrays.asList(prompt.mimeTypes));
            eventData.put("AcceptFilters", acceptFilters);
            MeltatiaCallback<String[]> selectionCallback = new MeltatiaCallback<String[]>() {
                @Override
                public void callback(String[] paths) {
                    Uri[] uris = new Uri[paths.length];
                    for (int i = 0; i < paths.length; i++) {
                        uris[i] = Uri.fromFile(new File(paths[i]));
                    }
                    result.complete(prompt.confirm(getContext(), uris));
                }
            };
            BooleanCallback cancelCallback = new BooleanCallback() {
                @Override
                public void callback(boolean ignored) {
                    result.complete(prompt.dismiss());
                }
            };
            eventData.put("MultipleAllowed", prompt.type == GeckoSession.PromptDelegate.FilePrompt.Type.MULTIPLE);
            fileSelectionHandler.callback(eventData.toString(), selectionCallback, cancelCallback);
        } catch (JSONException exception) {
            Log.e("3D WebView", "An exception occurred while emitting the FileSelectionRequested event.", exception);
            result.complete(prompt.dismiss());
        }
        return result;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        try {
            pendingFrames.incrementAndGet();
            if (!updateOnFrame) {
                updateTexture();
            }
        } catch (Exception exception) {
            Log.e("3D WebView", "An unexpected exception occurred in onFrameAvailable", exception);
        }
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        Image image = reader.acquireNextImage();
        if (image == null) {
            return;
        }
        HardwareBuffer hardwareBuffer = image.getHardwareBuffer();
        long vulkanImage = createVulkanImage(hardwareBuffer);
        image.close();
        hardwareBuffer.close();
        sendToUnity("HandleTextureChanged", Long.toUnsignedString(vulkanImage));
    }

    @Override
    public GeckoResult<String> onLoadError(GeckoSession session, String url, WebRequestError error) {
        if (error.code == WebRequestError.ERROR_SECURITY_BAD_CERT && ignoreCertificateErrors) {
            // Adds a certificate exception for the page and then reloads it.
            return GeckoResult.fromValue("data:text/html,<script>document.addCertException(true);location.reload()</script>");
        }
        String errorName = getErrorName(error);
        Log.w("3D WebView", String.format("Page load failed with error code: %s, url: %s", errorName, url));
        emitUrlChanged(url);
        emitLoadFailed(errorName, url);
        return null;
    }

    @Override
    public void onKill(GeckoSession session) {
        Log.e("3D WebView", "GeckoSession.ContentDelegate.onKill() was called, which indicates the browser process was killed.");
        sendToUnity("HandleTerminated", "KILLED");
    }

    @Override
    public void onLocationChange(GeckoSession session, String url) {
        if (pageReady) {
            emitUrlChanged(url);
        }
    }

    @Override
    public GeckoResult<GeckoSession.PromptDelegate.PromptResponse> onPopupPrompt(GeckoSession session, GeckoSession.PromptDelegate.PopupPrompt popupRequest) {
        Log.i("3D WebView", "PromptDelegate.onPopupPrompt() indicated that JavaScript opened a popup that wasn't in response to a user interaction: " + popupRequest.targetUri);
        return GeckoResult.fromValue(popupRequest.confirm(AllowOrDeny.ALLOW));
    }

    @Override
    public GeckoResult<GeckoSession> onNewSession(GeckoSession session, String url) {
        switch (popupMode) {
            case LOAD_IN_ORIGINAL_WEBVIEW:
                loadUrl(url);
                return GeckoResult.fromValue(null);
            case LOAD_IN_NEW_WEBVIEW:
                GeckoSession newSession = createSession(this.session.getSettings());
                newWindowCallback.callback(url, newSession);
                return GeckoResult.fromValue(newSession);
            case NOTIFY_WITHOUT_LOADING:
                newWindowCallback.callback(url, null);
                return GeckoResult.fromValue(null);
        }
        Log.e("3D WebView", String.format("Unrecognized popup mode: %s", popupMode));
        return GeckoResult.fromValue(null);
    }

    @Override
    public void onPageStart(GeckoSession session, String url) {
        if (!pageReady) {
            return;
        }
        pageStartUrl = url;
        loading = true;
        emitUrlChanged(url);
        sendToUnity("HandleLoadStarted", "");
    }

    @Override
    public void onPageStop(GeckoSession session, boolean success) {
        if (!pageReady) {
            pageReady = true;
            return;
        }
        String localPageStartUrl = pageStartUrl;
        pageStartUrl = null;
        loading = false;
        // A failed load of a supported scheme such as https still ends in HandleLoadFinished here;
        // onLoadError reports its failure separately.
        if (!success && localPageStartUrl != null) {
            boolean isUnknownProtocol = true;
            for (String protocol : supportedProtocols) {
                if (localPageStartUrl.startsWith(protocol + ":")) {
                    isUnknownProtocol = false;
                    break;
                }
            }
            if (isUnknownProtocol) {
                // A failed load of a URL with an unsupported protocol is reported as a load failure.
                emitLoadFailed("ERROR_UNKNOWN_PROTOCOL", localPageStartUrl);
                return;
            }
        }
        sendToUnity("HandleLoadFinished", "");
    }

    @Override
    public void onPortMessage(Object message, WebExtension.Port port) {
        String messageString = message.toString();
        if (messageString.equals("meltatia.webview.gecko.browserAgentReady")) {
            if (!consoleMessageEventsEnabled) {
                executeJavaScript("window._meltatiaConsoleEnabled = false;", null);
            }
        } else if (!messageString.contains("meltatia.webview.pageTransparencyDetermined")) {
            emitMessage(messageString);
        }
    }

    @Override
    public void onProgressChange(GeckoSession session, int progress) {
        if (!loading) {
            return;
        }
        sendToUnity("HandleLoadProgressUpdate", String.valueOf(progress / 100.0));
    }

    @Override
    public void onSessionStateChange(GeckoSession session, GeckoSession.SessionState sessionState) {
        this.sessionState = sessionState;
    }

    /**
     * Stops texture updates before deactivating the session; resume runs the same steps in reverse
     * order.
     */
    public void pause() {
        setRenderingEnabled(false);
        session.setActive(false);
    }

    public static void pauseAll() {
        // Iterates a copy, so changes to instances during the loop cannot disturb it.
        for (GeckoWebView instance : (ArrayList<GeckoWebView>) instances.clone()) {
            instance.pause();
        }
    }

    public void reload() {
        session.reload();
    }

    /**
     * Only the SurfaceTexture path in updateOnFrame mode consumes frames here; ImageReader frames
     * arrive through onImageAvailable.
     */
    public void render() {
        if (updateOnFrame && !useImageReader) {
            updateTexture();
        }
    }

    /**
     * Width and height are in Unity units; updateSize turns them into pixels and resizes the
     * surface.
     */
    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        updateSize();
    }

    public static void restoreAudioFocus() {
        // Loads the tone page into the shared session, creating and opening that session on first
        // use; each call loads the page anew.
        runOnMainThread(() -> {
            getSharedSession().then(new GeckoResult.OnValueListener<GeckoSession, Void>() {
                @Override
                public GeckoResult<Void> onValue(GeckoSession session) {
                    // Plays a nearly silent tone in a separate session.
                    session.load(new GeckoSession.Loader().data("<body><script>const context = new AudioContext();const oscillator = context.createOscillator();oscillator.type = 'sine';oscillator.frequency.setValueAtTime(10, context.currentTime);const volume = context.createGain();oscillator.connect(volume);volume.connect(context.destination);volume.gain.value = 0.001;oscillator.start();window.context = context;</script></body>", "text/html"));
                    return GeckoResult.fromValue(null);
                }
            });
        });
    }

    /**
     * A focus restart reports TEXT and any other reason reports NONE.
     */
    public void restartInput(GeckoSession session, int reason) {
        String eventData = reason == GeckoSession.TextInputDelegate.RESTART_REASON_FOCUS ?
            "TEXT" :
            "NONE";
        sendToUnity("HandleFocusedInputFieldChanged", eventData);
    }

    /**
     * Null is ignored, so a missing saved state leaves the session as it is.
     */
    public void restoreSessionState(String sessionState) {
        if (sessionState == null) {
            return;
        }
        GeckoSession.SessionState state = GeckoSession.SessionState.fromString(sessionState);
        session.restoreState(state);
    }

    public void resume() {
        session.setActive(true);
        setRenderingEnabled(true);
    }

    public static void resumeAll() {
        for (GeckoWebView instance : (ArrayList<GeckoWebView>) instances.clone()) {
            instance.resume();
        }
    }

    /**
     * Scrolls by a pixel delta, e.g. 50 units at density 2 and zoom 1 scroll 100 pixels, with
     * Gecko's automatic scroll behaviour.
     */
    public void scroll(int x, int y) {
        runOnMainThread(() -> {
            int scaledX = scaleToPixels(x);
            int scaledY = scaleToPixels(y);
            session.getPanZoomController().scrollBy(ScreenLength.fromPixels(scaledX), ScreenLength.fromPixels(scaledY), PanZoomController.SCROLL_BEHAVIOR_AUTO);
        });
    }

    /**
     * Sends a mouse wheel event at (x, y) instead; sendPointerEvent handles the scaling and sign
     * of the deltas.
     */
    public void scroll(int deltaX, int deltaY, int x, int y) {
        sendPointerEvent(MotionEvent.ACTION_SCROLL, x, y, 0, deltaX, deltaY);
    }

    /**
     * Sends down and up in one call; for plain text only the down step commits the text.
     */
    public void sendKey(String key) {
        dispatchKey(key, true, true, 0);
    }

    /**
     * Turns one touch update into a full MotionEvent covering every active touch. A START for an
     * ID already active, or any other type for an unknown ID, is logged and ignored. Touch state
     * is kept on the calling thread, while dispatch happens on the UI thread.
     */
    public void sendTouchEvent(int touchId, int touchEvent, int x, int y, float radiusX, float radiusY, float rotationAngle, float pressure) {
        TouchEventType eventType = touchEventTypes[touchEvent];
        // Touches are matched by the Unity ID stored in pointerProperties.id.
        TouchPoint touchPoint = touchPoints.stream().filter(t -> t.pointerProperties.id == touchId).findAny().orElse(null);
        if (touchPoint != null && eventType == TouchEventType.START) {
            Log.w("3D WebView", String.format("IWithTouch.SendTouchEvent() was called with TouchEventType.Start for touch ID %d, but that touch has already started. So, it will be ignored.", touchId));
            return;
        }
        if (touchPoint == null) {
            if (eventType != TouchEventType.START) {
                Log.w("3D WebView", String.format("IWithTouch.SendTouchEvent() was called with type %s for touch ID %d, but that touch has not yet started. So, it will be ignored.", eventType.toString(), touchId));
                return;
            }
            touchPoint = new TouchPoint();
            touchPoint.timestamp = SystemClock.uptimeMillis();
            touchPoint.pointerProperties = new MotionEvent.PointerProperties();
            touchPoint.pointerProperties.id = touchId;
            touchPoint.pointerProperties.toolType = MotionEvent.TOOL_TYPE_FINGER;
            touchPoint.pointerCoords = new MotionEvent.PointerCoords();
            touchPoints.add(touchPoint);
        }
        touchPoint.pointerCoords.x = scaleToPixels(x);
        touchPoint.pointerCoords.y = scaleToPixels(y);
        // A pressure or size of 0 is replaced with 1.
        touchPoint.pointerCoords.pressure = pressure > 0 ? pressure : 1;
        touchPoint.pointerCoords.size = radiusX > 0 ? radiusX : 1;

        // The list index is the pointer index. With touch 5 down and touch 7 starting, 7 has index
        // 1, so the action is ACTION_POINTER_DOWN (5) + (1 << 8) = 261; ending touch 5 then gives
        // ACTION_POINTER_UP (6) + 0 = 6, and ending the last touch gives ACTION_UP.
        int touchIndex = touchPoints.indexOf(touchPoint);
        int action = -1;
        switch (eventType) {
            case END:
                action = touchPoints.size() == 1 ?
                    MotionEvent.ACTION_UP :
                    MotionEvent.ACTION_POINTER_UP + (touchIndex << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
                break;
            case START:
                action = touchPoints.size() == 1 ?
                    MotionEvent.ACTION_DOWN :
                    MotionEvent.ACTION_POINTER_DOWN + (touchIndex << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
                break;
            case MOVE:
                action = MotionEvent.ACTION_MOVE;
                break;
            case CANCEL:
                action = MotionEvent.ACTION_CANCEL;
                break;
            default:
                Log.e("3D WebView", "Unrecognized TouchEventType: " + touchEvent);
                return;
        }

        MotionEvent.PointerProperties[] pointerProperties = touchPoints.stream().map(t -> t.pointerProperties).toArray(MotionEvent.PointerProperties[]::new);
        MotionEvent.PointerCoords[] pointerCoords = touchPoints.stream().map(t -> t.pointerCoords).toArray(MotionEvent.PointerCoords[]::new);
        int metaState = 0;
        int buttonState = 0;
        int deviceId = 0;
        int edgeFlags = 0;
        int source = InputDevice.SOURCE_TOUCHSCREEN;
        int flags = 0;
        // downTime is the first active touch's start time, so the gesture keeps one down time
        // while any finger stays down.
        MotionEvent event = MotionEvent.obtain(
            touchPoints.get(0).timestamp,
            SystemClock.uptimeMillis(),
            action,
            touchPoints.size(),
            pointerProperties,
            pointerCoords,
            metaState,
            buttonState,
            1, // xPrecision
            1, // yPrecision
            deviceId,
            edgeFlags,
            source,
            flags
        );
        // The event is built before the ended touch is removed, so that touch is still part of its
        // own up or cancel event.
        runOnMainThread(() -> session.getPanZoomController().onTouchEvent(event));
        if (eventType == TouchEventType.END || eventType == TouchEventType.CANCEL) {
            touchPoints.remove(touchPoint);
        }
    }

    /**
     * The flag is stored even without an active media session, so onActivated can apply it later.
     */
    public void setAudioMuted(boolean mute) {
        audioMuted = mute;
        if (mediaSession != null && mediaSession.isActive()) {
            try {
                mediaSession.muteAudio(audioMuted);
            } catch (Exception exception) {
                Log.w("3D WebView", "An exception occurred while calling muteAudio(). This sometimes occurs due to a bug in GeckoView. Exception: " + exception);
            }
        }
    }

    public static void setAudioFocusRecoveryEnabled(boolean enabled) {
        audioFocusRecoveryEnabled = enabled;
    }

    public static void setAutoplayEnabled(boolean enabled) {
        autoplayEnabled = enabled;
    }

    public static void setCameraAndMicrophoneEnabled(boolean enabled) {
        cameraMicEnabled = enabled;
    }

    /**
     * Goes into the builder for a runtime not yet created, and is also applied to a running
     * runtime once it is ready.
     */
    public static void setConsoleOutputEnabled(final boolean enabled) {
        runtimeSettingsBuilder.consoleOutput(enabled);
        if (runtimeResult != null) {
            runtimeResult.then(new GeckoResult.OnValueListener<GeckoRuntime, Void>() {
                @Override
                public GeckoResult<Void> onValue(GeckoRuntime runtime) {
                    runtime.getSettings().setConsoleOutputEnabled(enabled);
                    return GeckoResult.fromValue(null);
                }
            });
        }
    }

    /**
     * Sets the page flag now, or queues it when no port is connected; onPortMessage repeats the
     * off setting each time the agent reports ready.
     */
    public void setConsoleMessageEventsEnabled(boolean enabled) {
        consoleMessageEventsEnabled = enabled;
        executeJavaScript("window._meltatiaConsoleEnabled = " + enabled + ";", null);
    }

    /**
     * Builder only, so it has no effect once the runtime has started.
     */
    public static void setDebugLoggingEnabled(boolean enabled) {
        runtimeSettingsBuilder.debugLogging(enabled);
    }

    public void setDownloadsEnabled(boolean enabled) {
        downloadsEnabled = enabled;
    }

    public static void setDrmEnabled(boolean enabled) {
        drmEnabled = enabled;
    }

    /**
     * Like setConsoleOutputEnabled, this reaches both the builder and a running runtime.
     */
    public static void setEnterpriseRootsEnabled(final boolean enabled) {
        runtimeSettingsBuilder.enterpriseRootsEnabled(enabled);
        if (runtimeResult != null) {
            runtimeResult.then(new GeckoResult.OnValueListener<GeckoRuntime, Void>() {
                @Override
                public GeckoResult<Void> onValue(GeckoRuntime runtime) {
                    runtime.getSettings().setEnterpriseRootsEnabled(enabled);
                    return GeckoResult.fromValue(null);
                }
            });
        }
    }

    public static void setGeolocationEnabled(boolean enabled) {
        geolocationEnabled = enabled;
    }

    public static void setIgnoreCertificateErrors(final boolean enabled) {
        ignoreCertificateErrors = enabled;
    }

    /**
     * Before the runtime exists the locales are stored for getRuntime; afterwards they go to the
     * running runtime's settings.
     */
    public static void setLocales(final String[] locales) {
        if (runtimeResult == null) {
            GeckoWebView.locales = locales;
            return;
        }
        runtimeResult.then(new GeckoResult.OnValueListener<GeckoRuntime, Void>() {
            @Override
            public GeckoResult<Void> onValue(GeckoRuntime runtime) {
                runtime.getSettings().setLocales(locales);
                return GeckoResult.fromValue(null);
            }
        });
    }

    public void setNativeJavaScriptDialogsEnabled(boolean enabled) {
        nativeDialogsEnabled = enabled;
    }

    /**
     * Returns an error message, or null on success. The density cannot change once the runtime
     * exists, and zero or negative values are rejected.
     */
    public static String setPixelDensity(float density) {
        if (runtimeResult != null) {
            return "The pixel density cannot be changed because the Gecko runtime has already been started. To avoid this issue, please call SetPixelDensity() from within Awake().";
        }
        if (density <= 0) {
            return "Invalid pixel density: " + density;
        }
        pixelDensity = density;
        return null;
    }

    public void setFileSelectionHandler(FileSelectionCallback handler) {
        fileSelectionHandler = handler;
    }

    /**
     * Guards against the session not yet being assigned by the constructor's UI-thread task.
     */
    public void setFocused(boolean focused) {
        if (session != null) {
            session.setFocused(focused);
        }
    }

    /**
     * 0 loads popups here, 1 hands them to a new session, 2 only notifies; other values throw
     * ArrayIndexOutOfBoundsException.
     */
    public void setPopupMode(int popupMode) {
        this.popupMode = PopupMode.values()[popupMode];
    }

    /**
     * Like setConsoleOutputEnabled, this reaches both the builder and a running runtime.
     */
    public static void setRemoteDebuggingEnabled(final boolean enabled) {
        runtimeSettingsBuilder.remoteDebuggingEnabled(enabled);
        if (runtimeResult != null) {
            runtimeResult.then(new GeckoResult.OnValueListener<GeckoRuntime, Void>() {
                @Override
                public GeckoResult<Void> onValue(GeckoRuntime runtime) {
                    runtime.getSettings().setRemoteDebuggingEnabled(enabled);
                    return GeckoResult.fromValue(null);
                }
            });
        }
    }

    /**
     * Re-enabling hands the surface to the display again on the UI thread.
     */
    public void setRenderingEnabled(boolean enabled) {
        renderingEnabled.set(enabled);
        if (enabled) {
            if (pendingTextureUpdate) {
                pendingTextureUpdate = false;
                synchronized(surfaceTexture) {
                    surfaceTexture.updateTexImage();
                }
            }
            runOnMainThread(() -> updateSurface());
        }
    }

    public void setScriptAlertHandler(StringAndBooleanDelegateCallback handler) {
        scriptAlertHandler = handler;
    }

    public void setScriptConfirmHandler(StringAndBooleanDelegateCallback handler) {
        scriptConfirmHandler = handler;
    }

    /**
     * Disabling also clears all stored runtime data; sessions created afterwards use private mode,
     * while existing sessions keep theirs.
     */
    public static void setStorageEnabled(boolean enabled) {
        storageEnabled = enabled;
        if (!enabled) {
            GeckoWebView.clearAllData();
        }
    }

    /**
     * Null restores defaultSurface, and either way the display gets the new surface on the UI
     * thread. With an ImageReader, a later resize or zoom replaces a custom surface with the new
     * reader's surface.
     */
    public void setSurface(Surface surface) {
        if (surface == null) {
            Log.i("3D WebView", "The application called AndroidGeckoWebView.SetSurface(null) to revert to the original surface.");
            this.surface = defaultSurface;
        } else {
            Log.i("3D WebView", "The application called AndroidGeckoWebView.SetSurface() to set a custom surface.");
            this.surface = surface;
        }
        runOnMainThread(() -> updateSurface());
    }

    /**
     * Affects only this view; the global user-agent settings stay as they were.
     */
    public void setUserAgent(boolean isMobile) {
        session.getSettings().setUserAgentMode(isMobile ?
            GeckoSessionSettings.USER_AGENT_MODE_MOBILE :
            GeckoSessionSettings.USER_AGENT_MODE_DESKTOP);
    }

    public void setUserAgent(String userAgent) {
        session.getSettings().setUserAgentOverride(userAgent);
    }

    /**
     * Returns false without storing anything once the runtime exists, because preferences reach
     * Gecko only through the config file written when the runtime is created.
     */
    public static boolean setPreferences(Map<String, String> prefs) {
        if (runtimeResult == null) {
            preferences = prefs;
        } else {
            return false;
        }
        return true;
    }

    /**
     * Registers the external XR context and enables the XR permission; like setPreferences, it is
     * refused once the runtime exists.
     */
    public static boolean setXRContext(long contextNativePointer) {
        if (runtimeResult == null) {
            xrEnabled = true;
            GeckoVRManager.setExternalContext(contextNativePointer);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Stops the current load on the UI thread.
     */
    public void stopLoad() {
        runOnMainThread(() -> session.stop());
    }

    /**
     * Lowers the factor by 0.1 to a floor of 0.1, e.g. 1.0 to 0.9, making the surface smaller at
     * the same pixel density.
     */
    public void zoomIn() {
        zoomFactor = Math.max(zoomFactor - .1f, .1f);
        updateSize();
    }

    /**
     * Raises the factor by 0.1 with no upper bound, and the surface grows to match.
     */
    public void zoomOut() {
        zoomFactor += .1f;
        updateSize();
    }

    /**
     * Native methods from the app's native library; the two private wrappers below pass the key
     * through unchanged.
     */
    private static native String gtifvs(String key);
    private static native boolean iet(String key);
    private static String decodeString(String key) {
        return gtifvs(key);
    }
    private static boolean isTrialExpired(String key) {
        return iet(key);
    }

    /**
     * Does nothing until the display exists; then tells Gecko the current surface and its pixel
     * size.
     */
    private void updateSurface() {
        if (display != null) {
            display.surfaceChanged(surface, getWidthPixels(), getHeightPixels());
        }
    }

    /**
     * Maps Unity's button index 0, 1, 2 to primary, secondary and tertiary; any other index logs a
     * warning and falls back to primary.
     */
    private int toGeckoButton(int index) {
        switch (index) {
            case 0: return MotionEvent.BUTTON_PRIMARY;
            case 1: return MotionEvent.BUTTON_SECONDARY;
            case 2: return MotionEvent.BUTTON_TERTIARY;
            default:
                Log.w("3D WebView", "Unrecognized mouse button: " + index);
                return MotionEvent.BUTTON_PRIMARY;
        }
    }

    /**
     * Copies an asset directory into destinationPath, recursing into subdirectories. An entry
     * counts as a directory when listing it returns children, so an empty directory is tried as a
     * file and skipped when it cannot be opened. With path '' the whole asset root is copied.
     */
    private void copyAssetsDirectory(String path, String destinationPath) throws IOException {
        AssetManager assets = getContext().getAssets();
        String[] assetList = assets.list(path);
        for (String subPath : assetList) {
            // No slash at the root, so children come out as 'a.html' rather than '/a.html'.
            String slash = path.length() == 0 ? "" : "/";
            String assetPath = path + slash + subPath;
            boolean isDirectory = assets.list(assetPath).length > 0;
            if (isDirectory) {
                copyAssetsDirectory(assetPath, destinationPath + "/" + subPath);
            } else {
                copyAssetFile(assetPath, destinationPath, subPath);
            }
        }
    }

    /**
     * An asset that cannot be opened is skipped quietly. Parent directories are created as needed,
     * any existing file is overwritten, and the absolute path is recorded in assetFilePaths.
     */
    private void copyAssetFile(String assetInputPath, String basePath, String fileName) throws IOException {
        InputStream assetStream = null;
        try {
            assetStream = getContext().getAssets().open(assetInputPath);
        } catch (FileNotFoundException exception) {
            return;
        }
        File outputFile = new File(basePath, fileName);
        File parent = outputFile.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        FileOutputStream outputStream = new FileOutputStream(outputFile);
        byte[] buffer = new byte[1024];
        int length;
        while ((length = assetStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, length);
        }
        assetStream.close();
        outputStream.flush();
        outputStream.close();
        assetFilePaths.add(outputFile.getAbsolutePath());
    }

    /**
     * Completes the prompt with dismiss when the dialog closes without a button having completed
     * it, e.g. by the back key; isComplete keeps it from completing twice after a button click.
     */
    private AlertDialog createPromptDialog(
        final AlertDialog.Builder builder,
        final GeckoSession.PromptDelegate.BasePrompt prompt,
        final GeckoResult<GeckoSession.PromptDelegate.PromptResponse> result
    ) {
        AlertDialog newDialog = builder.create();
        newDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!prompt.isComplete()) {
                    result.complete(prompt.dismiss());
                }
            }
        });
        return newDialog;
    }

    /**
     * Modifier bits from Unity: 1 shift, 2 control, 4 alt, 8 meta; e.g. 3 gives META_SHIFT_ON |
     * META_CTRL_ON. Down and event time are both now, with repeat count 0.
     */
    private KeyEvent createKeyEvent(int action, int keyCode, int modifiers) {
        int metaState = 0;
        if ((modifiers & (1 << 0)) > 0) {
            metaState = KeyEvent.META_SHIFT_ON;
        }
        if ((modifiers & (1 << 1)) > 0) {
            metaState = metaState | KeyEvent.META_CTRL_ON;
        }
        if ((modifiers & (1 << 2)) > 0) {
            metaState = metaState | KeyEvent.META_ALT_ON;
        }
        if ((modifiers & (1 << 3)) > 0) {
            metaState = metaState | KeyEvent.META_META_ON;
        }
        long time = SystemClock.uptimeMillis();
        return new KeyEvent(time, time, action, keyCode, 0, metaState);
    }

    /**
     * With null, settings come from the global statics: private mode when storage is off, the
     * global user-agent mode and override, and media suspended while inactive. Given settings are
     * used as they are, and the session is not opened here.
     */
    private GeckoSession createSession(GeckoSessionSettings sessionSettings) {
        if (sessionSettings == null) {
            GeckoSessionSettings.Builder settingsBuilder = new GeckoSessionSettings.Builder();
            settingsBuilder.usePrivateMode(!storageEnabled);
            settingsBuilder.userAgentMode(userAgentMode);
            settingsBuilder.userAgentOverride(userAgentOverride);
            settingsBuilder.suspendMediaWhenInactive(true);
            sessionSettings = settingsBuilder.build();
        }
        GeckoSession newSession = new GeckoSession(sessionSettings);
        newSession.getPanZoomController().setScrollFactor(1);
        return newSession;
    }

    /**
     * Runs on the UI thread. Named keys and presses with any modifier other than shift alone go
     * out as key events, through the input connection when there is one or through TextInput
     * otherwise; other keys are committed as text on the down step only. E.g. 'a' with modifiers 1
     * commits 'a', 'a' with 2 sends control key events, and 'Enter' always sends key events.
     */
    private void dispatchKey(final String key, final boolean sendDownEvent, final boolean sendUpEvent, final int modifiers) {
        runOnMainThread(() -> {
            // Plain text is committed through the InputConnection; named keys and modified keys are sent as key events.
            InputConnection inputConnection = session.getTextInput().onCreateInputConnection(new EditorInfo());
            boolean isNamedKey = keyCodeMap.containsKey(key);
            int keyCode = getKeyCode2(key);
            if (inputConnection == null || (isNamedKey || modifiers > 0 && modifiers != 1)) {
                if (sendDownEvent) {
                    if (inputConnection == null) {
                        session.getTextInput().onKeyDown(keyCode, createKeyEvent(KeyEvent.ACTION_DOWN, keyCode, modifiers));
                    } else {
                        inputConnection.sendKeyEvent(createKeyEvent(KeyEvent.ACTION_DOWN, keyCode, modifiers));
                    }
                }
                if (sendUpEvent) {
                    if (inputConnection == null) {
                        session.getTextInput().onKeyUp(keyCode, createKeyEvent(KeyEvent.ACTION_UP, keyCode, modifiers));
                    } else {
                        inputConnection.sendKeyEvent(createKeyEvent(KeyEvent.ACTION_UP, keyCode, modifiers));
                    }
                }
            } else if (sendDownEvent) {
                inputConnection.commitText(key, 1);
            }
        });
    }

    /**
     * Data is 'CODE,url'; the code contains no comma, so the first comma separates it from the
     * URL.
     */
    private void emitLoadFailed(String errorCode, String url) {
        String eventData = String.format("%s,%s", errorCode, url);
        sendToUnity("HandleLoadFailed", eventData);
    }

    private void emitMessage(String eventData) {
        sendToUnity("HandleMessageEmitted", eventData);
    }

    /**
     * Drops null and repeated URLs. The change reaches Unity through the same HandleMessageEmitted
     * channel as page messages, as JSON holding a urlAction with Type LOAD and the URL, plus the
     * urlChanged type string.
     */
    private void emitUrlChanged(String url) {
        if (url == null || url.equals(lastUrl)) {
            return;
        }
        lastUrl = url;
        try {
            JSONObject urlAction = new JSONObject();
            urlAction.put("Type", "LOAD");
            urlAction.put("Url", url);
            JSONObject json = new JSONObject();
            json.put("urlAction", urlAction);
            json.put("type", "meltatia.webview.urlChanged");
            emitMessage(json.toString());
        } catch (JSONException exception) {
            Log.e("3D WebView", "An exception occurred while emitting the UrlChanged event.", exception);
        }
    }

    /**
     * Returns the shared tone session, creating it and opening it on the runtime the first time.
     */
    private static GeckoResult<GeckoSession> getSharedSession() {
        if (sharedSession != null) {
            return GeckoResult.fromValue(sharedSession);
        }
        GeckoSessionSettings.Builder settingsBuilder = new GeckoSessionSettings.Builder();
        settingsBuilder.suspendMediaWhenInactive(true);
        sharedSession = new GeckoSession(settingsBuilder.build());
        return getRuntime().then(new GeckoResult.OnValueListener<GeckoRuntime, GeckoSession>() {
            @Override
            public GeckoResult<GeckoSession> onValue(GeckoRuntime runtime) {
                sharedSession.open(runtime);
                return GeckoResult.fromValue(sharedSession);
            }
        });
    }

    /**
     * Uses the application context of Unity's current activity, so that activity must be set
     * before this is called.
     */
    private static Context getContext() {
        return UnityPlayer.currentActivity.getApplicationContext();
    }

    /**
     * Turns a WebRequestError code into the constant's name for Unity; an unmapped code is logged
     * and reported as ERROR_UNKNOWN.
     */
    private String getErrorName(WebRequestError error) {
        switch (error.code) {
            case WebRequestError.ERROR_CONNECTION_REFUSED: return "ERROR_CONNECTION_REFUSED";
            case WebRequestError.ERROR_CORRUPTED_CONTENT: return "ERROR_CORRUPTED_CONTENT";
            case WebRequestError.ERROR_DATA_URI_TOO_LONG: return "ERROR_DATA_URI_TOO_LONG";
            case WebRequestError.ERROR_FILE_ACCESS_DENIED: return "ERROR_FILE_ACCESS_DENIED";
            case WebRequestError.ERROR_FILE_NOT_FOUND: return "ERROR_FILE_NOT_FOUND";
            case WebRequestError.ERROR_HTTPS_ONLY: return "ERROR_HTTPS_ONLY";
            case WebRequestError.ERROR_INVALID_CONTENT_ENCODING: return "ERROR_INVALID_CONTENT_ENCODING";
            case WebRequestError.ERROR_MALFORMED_URI: return "ERROR_MALFORMED_URI";
            case WebRequestError.ERROR_NET_INTERRUPT: return "ERROR_NET_INTERRUPT";
            case WebRequestError.ERROR_NET_RESET: return "ERROR_NET_RESET";
            case WebRequestError.ERROR_NET_TIMEOUT: return "ERROR_NET_TIMEOUT";
            case WebRequestError.ERROR_OFFLINE: return "ERROR_OFFLINE";
            case WebRequestError.ERROR_PORT_BLOCKED: return "ERROR_PORT_BLOCKED";
            case WebRequestError.ERROR_PROXY_CONNECTION_REFUSED: return "ERROR_PROXY_CONNECTION_REFUSED";
            case WebRequestError.ERROR_REDIRECT_LOOP: return "ERROR_REDIRECT_LOOP";
            case WebRequestError.ERROR_SAFEBROWSING_HARMFUL_URI: return "ERROR_SAFEBROWSING_HARMFUL_URI";
            case WebRequestError.ERROR_SAFEBROWSING_MALWARE_URI: return "ERROR_SAFEBROWSING_MALWARE_URI";
            case WebRequestError.ERROR_SAFEBROWSING_PHISHING_URI: return "ERROR_SAFEBROWSING_PHISHING_URI";
            case WebRequestError.ERROR_SAFEBROWSING_UNWANTED_URI: return "ERROR_SAFEBROWSING_UNWANTED_URI";
            case WebRequestError.ERROR_SECURITY_SSL: return "ERROR_SECURITY_SSL";
            case WebRequestError.ERROR_SECURITY_BAD_CERT: return "ERROR_SECURITY_BAD_CERT";
            case WebRequestError.ERROR_UNKNOWN_HOST: return "ERROR_UNKNOWN_HOST";
            case WebRequestError.ERROR_UNKNOWN_PROTOCOL: return "ERROR_UNKNOWN_PROTOCOL";
            case WebRequestError.ERROR_UNKNOWN_PROXY_HOST: return "ERROR_UNKNOWN_PROXY_HOST";
            case WebRequestError.ERROR_UNKNOWN_SOCKET_TYPE: return "ERROR_UNKNOWN_SOCKET_TYPE";
            case WebRequestError.ERROR_UNKNOWN: return "ERROR_UNKNOWN";
            case WebRequestError.ERROR_CONTENT_CRASHED: return "ERROR_CONTENT_CRASHED";
            case WebRequestError.ERROR_UNSAFE_CONTENT_TYPE: return "ERROR_UNSAFE_CONTENT_TYPE";
        }
        Log.e("3D WebView", "Unrecognized WebRequestError code: " + error.code);
        return "ERROR_UNKNOWN";
    }

    /**
     * Creates the runtime once and caches the pending result. The config file, density override,
     * about:config access and stored locales are fixed at this point. The result resolves to the
     * runtime after the built-in extension install whether it succeeds or fails, so callers never
     * wait on a failed install.
     */
    private static GeckoResult<GeckoRuntime> getRuntime() {
        if (runtimeResult == null) {
            // Writing the config consumes the stored preferences; setPreferences refuses from here
            // on because runtimeResult is set below.
            String configFilePath = writeConfigFile();
            runtimeSettingsBuilder.configFilePath(configFilePath);
            runtimeSettingsBuilder.displayDensityOverride(pixelDensity);
            runtimeSettingsBuilder.aboutConfigEnabled(true);
            GeckoRuntimeSettings runtimeSettings = runtimeSettingsBuilder.build();
            if (locales != null) {
                runtimeSettings.setLocales(locales);
            }
            GeckoRuntime runtime = GeckoRuntime.create(getContext(), runtimeSettings);
            // runtimeResult is assigned before the install finishes, so later calls share this one
            // pending result instead of creating a second runtime.
            runtimeResult = runtime.getWebExtensionController().installBuiltIn("resource://android/assets/meltatia-webview-gecko-extension/").then(new GeckoResult.OnValueListener<WebExtension, GeckoRuntime>() {
                @Override
                public GeckoResult<GeckoRuntime> onValue(WebExtension extension) {
                    builtInExtension = extension;
                    return GeckoResult.fromValue(runtime);
                }
            }, new GeckoResult.OnExceptionListener<GeckoRuntime>() {
                @Override
                public GeckoResult<GeckoRuntime> onException(Throwable exception) {
                    Log.e("3D WebView", "An exception occurred while calling ensureBuiltIn() for the WebExtension.", exception);
                    return GeckoResult.fromValue(runtime);
                }
            });
        }
        return runtimeResult;
    }

    // Looks up a named key first, then falls back to the key character map.
    private int getKeyCode2(String key) {
        if (keyCodeMap.containsKey(key)) {
            return keyCodeMap.get(key);
        }
        // Uses the key code of the first event the virtual keyboard map produces for the text;
        // text with no mapping gives KEYCODE_UNKNOWN.
        KeyEvent[] events = keyCharacterMap.getEvents(key.toCharArray());
        if (events == null || events.length == 0) {
            return KeyEvent.KEYCODE_UNKNOWN;
        }
        return events[0].getKeyCode();
    }

    /**
     * Fractions are dropped, e.g. 720 units at density 2 and zoom 0.5 give 720 pixels.
     */
    private int getHeightPixels() {
        return (int) (height * pixelDensity * zoomFactor);
    }

    private int getWidthPixels() {
        return (int) (width * pixelDensity * zoomFactor);
    }

    // Writes the bytes to a cache file named after their MD5 hash and returns its file:// URL.
    private String saveBytesAsUrl(byte[] bytes) {
        try {
            // Identical bytes hash to the same name, so an existing file is reused without being
            // rewritten; any IOException yields about:blank.
            File directory = new File(getContext().getCacheDir().getAbsolutePath() + "/Meltatia.WebView/LoadUrl");
            if (!directory.exists()) {
                directory.mkdirs();
            }
            String hash = md5Hex(bytes);
            File file = new File(directory, hash);
            if (!file.exists()) {
                file.createNewFile();
                FileOutputStream outputStream = new FileOutputStream(file);
                outputStream.write(bytes);
                outputStream.flush();
                outputStream.close();
            }
            return "file://" + file.getAbsolutePath();
        } catch (IOException exception) {
            Log.e("3D WebView", "An exception occurred while converting bytes to an internal storage URL: " + exception);
            return "about:blank";
        }
    }

    private String resolveAssetUrl(String url) {
        boolean isFileAsset = url.startsWith("file:///android_asset/");
        boolean isJarAsset =
            (url.startsWith("file:") || url.startsWith("jar:"))
            && url.contains("!/assets/");
        if (!isFileAsset && !isJarAsset) {
            return url;
        }
        try {
            // Remove any query string and hash before resolving the internal storage path.
            String urlWithoutQuerystring = url;
            String querystringAndHash = "";
            if (url.contains("?")) {
                querystringAndHash = url.substring(url.indexOf("?"));
                urlWithoutQuerystring = url.substring(0, url.indexOf("?"));
            } else if (url.contains("#")) {
                querystringAndHash = url.substring(url.indexOf("#"));
                urlWithoutQuerystring = url.substring(0, url.indexOf("#"));
            }
            String path = isFileAsset ?
                urlWithoutQuerystring.replace("file:///android_asset/", "") :
                urlWithoutQuerystring.substring(urlWithoutQuerystring.indexOf("!/assets/") + "!/assets/".length());
            getContext().getAssets().open(path).close();
            String[] pathComponents = path.split("/");
            String filename = pathComponents[pathComponents.length - 1];
            // Strips the filename and its slash, e.g. 'web/index.html' (14 characters) minus 11
            // leaves 'web'; a file at the asset root leaves ''.
            path = path.substring(0, Math.max(0, path.length() - (filename.length() + 1)));

            String newBasePath = joinPath(getContext().getCacheDir().getAbsolutePath(), "Meltatia.WebView/LoadUrl");
            if (path.length() != 0) {
                newBasePath = joinPath(newBasePath, path);
            }
            String filePath = joinPath(newBasePath, filename);
            File existingFile = new File(filePath);
            boolean alreadyCopiedInSession = assetFilePaths.contains(filePath);
            // Copies the whole containing directory, which brings sibling files such as scripts
            // and images along with the page; this happens when the file is missing or has not
            // been copied in this process.
            if (!existingFile.exists() || !alreadyCopiedInSession) {
                copyAssetsDirectory(path, newBasePath);
            }
            return "file://" + filePath + querystringAndHash;
        } catch (IOException exception) {
            Log.e("3D WebView", "An exception occurred while converting an asset URL to an internal storage URL: " + exception);
            String resourceUrl = isFileAsset ?
                url.replace("file:///android_asset/", "resource://android/assets/") :
                "resource://android/assets/" + url.substring(url.indexOf("!/assets/") + "!/assets/".length());
            return resourceUrl;
        }
    }

    /**
     * Hex of the MD5 digest with two digits per byte, e.g. byte 0x0A becomes '0a', giving 32
     * characters; without MD5 the array's identity hash code is used instead.
     */
    private String md5Hex(byte[] bytes) {
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            digester.update(bytes);
            byte[] digest = digester.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : digest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException exception) {
            exception.printStackTrace();
            Log.e("3D WebView", "MD5 hash failed, so falling back to using the bytes hash code");
            return Integer.toString(bytes.hashCode());
        }
    }

    /**
     * Only logs, naming the window method used and the matching event the app can handle instead.
     */
    private void logUnsupportedPopup(String type, String eventName) {
        Log.w(
            "3D WebView",
            String.format(
                "The web page tried to show a dialog popup using the JavaScript window.%s() API, but 3D WebView is unable to show those native popups when XR is enabled. If you want to display these popups in your application, you can use the AndroidGeckoWebView.%s event to achieve that.",
                type,
                eventName
            )
        );
    }
    /**
     * Wraps Unity's GL texture in a SurfaceTexture sized in pixels and makes its Surface both the
     * default and the current target.
     */
    private void initSurfaceTexture(int textureId, int width, int height) {
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(this);
        surfaceTexture.setDefaultBufferSize(width, height);
        Surface localSurface = new Surface(surfaceTexture);
        defaultSurface = localSurface;
        surface = localSurface;
    }

    /**
     * Replaces any earlier reader, detaching its listener first. With maxImages 1 only one image
     * is held at a time; on Android 10 and later the buffers are allocated for GPU sampling. Image
     * callbacks run on the main thread.
     */
    private void initImageReader(int width, int height) {
        if (imageReader != null) {
            imageReader.setOnImageAvailableListener(null, null);
            imageReader.close();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            imageReader = ImageReader.newInstance(width, height, ImageFormat.PRIVATE, 1, HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE);
        } else {
            imageReader = ImageReader.newInstance(width, height, ImageFormat.PRIVATE, 1);
        }
        Handler mainHandler = new Handler(Looper.getMainLooper());
        imageReader.setOnImageAvailableListener(this, mainHandler);
        Surface localSurface = imageReader.getSurface();
        defaultSurface = localSurface;
        surface = localSurface;
    }
    private native long createVulkanImage(Object hardwareBuffer);
    /**
     * Joins with File, e.g. ('/cache', 'a/b') gives '/cache/a/b'.
     */
    private static String joinPath(String parentPath, String childPath) {
        File parent = new File(parentPath);
        File file = new File(parent, childPath);
        return file.getPath();
    }
    /**
     * Does nothing unless enabled; otherwise loads the tone now and again about 1 ms later from a
     * Timer thread, with each load posted to the UI thread.
     */
    private static void recoverAudioFocus(String message) {
        if (!audioFocusRecoveryEnabled) {
            return;
        }
        Log.d("3D WebView", "Audio focus recovery triggered for reason: " + message);
        restoreAudioFocus();
        Timer restoreAcquisitionTimer = new Timer();
        restoreAcquisitionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                restoreAudioFocus();
            }
        }, 1); // Trigger again in 1 millisecond.
    }
    /**
     * Posts to the UI thread; when already on it, runOnUiThread runs the task at once.
     */
    private static void runOnMainThread(Runnable runnable) {
        UnityPlayer.currentActivity.runOnUiThread(runnable);
    }
    /**
     * E.g. 100 units at density 2 and zoom 1 give 200 pixels; fractions are dropped.
     */
    private int scaleToPixels(int value) {
        return (int) (value * pixelDensity * zoomFactor);
    }
    private void sendPointerEvent(int action, int x, int y, int button) {
        sendPointerEvent(action, x, y, button, 0, 0);
    }
    /**
     * Builds a one-pointer mouse event on the UI thread. Hover moves and wheel scrolls go to
     * onMotionEvent, presses and releases to onTouchEvent, and downTime is the time of the last
     * ACTION_DOWN.
     */
    private void sendPointerEvent(int action, int x, int y, int button, final int deltaX, final int deltaY) {
        runOnMainThread(() -> {
            if (action == MotionEvent.ACTION_DOWN) {
                lastDownTime = SystemClock.uptimeMillis();
            }
            MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
            properties.id = 1;
            properties.toolType = MotionEvent.TOOL_TYPE_MOUSE;

            MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
            coords.x = scaleToPixels(x);
            coords.y = scaleToPixels(y);
            if (action == MotionEvent.ACTION_SCROLL) {
                // The scroll deltas are negated.
                coords.setAxisValue(MotionEvent.AXIS_HSCROLL, -scaleToPixels(deltaX));
                // E.g. deltaY 10 at density 2 and zoom 1 gives AXIS_VSCROLL -20.
                coords.setAxisValue(MotionEvent.AXIS_VSCROLL, -scaleToPixels(deltaY));
            }
            MotionEvent motionEvent = MotionEvent.obtain(
                lastDownTime, // downTime
                SystemClock.uptimeMillis(), // eventTime
                action,
                1, // pointerCount
                new MotionEvent.PointerProperties[]{ properties },
                new MotionEvent.PointerCoords[]{ coords },
                0, // metaState
                button, // buttonState
                0, // xPrecision
                0, // yPrecision
                0, // deviceId
                0, // edgeFlags
                InputDevice.SOURCE_MOUSE,
                0 // flags
            );
            if (action == MotionEvent.ACTION_HOVER_MOVE || action == MotionEvent.ACTION_SCROLL) {
                session.getPanZoomController().onMotionEvent(motionEvent);
            } else {
                session.getPanZoomController().onTouchEvent(motionEvent);
            }
        });
    }
    /**
     * Every event for Unity passes through here as a method name plus one string argument.
     */
    private void sendToUnity(String methodName, String message) {
        UnityPlayer.UnitySendMessage(unityObjectName, methodName, message);
    }
    public void setFocusedInputFieldEventsEnabled(boolean enabled) {}
    /**
     * Consumes every pending frame: getAndSet(0) takes the count, e.g. 3 frames give 3
     * updateTexImage calls, under the SurfaceTexture lock also used by updateSize. With no
     * SurfaceTexture or with rendering off it returns early and leaves the count in place.
     */
    private void updateTexture() {
        if (surfaceTexture == null || !renderingEnabled.get()) {
            return;
        }
        int frameCount = pendingFrames.getAndSet(0);
        if (frameCount <= 0) {
            return;
        }
        // Update once for each frame that became available.
        synchronized(surfaceTexture) {
            for (int i = 0; i < frameCount; i++) {
                surfaceTexture.updateTexImage();
            }
        }
    }
    private static String writeConfigFile() {
        // Writes the Gecko preferences as a YAML config file and returns its path.
        Map<String, String> defaults = new HashMap<String, String>() {{
            put("security.fileuri.strict_origin_policy", "false");
            put("full-screen-api.enabled", "false");
            put("security.webauth.webauthn", "false");
        }};
        // User preferences override the three defaults when keys match.
        if (preferences != null) {
            defaults.putAll(preferences);
            preferences = null;
        }
        List<String> lines = new ArrayList<>();
        for (Map.Entry<String, String> entry : defaults.entrySet()) {
            // Values are written as given, without quoting, so each line reads like '
            // full-screen-api.enabled: false' under 'prefs:'.
            lines.add(String.format("  %s: %s", entry.getKey(), entry.getValue()));
        }
        StringBuilder yamlText = new StringBuilder();
        yamlText.append("prefs:");
        for (String line : lines) {
            yamlText.append("\n" + line);
        }
        // The file goes in app files storage; on failure null is returned and passed to the
        // builder as the config path.
        String filePath = getContext().getFilesDir().getPath() + File.separator + "meltatia-gecko-config.yaml";
        try {
            FileOutputStream stream = new FileOutputStream(filePath);
            try {
                stream.write(yamlText.toString().getBytes());
            } finally {
                stream.close();
            }
        } catch(IOException exception) {
            Log.e("3D WebView", "An error occurred while trying to write to the Gecko user preference file: " + exception);
            return null;
        }
        return filePath;
    }
    /**
     * Creates parent directories, copies in 4 KB chunks, and closes the input stream even when
     * writing fails.
     */
    private void saveStream(InputStream inputStream, String filePath) throws IOException {
        try {
            File file = new File(filePath);
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try (OutputStream outputStream = new FileOutputStream(file)) {
                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }
                outputStream.flush();
            }
        } finally {
            inputStream.close();
        }
    }

    /**
     * Decides Gecko permission requests from the static flags alone, without asking the user.
     */
    private class PermissionHandler implements GeckoSession.PermissionDelegate {
        @Override
        public void onAndroidPermissionsRequest(GeckoSession session, String[] permissions, GeckoSession.PermissionDelegate.Callback callback) {
            if (permissions != null && geolocationEnabled) {
                // Only grant the request if it's solely for location permissions.
                List<String> locationPermissions = Arrays.asList("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION");
                boolean onlyLocation = true;
                for (String permission : permissions) {
                    if (!locationPermissions.contains(permission)) {
                        onlyLocation = false;
                        break;
                    }
                }
                if (onlyLocation) {
                    callback.grant();
                } else {
                    callback.reject();
                }
                return;
            }
            callback.reject();
        }

        @Override
        public GeckoResult<Integer> onContentPermissionRequest(GeckoSession session, GeckoSession.PermissionDelegate.ContentPermission permission) {
            int type = permission.permission;
            boolean allowed = type == GeckoSession.PermissionDelegate.PERMISSION_AUTOPLAY_INAUDIBLE
                || type == GeckoSession.PermissionDelegate.PERMISSION_AUTOPLAY_AUDIBLE && autoplayEnabled
                || type == GeckoSession.PermissionDelegate.PERMISSION_GEOLOCATION && geolocationEnabled
                || type == GeckoSession.PermissionDelegate.PERMISSION_MEDIA_KEY_SYSTEM_ACCESS && drmEnabled
                || type == GeckoSession.PermissionDelegate.PERMISSION_XR && xrEnabled;
            return GeckoResult.fromValue(allowed ?
                GeckoSession.PermissionDelegate.ContentPermission.VALUE_ALLOW :
                GeckoSession.PermissionDelegate.ContentPermission.VALUE_DENY);
        }

        @Override
        public void onMediaPermissionRequest(
            GeckoSession session,
            String uri,
            GeckoSession.PermissionDelegate.MediaSource[] video,
            GeckoSession.PermissionDelegate.MediaSource[] audio,
            GeckoSession.PermissionDelegate.MediaCallback callback
        ) {
            if (cameraMicEnabled) {
                callback.grant(video == null ? null : video[0], audio != null ? audio[0] : null);
            } else {
                callback.reject();
            }
        }
    }

    /**
     * One active touch: its start time for downTime and the pointer data reused across its
     * updates.
     */
    private class TouchPoint {
        long timestamp;
        MotionEvent.PointerProperties pointerProperties;
        MotionEvent.PointerCoords pointerCoords;
    }

    /**
     * sendTouchEvent reads Unity's integers by position in this list, so reordering it changes
     * their meaning.
     */
    private enum TouchEventType {
        END,
        START,
        MOVE,
        CANCEL
    }

    /**
     * Order matches the integers passed to setPopupMode.
     */
    private enum PopupMode {
        LOAD_IN_ORIGINAL_WEBVIEW,
        LOAD_IN_NEW_WEBVIEW,
        NOTIFY_WITHOUT_LOADING
    }
}
