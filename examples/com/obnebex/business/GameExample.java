/*
 * Drives the launcher activity and the plug-in classes under Robolectric in the order a game's
 * scripts would call them, and prints each result as "what -> value" on standard output. play sets
 * up MainActivity and then runs sections for the small device plug-ins, BI logging and log
 * shipping, local control, the store SDK and the web view. All sections share the one activity.
 * Broadcasts and posted work reach their receivers only when idle() drains the main looper, and
 * services started by the log shipper run only when runStartedServices runs them.
 */
package com.obnebex.business;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.KeyEvent;

import com.htc.androidmemorymanager.MemoryInfoChecker;
import com.htc.androidtemperature.TemperatureSensor;
import com.htc.battery.BatteryInfo;
import com.htc.bluetooth.BluetoothInfo;
import com.htc.focusaudiomanager.DeviceAudioManagerShadow;
import com.htc.focusaudiomanager.FocusAudioManager;
import com.htc.focusaudiomanager.UnityCallback;
import com.htc.locale.LocaleInfo;
import com.htc.meminfolib.DeviceActivityManagerShadow;
import com.htc.meminfolib.MemInfo;
import com.htc.unityactivity.MainActivity;
import com.htc.logshipperservice.LogShipper;
import com.htc.magnet.android.console.HostInstaller;
import com.htc.magnet.android.console.LocalControl;
import com.htc.magnet.android.console.LocalControlClient;
import com.htc.logshipperservice.LogShipperIntentService;
import com.htc.sync.bilogclientlibrary.BILogClientLibrary;
import com.htc.viveport.Api;
import com.htc.viveport.IAPurchase;
import com.htc.viveport.StoreTestSupport;
import com.htc.viveport.storeservice.storelib.StoreAgency;
import com.htc.viveport.storeservice.storelib.adapter.StoreAgentKt;
import com.htc.viveport.storeservice.storelib.data.AppData;
import com.htc.viveport.storeservice.storelib.data.AppFilter;
import com.htc.viveport.storeservice.storelib.data.AppSortedBy;
import com.htc.vr.bilog.BiLogger;
import com.htc.vr.bilog.core.BiTestSupport;
import com.htc.wifi.WifiInfo;
import com.meltatia.webview.gecko.GeckoWebView;
import com.obnebex.business.stubs.LogServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Plays the Unity engine's part: starts the launcher activity, then calls the plug-ins as the
 * game's scripts do and prints what comes back. Run with `mvn -q -Pexample test`.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceAudioManagerShadow.class, DeviceActivityManagerShadow.class})
public class GameExample {
    // Joins the label and value with String concatenation, so null prints as "null" and an array
    // prints as its identity string; that is why the String[] answers are passed through
    // Arrays.toString first.
    private static void print(String what, Object value) {
        System.out.println(what + " -> " + value);
    }

    // Runs the tasks queued on the main looper, so a broadcast or callback sent before this call
    // has been delivered by the time the next value is read.
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // setup() takes the activity through create, start and resume before any plug-in sees it, and
    // every later section uses that same instance.
    @Test
    public void play() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        print("UnityPlayer.currentActivity", UnityPlayer.currentActivity.getClass().getName());
        smallPlugins((MainActivity) activity);
        biLoggingAndLogShipping(activity);
        localControl(activity);
        storeSdk(activity);
        webView();
        // Runs after every section, so it collects all messages logged under UnityPlayer.TAG
        // during the whole test, because ShadowLog keeps them until the test ends.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            print("UnitySendMessage", item.msg);
        }
    }

    // The shadow audio manager is given an earpiece and a speaker as communication devices before
    // FocusAudioManager exists, so its device queries have two known devices to report on.
    private void smallPlugins(MainActivity activity) throws Exception {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        ShadowAudioManager shadowAudio = Shadow.extract(audio);
        shadowAudio.setAvailableCommunicationDevices(new ArrayList<>(Arrays.asList(
                AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE).build(),
                AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build())));

        // Volume keys
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // The music stream is set to 5 just before this, so the volume printed after onKeyDown
        // shows whether the key press changed it.
        print("IsVolumeHooked", activity.IsVolumeHooked());
        print("volume up consumed", activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        print("music volume", audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // FocusAudioManager
        FocusAudioManager focus = new FocusAudioManager(activity);
        // The callback is set before init() and startVoipMode() run, so it is already in place for
        // anything they report.
        focus.setUnityCallback(new UnityCallback() {
            public void OnHeadsetConnected(boolean hasPlugged) { print("OnHeadsetConnected", hasPlugged); }
            public void OnLog(String logMessage) { }
            public void OnAction(int actionType) { print("OnAction", actionType); }
            public void OnCommunicationDeviceChanged(int deviceType) { print("OnCommunicationDeviceChanged", deviceType); }
        });
        focus.init();
        focus.startVoipMode();
        print("isVoipMode", focus.isVoipMode());
        print("communication device", focus.getCommunicationDevice());
        // Extras state=1 and microphone=1 describe a headset with a microphone being plugged in;
        // idle() then delivers the broadcast before getMode is read.
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
        idle();
        print("getMode after headset", focus.getMode());
        focus.volumeUp();
        print("getVolume", focus.getVolume());
        print("listOutputDevices", focus.listOutputDevices());
        focus.stopVoipMode();

        // Battery
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50)
                .putExtra("status", BatteryManager.BATTERY_STATUS_CHARGING));
        // The battery intent is sent as sticky before the listener registers, so registering hands
        // the receiver that last intent at once; level 45 on a scale of 50 is 90 percent of a full
        // charge.
        BatteryInfo battery = new BatteryInfo();
        battery.bindCallback((level, charging, low) -> print("onLevelChanged", level + " charging=" + charging + " low=" + low));
        battery.startListener(activity);
        // Delivers the sticky intent to the receiver, so the bound callback and getLevelPct see
        // the charging state that was sent.
        idle();
        print("battery getLevelPct", battery.getLevelPct(activity));
        battery.stopListener(activity);

        // Wi-Fi, Bluetooth, locale
        WifiInfo wifi = new WifiInfo();
        // Nothing is set up for Wi-Fi or Bluetooth, so these read the emulated services as they
        // start out.
        print("wifi isEnable", wifi.isEnable(activity));
        print("wifi isSSIDConnected", wifi.isSSIDConnected(activity));
        BluetoothInfo bluetooth = new BluetoothInfo();
        print("bluetooth isEnable", bluetooth.isEnable(activity));
        // The quotes make an empty name visible as '' instead of nothing after the arrow.
        print("bluetooth getConnectedName", "'" + bluetooth.getConnectedName(activity) + "'");
        print("getLocale", new LocaleInfo().getLocale(activity));

        // Memory
        android.app.ActivityManager.MemoryInfo memory = new android.app.ActivityManager.MemoryInfo();
        // 8L << 30 is 8,589,934,592 bytes (8 GiB) and 3L << 30 is 3 GiB, which is 3072 MB of
        // available memory.
        memory.totalMem = 8L << 30;
        memory.availMem = 3L << 30;
        shadowOf((android.app.ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // MemoryStatus is in the unnamed package, which a class in a named package cannot import,
        // so it is reached by reflection; invoke(null, ...) calls the static method with the
        // activity as its argument.
        Class<?> memoryStatus = Class.forName("MemoryStatus");
        print("getAvailMemSizeInMB", memoryStatus.getMethod("getAvailMemSizeInMB", Activity.class).invoke(null, activity));
        MemInfo memInfo = new MemInfo(activity);
        memInfo.Init("MemoryProbe");
        // GetMemInfo gives null until the work started by StartGetMemInfo has produced a result,
        // so the next line polls it every 20 ms before printing.
        memInfo.StartGetMemInfo(100);
        while (memInfo.GetMemInfo() == null) Thread.sleep(20);
        print("GetMemInfo", memInfo.GetMemInfo());
        print("getProcMeminfo MemTotal", new MemoryInfoChecker().getProcMeminfo("MemTotal"));

        // Temperature: the thermal zone file first, then an ambient sensor
        TemperatureSensor fromFile = new TemperatureSensor();
        // This instance is initialised while the sensor manager has no ambient temperature sensor
        // added yet.
        fromFile.Init(activity);
        print("GetTemperature (thermal zone)", fromFile.GetTemperature());
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor ambient = ShadowSensor.newInstance(Sensor.TYPE_AMBIENT_TEMPERATURE);
        // The ambient sensor is added before the second instance calls Init, so that instance can
        // find it and register a listener.
        shadowOf(sensors).addSensor(ambient);
        TemperatureSensor fromSensor = new TemperatureSensor();
        fromSensor.Init(activity);
        // Sends 36.6 to every listener registered on the ambient sensor, which includes the one
        // Init registered just above.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(ambient, new float[] {36.6f}).build());
        print("GetTemperature (sensor)", fromSensor.GetTemperature());
    }

    private void biLoggingAndLogShipping(Activity activity) throws Exception {
        // The servers' stand-in; the code's https addresses are routed to it.
        LogServer server = new LogServer().routeHttps();
        BiTestSupport.newProcess(activity);

        BILogClientLibrary bi = new BILogClientLibrary(activity.getApplicationContext());
        bi.init("com.obnebex.business.game");
        BiTestSupport.drainQueue();
        BiLogger.init(activity.getApplicationContext(), 1, true); // the player's agreement
        // log() returns an int handle, and addDataInt, addDataString and send use that handle to
        // fill in and send the same event.
        int event = bi.log("match_end");
        bi.addDataInt(event, "score", 4200);
        bi.addDataString(event, "map", "harbor");
        bi.send(event);
        // drainQueue is called after send and again after flush, and runDueJobs comes only after
        // both, so each step follows the work of the one before it.
        BiTestSupport.drainQueue();
        bi.flush();
        BiTestSupport.drainQueue();
        print("BI jobs run", BiTestSupport.runDueJobs(activity));
        // Read only after the due jobs have run, so it lists every line the log server received
        // from the BI calls above.
        for (String line : server.logLines) print("log server received", line);

        // The folder and current.txt are created and written before startUploadLogs, which is
        // given the file's path.
        java.io.File logs = new java.io.File(activity.getFilesDir(), "game-logs");
        logs.mkdirs();
        java.io.File current = new java.io.File(logs, "current.txt");
        java.nio.file.Files.write(current.toPath(), "session started\n".getBytes());
        LogShipper shipper = new LogShipper(activity);
        shipper.startUploadLogs("Game", "Room7", "android", "SESSION-20261217/Logs", new String[] {current.getPath()});
        // Under Robolectric a started service is only recorded, not run, so the upload happens
        // inside this call and its results are read afterwards.
        runStartedServices(activity);
        print("upload fields", server.uploadFields);
        print("upload files", server.uploadFiles.keySet());
        // Shows whether current.txt is kept or removed after a successful upload.
        print("current.txt still there", current.exists());

        java.nio.file.Files.write(current.toPath(), "about to crash\n".getBytes());
        // Set before initCrashHandler runs; if the crash is passed on to this handler, "default
        // handler" is printed.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> print("default handler", e));
        shipper.initCrashHandler("Game", "Room7", "android", "player42", logs.getPath(), current.getPath(), true);
        // The thrown exception is uncaught, so the JVM hands it to the uncaught-exception handler
        // on the dying thread, and join() returns only after that handler has finished.
        Thread crashing = new Thread(() -> { throw new IllegalStateException("game crashed"); });
        crashing.start();
        crashing.join();
        runStartedServices(activity);
        // Read after the second runStartedServices call, so the fields now come from the crash
        // upload rather than from the first upload.
        print("crash upload to", server.uploadFields.get("DestPath"));
        print("upload files", server.uploadFiles.keySet());
        server.stop();
    }

    /** Runs the services that the code started, as the system would. */
    private static void runStartedServices(Activity activity) throws InterruptedException {
        // Takes recorded start intents one at a time until none is left, so a service started
        // while another runs is also picked up.
        for (Intent intent; (intent = shadowOf(activity.getApplication()).getNextStartedService()) != null; ) {
            LogShipperIntentService service = Robolectric.buildService(LogShipperIntentService.class, intent).create().get();
            // Robolectric does not call onStartCommand, so it is called by hand. The wait below
            // polls every 50 ms for up to 600 rounds, which is about 30 seconds per service, and
            // then moves on whether the service stopped or not.
            service.onStartCommand(intent, 0, 1);
            // IntentService works on its own thread and stops itself when done.
            for (int i = 0; i < 600 && !shadowOf(service).isStoppedBySelf(); i++) Thread.sleep(50);
        }
    }

    private void localControl(Activity activity) throws Exception {
        // The host app's stand-in, installed as the system would, answering from sample data.
        HostInstaller.install("com.example.host", "business-game", HostInstaller.sampleData(), 2);
        // The client uses the same name, business-game, that was given to HostInstaller.install
        // above, and every call made through it carries the identity set here.
        LocalControlClient client = LocalControlClient.getInstance(activity, "business-game")
                .setIdentity(new LocalControl.ClientIdentityInfo().setClientId("business").setClientSecret("secret"));
        // The client refuses the main thread, so the game calls it from a worker.
        print("isReady", HostInstaller.call(client::isReady));
        LocalControl.ClientGetHostV1VersionResult version = HostInstaller.call(client::getHostV1Version);
        print("host version", version.getStatus() + " " + version.getVersion());
        print("users", HostInstaller.call(client::getUserV1List).getUserList());
        LocalControl.ClientGetContentV2ListResult contents = HostInstaller.call(client::getContentV2List);
        for (LocalControl.ContentV2Info content : contents.getContentList()) {
            print("content", content.getId() + " " + content.getSourceType() + " " + content.getInstallStatus());
        }
        LocalControl.ClientGetContentV1ContentOwnershipResult ownership =
                HostInstaller.call(() -> client.getContentV1ContentOwnership("c-100", "u-1"));
        // For u-1 the ownership object is read as well as the status; for u-2 only the status is
        // printed.
        print("ownership of c-100 by u-1", ownership.getStatus() + " " + ownership.getContentOwnership().getOwnershipType());
        print("ownership of c-100 by u-2", HostInstaller.call(() -> client.getContentV1ContentOwnership("c-100", "u-2")).getStatus());
        // The tracking id from this launch is what the launch status query two lines below takes.
        LocalControl.ClientLaunchContentV2Result launch = HostInstaller.call(() -> client.launchContentV2("c-100", "u-1"));
        print("launch c-100", launch.getStatus() + " tracking " + launch.getLaunchStatusTrackingId());
        print("launch status", HostInstaller.call(() -> client.getContentV1LaunchStatus(launch.getLaunchStatusTrackingId())).getLaunchStatus());
    }

    private void storeSdk(Activity activity) throws Exception {
        // The store service's stand-in, bound as the system would; one other app is installed.
        StoreTestSupport.installStoreService();
        // Installs one extra app, whose title and thumbnail are printed later by the
        // getInstalledApps loop.
        StoreTestSupport.installApp("com.example.harbor", "Harbor", null);

        print("Api.version", Api.version());
        // Init, licence check and purchase each report through their own callback with the same
        // app id, and shutdown at the end of this section closes what init opened.
        Api.init(activity, (code, message) -> print("Api.init", code + " " + message), "app-1234");
        Api.getLicense(activity, new Api.LicenseChecker() {
            public void onSuccess(long offset, long eventID, int reason, boolean bSync) { print("licence", "granted"); }
            public void onFailure(int errorCode, String errorMessage) { print("licence refused", errorCode + " " + errorMessage); }
        }, "app-1234", "secret");
        IAPurchase.makePurchase(activity, (code, message) -> print("IAPurchase.makePurchase", code + " " + message), "sword-01");

        // StoreTestSupport.await turns the callback API into a blocking call. The Kotlin callback
        // must return Unit, so each Java lambda forwards the result to cb and then returns
        // Unit.INSTANCE explicitly.
        StoreAgency.CallbackResult<?> info = StoreTestSupport.await(cb -> StoreAgency.INSTANCE.getServiceInfo(r -> { cb.accept(r); return kotlin.Unit.INSTANCE; }));
        print("StoreAgency.getServiceInfo", info.getStatus() + " " + info.getData());
        print("StoreAgency.isSignedIn", StoreTestSupport.<Boolean>await(cb -> StoreAgency.INSTANCE.isSignedIn(b -> { cb.accept(b); return kotlin.Unit.INSTANCE; })));
        // Asks for installed apps only, sorted by title; getData() holds an AppData array that the
        // next line walks.
        StoreAgency.CallbackResult<AppData[]> installed = StoreTestSupport.await(cb -> StoreAgency.INSTANCE.getInstalledApps(
                AppSortedBy.Title, AppFilter.Installed, r -> { cb.accept(r); return kotlin.Unit.INSTANCE; }));
        for (AppData app : installed.getData()) print("installed app", app.getTitle() + " " + app.getThumbnail());
        // The adapter's call takes a callback and then string arguments and answers with a
        // String[], which is printed through Arrays.toString.
        String[] answer = StoreTestSupport.await(cb -> StoreAgentKt.call(cb::accept, "CarVrFunction", "GetUserProfile"));
        print("adapter call GetUserProfile", java.util.Arrays.toString(answer));
        answer = StoreTestSupport.await(cb -> StoreAgentKt.call(cb::accept, "AppFunction", "GetManifestInfo", "app-1&com.example.harbor"));
        print("adapter call GetManifestInfo", java.util.Arrays.toString(answer));
        print("getAppIconPath", StoreAgentKt.getAppIconPath("com.example.harbor"));
        // Runs last in this section, after all store queries have returned.
        Api.shutdown((code, message) -> print("Api.shutdown", code));
    }

    private void webView() throws Exception {
        // The pixel density is set before the runtime is obtained; the call at the end repeats it
        // afterwards so the two results can be compared.
        print("GeckoWebView.setPixelDensity(2)", GeckoWebView.setPixelDensity(2));
        print("GeckoWebView.setPreferences", GeckoWebView.setPreferences(java.util.Collections.singletonMap("media.autoplay.default", "0")));
        // The callback's runtime argument is cast to GeckoRuntime to read the path of the config
        // file it uses, and that file's text is printed. An IOException is caught inside the
        // callback and printed instead of the text.
        GeckoWebView.getGeckoRuntime((value, runtime) -> {
            org.mozilla.geckoview.GeckoRuntime gecko = (org.mozilla.geckoview.GeckoRuntime) runtime;
            try {
                print("Gecko config file", "\n" + new String(java.nio.file.Files.readAllBytes(
                        java.nio.file.Paths.get(gecko.getSettings().getConfigFilePath()))));
            } catch (java.io.IOException e) {
                print("Gecko config file", e);
            }
        });
        print("GeckoWebView.setPixelDensity(3) after the runtime", GeckoWebView.setPixelDensity(3));
        // The constructor may throw; its exception message is printed rather than ending the test,
        // and a successful build prints "created".
        try {
            new GeckoWebView("WebViewPrefab", 1, 640, 480, false, false, false, null, null);
            print("new GeckoWebView", "created");
        } catch (Exception refusal) {
            print("new GeckoWebView refused", refusal.getMessage());
        }
    }
}
