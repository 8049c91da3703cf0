package com.htc.viveport;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;
import android.os.Looper;

import com.htc.viveport.storeservice.StoreService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/**
 * Plays the system for the store SDK: it binds the store service stand-in, and waits for answers
 * while the main looper delivers the service connection.
 */
public class StoreTestSupport {
    public static final String STORE_SERVICE = "com.htc.viveport.storeservice.StoreService";

    /** Makes the store service stand-in the one that the app's own package binds. */
    public static StoreService installStoreService() {
        StoreService service = Robolectric.buildService(StoreService.class).create().get();
        install(service.onBind(null));
        return service;
    }

    /** Makes the binder the store service that the app's own package binds. */
    public static void install(IBinder binder) {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context.getPackageName(), STORE_SERVICE), binder);
    }

    /** Installs an app with a label, a 512x384 icon and the given metadata, as the system would. */
    public static void installApp(String packageName, String label, android.os.Bundle metaData) {
        Context context = RuntimeEnvironment.getApplication();
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = packageName;
        info.versionName = "2.0";
        info.lastUpdateTime = 255;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.metaData = metaData;
        shadowOf(context.getPackageManager()).installPackage(info);
        android.graphics.Bitmap icon = android.graphics.Bitmap.createBitmap(512, 384, android.graphics.Bitmap.Config.ARGB_8888);
        icon.eraseColor(android.graphics.Color.BLUE);
        shadowOf(context.getPackageManager()).setApplicationIcon(packageName,
                new android.graphics.drawable.BitmapDrawable(context.getResources(), icon));
    }

    /** Starts the call, which hands its answer to the given consumer, and waits up to 20 s for it. */
    public static <T> T await(Consumer<Consumer<T>> call) throws InterruptedException {
        AtomicReference<T> answer = new AtomicReference<>();
        java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
        call.accept(value -> {
            answer.set(value);
            done.set(true);
        });
        for (int i = 0; i < 4000 && !done.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        if (!done.get()) throw new AssertionError("no answer");
        return answer.get();
    }
}
