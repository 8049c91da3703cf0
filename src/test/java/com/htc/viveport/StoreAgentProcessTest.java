/*
 * Exercises StoreAgent's string-array protocol through the StoreAgentKt.call adapter. Each call
 * names a function class, a function and its parameters, and is answered with a status string
 * followed by a payload. The test installs one app whose metadata declares a 6DoF controller. It
 * then checks that calls reach the bound service, that callSync fails until a connection already
 * exists, and that AppFunction calls are answered locally from the installed app's metadata.
 * Prepare is called first and UnInit last.
 */
package com.htc.viveport;

import static com.htc.viveport.StoreTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.htc.viveport.storeservice.storelib.CarVrFunction;
import com.htc.viveport.storeservice.storelib.Result;
import com.htc.viveport.storeservice.storelib.Status;
import com.htc.viveport.storeservice.storelib.StoreAgent;
import com.htc.viveport.storeservice.storelib.adapter.StoreAgentKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class StoreAgentProcessTest {
    /**
     * Wraps StoreAgentKt.call so the test can wait for the message array; await idles the main
     * looper until the callback fires or 20 s pass.
     */
    private static String[] call(String functionClass, String function, String... parameters) throws InterruptedException {
        return await(cb -> StoreAgentKt.call(messages -> cb.accept(messages), functionClass, function, parameters));
    }

    @Test
    public void gameCallsReachTheServiceOrAreAnsweredLocally() throws Exception {
        StoreTestSupport.installStoreService();
        Bundle metaData = new Bundle();
        metaData.putString("com.htc.vr.content.NumDoFController", "6DoF");
        metaData.putString("com.htc.vr.content.NumController", "1, 2");
        StoreTestSupport.installApp("com.example.game", "Game", metaData);

        // On the main thread the connection can't come while callSync waits: it gives up.
        assertFalse(StoreAgent.INSTANCE.callSync(CarVrFunction.IsSignedIn, new String[0], null));
        assertArrayEquals(new String[] {"SUCCESS", ""}, call("Function", "Prepare"));
        String[] info = call("CarVrFunction", "GetServiceInfo");
        assertEquals("SUCCESS", info[0]);
        Result[] answer = new Result[1];
        // The earlier calls have already set up the connection, so callSync now returns true. It
        // also hands its Result to the callback before returning, which is why the one-slot array
        // can be read straight afterwards.
        assertTrue(StoreAgent.INSTANCE.callSync(CarVrFunction.IsSignedIn, new String[0], r -> {
            answer[0] = r;
            return Unit.INSTANCE;
        }));
        assertEquals(Status.NOT_SIGN_IN, answer[0].getStatus());
        assertEquals("NOT_SIGN_IN", call("CarVrFunction", "IsSignedIn")[0]);
        // Each app parameter is an id and a package name joined by '&', as in
        // app-1&com.example.game.
        assertEquals("NOT_SUPPORTED", call("CarVrFunction", "GetAppDetails", "app-1&com.example.game")[0]);
        assertArrayEquals(new String[] {"SUCCESS", "{\"state\":\"INSTALLED\",\"updatable\":false}"},
                call("CarVrFunction", "GetAppStatus", "app-1&com.example.game"));
        // The local functions: a controller app doesn't require hand tracking.
        assertArrayEquals(new String[] {"ERROR", "com.example.game"}, call("AppFunction", "IsHandTrackingRequired", "app-1&com.example.game"));
        assertArrayEquals(new String[] {"SUCCESS", "{\"controllerSupported\":true,\"handTrackingSupported\":false}"},
                call("AppFunction", "GetManifestInfo", "app-1&com.example.game"));
        // A package that is not installed gives ERROR. An empty package part after the '&' gives
        // the fixed message on the next line.
        assertEquals("ERROR", call("AppFunction", "GetManifestInfo", "app-1&com.example.missing")[0]);
        assertArrayEquals(new String[] {"ERROR", "Package name is null or empty."}, call("AppFunction", "GetManifestInfo", "app-1&"));
        assertArrayEquals(new String[] {"SUCCESS", ""}, call("Function", "UnInit"));
    }
}
