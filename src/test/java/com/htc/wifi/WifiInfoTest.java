/*
 * Tests WifiInfo under Robolectric against a faked Wi-Fi stack. setUp turns Wi-Fi on, gives the
 * WifiManager a connection to SSID "Lab" at -50 dBm, and makes a connected Wi-Fi NetworkInfo the
 * active one. The first test reads the getters once the active network has validated internet
 * capabilities. The second test binds a callback and starts the listener. It then drives the
 * single registered NetworkCallback and two broadcasts, and checks the exact ordered list of
 * events that reach the callback.
 */
package com.htc.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiInfoTest {
    private Context context;
    private ConnectivityManager connectivity;
    /**
     * Event log filled by the anonymous WifiInfoCallback; its order is what the listener test
     * asserts on.
     */
    private final List<String> seen = new ArrayList<>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        android.net.wifi.WifiInfo connection = ShadowWifiInfo.newInstance();
        shadowOf(connection).setSSID("Lab");
        shadowOf(connection).setRssi(-50);
        shadowOf(wifi).setConnectionInfo(connection);
        connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Builds capabilities that hold only the given flags, so INTERNET alone stands for an
     * unvalidated network and INTERNET plus VALIDATED for a working one.
     */
    private static NetworkCapabilities capabilities(int... caps) {
        NetworkCapabilities nc = ShadowNetworkCapabilities.newInstance();
        for (int cap : caps) shadowOf(nc).addCapability(cap);
        return nc;
    }

    @Test
    public void gettersReadTheConnection() {
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(),
                capabilities(NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED));
        WifiInfo info = new WifiInfo();
        assertTrue(info.isEnable(context));
        assertEquals("\"Lab\"", info.getSSID(context));
        // getRSSI gives a 5-step signal level rather than dBm, so -50 dBm is compared through
        // calculateSignalLevel(-50, 5).
        assertEquals(WifiManager.calculateSignalLevel(-50, 5), info.getRSSI(context));
        assertTrue(info.isSSIDConnected(context));
        assertTrue(info.isInternetConnected(context));
        // With a validated network no captive-portal login is expected.
        assertFalse(info.isAuthNeeded(context));
    }

    @Test
    public void listenerReportsEachInternetTransitionOnce() {
        WifiInfo info = new WifiInfo();
        info.bindCallback(new WifiInfoCallback() {
            public void onSSIDConnected(String ssid) { seen.add("ssid:" + ssid); }
            public void onSSIDDisconnected() { seen.add("ssid-lost"); }
            public void onInternetConnected(String ssid) { seen.add("internet:" + ssid); }
            public void onInternetDisconnected() { seen.add("internet-lost"); }
            public void onEnableChanged(boolean enable) { seen.add("enabled:" + enable); }
            public void onRSSIChanged(int value) { seen.add("rssi:" + value); }
        });
        assertTrue(info.startListener(context));
        ShadowConnectivityManager shadow = shadowOf(connectivity);
        // Takes the first registered network callback; this throws if startListener registered
        // none.
        ConnectivityManager.NetworkCallback callback = shadow.getNetworkCallbacks().iterator().next();
        callback.onAvailable(connectivity.getActiveNetwork());
        NetworkCapabilities validated = capabilities(NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        callback.onCapabilitiesChanged(connectivity.getActiveNetwork(), validated);
        // A repeated validated state must add no second "internet" entry.
        callback.onCapabilitiesChanged(connectivity.getActiveNetwork(), validated);
        // INTERNET without VALIDATED counts as losing the internet, giving "internet-lost".
        callback.onCapabilitiesChanged(connectivity.getActiveNetwork(), capabilities(NetworkCapabilities.NET_CAPABILITY_INTERNET));
        callback.onCapabilitiesChanged(connectivity.getActiveNetwork(), validated);
        // Losing the network yields "ssid-lost" only, with no separate "internet-lost"; the second
        // onLost adds nothing.
        callback.onLost(connectivity.getActiveNetwork());
        callback.onLost(connectivity.getActiveNetwork());
        context.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        // The RSSI broadcast carries no new value, so the reported level must match the -50 dBm of
        // the current connection.
        context.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        // Robolectric delivers the two broadcasts only when the main looper runs; without this the
        // "enabled" and "rssi" entries would be missing.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("ssid:\"Lab\"", "internet:\"Lab\"", "internet-lost", "internet:\"Lab\"", "ssid-lost",
                "enabled:false", "rssi:" + WifiManager.calculateSignalLevel(-50, 5)), seen);
        // stopListener is true only while a listener is registered, so a second stop gives false.
        assertTrue(info.stopListener(context));
        assertFalse(info.stopListener(context));
    }
}
