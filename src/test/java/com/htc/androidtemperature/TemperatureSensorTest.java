/*
 * Checks under Robolectric where TemperatureSensor gets a temperature. It reads an ambient
 * temperature sensor when one is registered. Otherwise it reads the first thermal zone file, or it
 * logs the failure under Unity's tag and returns 0.
 */
package com.htc.androidtemperature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class TemperatureSensorTest {
    @Test
    public void ambientSensorGivesItsLatestReading() {
        Context context = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor ambient = ShadowSensor.newInstance(Sensor.TYPE_AMBIENT_TEMPERATURE);
        shadowOf(sensors).addSensor(ambient);
        TemperatureSensor sensor = new TemperatureSensor();
        sensor.Init(context);
        // Before any sensor event the reading is 0, so a value appears only once the listener
        // registered by Init has been called.
        assertEquals(0f, sensor.GetTemperature(), 0f);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(ambient, new float[] {31.5f}).build());
        assertEquals(31.5f, sensor.GetTemperature(), 0f);
    }

    @Test
    public void withoutSensorTheThermalZoneIsReadOrTheFailureSentToUnity() throws Exception {
        TemperatureSensor sensor = new TemperatureSensor();
        sensor.Init(RuntimeEnvironment.getApplication());
        File zone = new File("/sys/class/thermal/thermal_zone0/temp");
        float result = sensor.GetTemperature();
        // The path is read from the real file system, so which branch runs depends on the host
        // machine.
        if (zone.canRead()) {
            String line = Files.readAllLines(zone.toPath()).get(0);
            // The zone file holds millidegrees, so "45123" gives 45 after the last three
            // characters are dropped. The 1-degree tolerance allows for the file changing between
            // the two reads.
            assertEquals(Float.parseFloat(line.substring(0, line.length() - 3)), result, 1f);
        } else {
            assertEquals(0f, result, 0f);
            assertTrue(ShadowLog.getLogsForTag(UnityPlayer.TAG).get(0).msg
                    .startsWith("VRMeetingDebugManager.LogFromAndroid: from File: "));
        }
    }
}
