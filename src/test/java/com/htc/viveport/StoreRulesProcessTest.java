/*
 * Installs a scripted IStoreService binder as the store service to test two agent rules. The first
 * rule is that isSignedIn is true only for a SUCCESS status. The second is that a SignOut that
 * doesn't answer is ended by a watchdog. The binder answers call synchronously, throws for
 * GetUserProfile and blocks SignOut on a latch; callAsync and registerEventReceiver do nothing.
 * Robolectric's clock is advanced by hand, so the watchdog fires at a chosen moment.
 */
package com.htc.viveport;

import static com.htc.viveport.StoreTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.htc.viveport.storeservice.storelib.IStoreEventReceiver;
import com.htc.viveport.storeservice.storelib.IStoreService;
import com.htc.viveport.storeservice.storelib.IStoreServiceCallback;
import com.htc.viveport.storeservice.storelib.StoreAgency;
import com.htc.viveport.storeservice.storelib.adapter.StoreAgentKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class StoreRulesProcessTest {
    /** A store service whose IsSignedIn answers the given status, and whose SignOut hangs until released. */
    private static class ScriptedStore extends IStoreService.Stub {
        /**
         * The status that IsSignedIn returns. It is volatile because the test writes it, while the
         * blocking SignOut shows that calls run on another thread.
         */
        volatile String signedInStatus = "SUCCESS";
        /**
         * Holds SignOut until the test counts it down. The 20-second bound on await keeps a
         * missing release from hanging the test forever.
         */
        final CountDownLatch release = new CountDownLatch(1);

        @Override
        public String[] call(String functionClassName, String functionName, String[] parameters) {
            if (functionName.equals("GetUserProfile")) {
                throw new IllegalStateException("store gone");
            }
            if (functionName.equals("SignOut")) {
                try {
                    release.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                return new String[] {"SUCCESS", "signed out late"};
            }
            return new String[] {functionName.equals("IsSignedIn") ? signedInStatus : "SUCCESS", ""};
        }

        @Override
        public void callAsync(IStoreServiceCallback callback, String functionClassName, String functionName, String[] parameters) {
        }

        @Override
        public void registerEventReceiver(IStoreEventReceiver receiver) {
        }
    }

    @Test
    public void onlySuccessIsSignedInAndTheWatchdogEndsAHungCall() throws Exception {
        ScriptedStore store = new ScriptedStore();
        StoreTestSupport.install(store);
        // Each status is tried in turn: only SUCCESS maps to true, and every other status,
        // including an unknown name, maps to false.
        for (String status : new String[] {"SUCCESS", "NOT_SIGN_IN", "ERROR", "ACCOUNT_ERROR", "UNKNOWN"}) {
            store.signedInStatus = status;
            boolean signedIn = await(cb -> StoreAgency.INSTANCE.isSignedIn(b -> { cb.accept(b); return Unit.INSTANCE; }));
            assertEquals(status, status.equals("SUCCESS"), signedIn);
        }

        // A call that fails in the service is answered with ERROR at once.
        assertArrayEquals(new String[] {"ERROR", "java.lang.IllegalStateException: store gone"},
                await(cb -> StoreAgentKt.call(messages -> cb.accept(messages), "CarVrFunction", "GetUserProfile")));

        // SignOut has a two-second watchdog: the game hears ERROR once it runs out, and the late
        // answer is dropped.
        List<String> heard = new ArrayList<>();
        // The call returns at once; its answer arrives later through the callback into heard.
        StoreAgentKt.call(messages -> heard.add(messages[0] + ":" + messages[1]), "CarVrFunction", "SignOut");
        // 1900 ms on the clock is short of the two-second watchdog, so after a real 200 ms sleep
        // nothing has been heard yet.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1900));
        Thread.sleep(200);
        assertTrue(heard.isEmpty());
        // Another 200 ms brings the clock to 2100 ms, past 2000, so the watchdog answers ERROR.
        // The loop waits up to 200 x 10 ms of real time for that answer.
        ShadowSystemClock.advanceBy(Duration.ofMillis(200));
        for (int i = 0; i < 200 && heard.isEmpty(); i++) Thread.sleep(10);
        assertEquals(List.of("ERROR:SignOut: timeout by watchdog:2"), heard);
        // Releasing SignOut lets its late SUCCESS answer come back. heard still holds one entry,
        // which shows that answer is dropped.
        store.release.countDown();
        Thread.sleep(300);
        assertEquals(1, heard.size());
    }
}
