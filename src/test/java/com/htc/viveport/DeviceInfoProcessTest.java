package com.htc.viveport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoProcessTest {
    @Test
    public void waveServerManifestsAndSystemPropertiesAreRead() throws Exception {
        Bundle server = new Bundle();
        server.putInt("maxWaveServerVersion", 9);
        server.putInt("minWaveServerVersion", 3);
        StoreTestSupport.installApp("com.htc.vr.core.server", "Wave", server);
        Bundle controllers = new Bundle();
        controllers.putString("com.htc.vr.content.NumDoFController", "3,6DoF");
        controllers.putInt("com.htc.vr.content.NumController", 2);
        StoreTestSupport.installApp("com.example.controllers", "Controllers", controllers);
        StoreTestSupport.installApp("com.example.hands", "Hands", null);
        FeatureInfo hands = new FeatureInfo();
        hands.name = "wave.feature.handtracking";
        hands.flags = FeatureInfo.FLAG_REQUIRED;
        PackageInfo handsInfo = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo("com.example.hands", 0);
        handsInfo.reqFeatures = new FeatureInfo[] {hands};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(handsInfo);

        assertEquals("2.0", WaveUtil.INSTANCE.getVersionName());
        assertEquals(9, WaveUtil.INSTANCE.getMaxServerVersion());
        assertEquals(3, WaveUtil.INSTANCE.getMinServerVersion());
        assertEquals(9, WaveUtil.INSTANCE.getWaveRuntimeVersion());
        // Without the Wave runtime's data provider, the defaults stand.
        assertEquals("3DoF", WaveUtil.INSTANCE.getHmdDof());
        assertEquals("1", WaveUtil.INSTANCE.getControllerNum());

        assertTrue(UtilKt.isControllerSupported("com.example.controllers"));
        assertFalse(UtilKt.isHandTrackingRequired("com.example.controllers"));
        assertFalse(UtilKt.isControllerSupported("com.example.hands"));
        assertTrue(UtilKt.isHandTrackingSupported("com.example.hands"));
        assertTrue(UtilKt.isHandTrackingRequired("com.example.hands"));
        assertFalse(UtilKt.isHandTrackingRequired("com.example.missing"));
        assertEquals(new com.htc.viveport.storeservice.storelib.data.ManifestInfo(false, true), UtilKt.getManifestInfo("com.example.hands"));
        assertFalse(UtilKt.getLocalStage());

        ShadowSystemProperties.override("persist.vr.name", "focus");
        ShadowSystemProperties.override("persist.vr.count", "42");
        ShadowSystemProperties.override("persist.vr.on", "true");
        assertEquals("focus", SystemProperties.INSTANCE.getString("persist.vr.name"));
        assertEquals(42, SystemProperties.INSTANCE.getInt("persist.vr.count"));
        assertTrue(SystemProperties.INSTANCE.getBoolean("persist.vr.on"));
        assertEquals(0, SystemProperties.INSTANCE.getInt("persist.vr.none"));
    }
}
