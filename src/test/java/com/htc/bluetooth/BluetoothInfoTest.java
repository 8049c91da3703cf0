/*
 * Checks that BluetoothInfo reports the adapter's enabled state and the names of bonded devices
 * that are connected. It also checks that its listener turns ACL connect and disconnect broadcasts
 * and adapter state broadcasts into callback calls on the bound BluetoothInfoCallback.
 */
package com.htc.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class BluetoothInfoTest {
    /**
     * Creates a shadow device with a name and a connection flag, which the connected-name queries
     * read.
     */
    private static BluetoothDevice device(String address, String name, boolean connected) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        shadowOf(device).setConnected(connected);
        return device;
    }

    @Test
    public void connectedBondedDevicesAndEventsAreReported() {
        Context context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        Set<BluetoothDevice> bonded = new LinkedHashSet<>();
        bonded.add(device("00:11:22:33:44:01", "Pad", false));
        bonded.add(device("00:11:22:33:44:02", "Headset", true));
        bonded.add(device("00:11:22:33:44:03", "Watch", true));
        shadowOf(adapter).setBondedDevices(bonded);

        BluetoothInfo info = new BluetoothInfo();
        assertTrue(info.isEnable(context));
        // The single-name getters give the first connected bonded device in set order. Pad is
        // bonded first but is not connected, so the answer is Headset.
        assertEquals("Headset", info.getConnectedName(context));
        assertEquals("Headset", info.getConnectedDeviceName(context));
        assertArrayEquals(new String[] {"Headset", "Watch"}, info.getConnectedNames(context));
        assertArrayEquals(new String[] {"Headset", "Watch"}, info.getConnectedDeviceNames(context));

        List<String> seen = new ArrayList<>();
        info.bindCallback(new BluetoothInfoCallback() {
            public void onEnableChanged(boolean isEnable) { seen.add("enabled:" + isEnable); }
            public void onDeviceConnected(String name) { seen.add("+" + name); }
            public void onDeviceDisconnected(String name) { seen.add("-" + name); }
        });
        info.startListener(context);
        // The LinkedHashSet keeps insertion order, so its first element is Pad.
        BluetoothDevice pad = bonded.iterator().next();
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, pad));
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, pad));
        // This connect broadcast carries no EXTRA_DEVICE, and the final list shows it is expected
        // to produce no callback.
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
        shadowOf(adapter).setEnabled(false);
        // The adapter is disabled before this broadcast is delivered, so the callback is expected
        // to report false.
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        // Broadcasts reach the receivers only when the main looper is idled, so all four are
        // delivered here, before stopListener.
        shadowOf(Looper.getMainLooper()).idle();
        info.stopListener(context);
        assertEquals(List.of("+Pad", "-Pad", "enabled:false"), seen);
    }
}
