/*
 * Checks that BatteryInfo's getters read the sticky ACTION_BATTERY_CHANGED broadcast. It also
 * checks that its listener passes level, charging and low flags to the bound callback only between
 * start and stop.
 */
package com.htc.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BatteryInfoTest {
    /**
     * The scale is fixed at 50, so the percentage is twice the level: 45 gives 90.
     */
    private static Intent battery(int level, int status, boolean low) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 50)
                .putExtra("status", status).putExtra("battery_low", low);
    }

    @Test
    public void gettersReadTheStickyStatusAndTheListenerForwardsChanges() {
        Context context = RuntimeEnvironment.getApplication();
        context.sendStickyBroadcast(battery(45, BatteryManager.BATTERY_STATUS_FULL, false));
        BatteryInfo info = new BatteryInfo();
        assertEquals(45f, info.getLevel(context), 0f);
        assertEquals(90f, info.getLevelPct(context), 0f);
        // FULL status is expected to count as charging.
        assertTrue(info.isCharging(context));
        assertFalse(info.isLow(context));

        List<String> seen = new ArrayList<>();
        info.bindCallback((level, charging, low) -> seen.add(level + "/" + charging + "/" + low));
        assertTrue(info.startListener(context));
        // A second start while listening returns false, as a second stop does at the end.
        assertFalse(info.startListener(context));
        // Idling the main looper delivers the sticky status to the new receiver before the next
        // broadcast is sent.
        shadowOf(Looper.getMainLooper()).idle();
        context.sendBroadcast(battery(4, BatteryManager.BATTERY_STATUS_DISCHARGING, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(info.stopListener(context));
        context.sendBroadcast(battery(3, BatteryManager.BATTERY_STATUS_DISCHARGING, true));
        shadowOf(Looper.getMainLooper()).idle();
        // The sticky status arrives on registration, then the change; nothing after stopping.
        assertEquals(List.of("45.0/true/false", "4.0/false/true"), seen);
        assertFalse(info.stopListener(context));
    }
}
