package com.htc.magnet.android.console;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.obnebex.business.stubs.LocalControlHost;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Installs LocalControlHost as the system would install a host app, and calls the client from a
 * worker thread while the main looper delivers the service connection.
 */
public class HostInstaller {
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    /** The host data that the tests and the example share. */
    public static JSONObject sampleData() throws Exception {
        try (InputStream in = HostInstaller.class.getResourceAsStream("/local-control-host.json")) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Installs a host app of the given package that serves the channel of the client name. */
    public static LocalControlHost install(String packageName, String clientName, JSONObject data, int pageLimit) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String action = String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(clientName.getBytes())));
        ComponentName component = new ComponentName(packageName, LocalControlHost.class.getName());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
        shadowOf(context.getPackageManager()).addServiceIfNotPresent(component);
        shadowOf(context.getPackageManager()).addIntentFilterForService(component, new IntentFilter(action));
        LocalControlHost host = Robolectric.buildService(LocalControlHost.class).create().get();
        host.setData(data, pageLimit);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(component, host.onBind(null));
        return host;
    }

    /** Runs the call on a worker thread, as the client requires, idling the main looper meanwhile. */
    public static <T> T call(Callable<T> call) throws Exception {
        Future<T> future = WORKER.submit(call);
        while (!future.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return future.get();
    }
}
