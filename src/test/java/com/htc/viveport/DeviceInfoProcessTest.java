/*
 * Checks how the store reads device facts. These are the application context asked for from two
 * threads, Wave server versions from a package's metadata, HMD and controller degrees of freedom
 * through the Wave data provider, controller and hand-tracking support from app manifests, and
 * typed system properties. AuthProvider stands in for that provider, so plugin values are found by
 * way of its Auth table. installApp registers packages with the given metadata, and the hands
 * package is registered again with a required feature.
 */
package com.htc.viveport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoProcessTest {
    /** The Wave runtime's data provider, over SQLite as on a device. */
    public static class AuthProvider extends ContentProvider {
        /**
         * SQLiteDatabase.create(null) opens an in-memory database, so each provider created starts
         * from the three rows below and keeps nothing on disk.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE Auth (key TEXT, val TEXT)");
            // auth_hmd and auth_controller both point at com.example.plugin, whose metadata holds
            // the values the test expects; the third row is a non-matching key.
            db.execSQL("INSERT INTO Auth VALUES ('auth_hmd', 'com.example.plugin/hmd'), ('auth_controller', 'com.example.plugin/ctl'), ('other', 'x/y')");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Projection, selection and sort order go straight to SQLite, so the caller's
            // selection decides which Auth rows come back, and the URI is ignored.
            return db.query("Auth", projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void waveServerManifestsAndSystemPropertiesAreRead() throws Exception {
        // A worker and the main thread both ask for the context first: neither waits on the other.
        Context[] fromWorker = new Context[1];
        Thread worker = new Thread(() -> fromWorker[0] = UtilKt.getApplicationContext());
        worker.start();
        // The sleep lets the worker start its request first. idle() then runs anything queued on
        // the main looper before join waits up to 10 s.
        Thread.sleep(200);
        assertNotNull(UtilKt.getApplicationContext());
        shadowOf(Looper.getMainLooper()).idle();
        worker.join(10000);
        assertNotNull(fromWorker[0]);

        Bundle server = new Bundle();
        server.putInt("maxWaveServerVersion", 9);
        server.putInt("minWaveServerVersion", 3);
        // The server package declares a maximum of 9 and a minimum of 3, and the runtime version
        // reported equals the maximum.
        StoreTestSupport.installApp("com.htc.vr.core.server", "Wave", server);
        Bundle controllers = new Bundle();
        controllers.putString("com.htc.vr.content.NumDoFController", "3,6DoF");
        controllers.putInt("com.htc.vr.content.NumController", 2);
        // NumDoFController in the content namespace marks this app as supporting controllers; the
        // hands app gets no metadata.
        StoreTestSupport.installApp("com.example.controllers", "Controllers", controllers);
        StoreTestSupport.installApp("com.example.hands", "Hands", null);
        FeatureInfo hands = new FeatureInfo();
        hands.name = "wave.feature.handtracking";
        hands.flags = FeatureInfo.FLAG_REQUIRED;
        PackageInfo handsInfo = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo("com.example.hands", 0);
        // The hands package info is fetched, given wave.feature.handtracking with FLAG_REQUIRED,
        // and installed again so the manifest checks see a required feature.
        handsInfo.reqFeatures = new FeatureInfo[] {hands};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(handsInfo);

        assertEquals("2.0", WaveUtil.INSTANCE.getVersionName());
        assertEquals(9, WaveUtil.INSTANCE.getMaxServerVersion());
        assertEquals(3, WaveUtil.INSTANCE.getMinServerVersion());
        assertEquals(9, WaveUtil.INSTANCE.getWaveRuntimeVersion());
        Bundle plugin = new Bundle();
        plugin.putString("com.htc.vr.device.NumDoFHmd", "6DoF");
        plugin.putString("com.htc.vr.device.NumDoFController", "3,6DoF");
        plugin.putString("com.htc.vr.device.NumController", "2");
        StoreTestSupport.installApp("com.example.plugin", "Plugin", plugin);
        // The provider is registered under the authority vr_data2. Once it is, the HMD and
        // controller values match the plugin's metadata read as strings, including NumController
        // given as the text 2.
        Robolectric.setupContentProvider(AuthProvider.class, "vr_data2");
        assertEquals("6DoF", WaveUtil.INSTANCE.getHmdDof());
        assertEquals("3,6DoF", WaveUtil.INSTANCE.getControllerDof());
        assertEquals("2", WaveUtil.INSTANCE.getControllerNum());

        assertTrue(UtilKt.isControllerSupported("com.example.controllers"));
        assertFalse(UtilKt.isHandTrackingRequired("com.example.controllers"));
        assertFalse(UtilKt.isControllerSupported("com.example.hands"));
        assertTrue(UtilKt.isHandTrackingSupported("com.example.hands"));
        assertTrue(UtilKt.isHandTrackingRequired("com.example.hands"));
        assertFalse(UtilKt.isHandTrackingRequired("com.example.missing"));
        // For the hands app the pair is false and true, in line with the controller and
        // hand-tracking answers just above.
        assertEquals(new com.htc.viveport.storeservice.storelib.data.ManifestInfo(false, true), UtilKt.getManifestInfo("com.example.hands"));
        assertFalse(UtilKt.getLocalStage());

        // Overrides supply the property strings and the typed getters parse them; an unset key
        // reads as 0 from getInt.
        ShadowSystemProperties.override("persist.vr.name", "focus");
        ShadowSystemProperties.override("persist.vr.count", "42");
        ShadowSystemProperties.override("persist.vr.on", "true");
        assertEquals("focus", SystemProperties.INSTANCE.getString("persist.vr.name"));
        assertEquals(42, SystemProperties.INSTANCE.getInt("persist.vr.count"));
        assertTrue(SystemProperties.INSTANCE.getBoolean("persist.vr.on"));
        assertEquals(0, SystemProperties.INSTANCE.getInt("persist.vr.none"));
    }
}
