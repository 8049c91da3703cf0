/*
 * Follows the path of events that StoreService pushes once the agent has bound it. Each pushed
 * event reaches the game's raw receiver as a string array. Known events are also decoded for the
 * typed StoreEventReceiver listeners. The seen list records the order across both paths, and
 * clearing the game receiver later leaves the typed listener working.
 */
package com.htc.viveport;

import static com.htc.viveport.StoreTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.htc.viveport.storeservice.StoreService;
import com.htc.viveport.storeservice.storelib.StoreEventReceiver;
import com.htc.viveport.storeservice.storelib.adapter.StoreAgentKt;
import com.htc.viveport.storeservice.storelib.data.AppStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class StoreEventsProcessTest {
    @Test
    public void pushedEventsReachTheGameAndTheListeners() throws Exception {
        StoreService service = StoreTestSupport.installStoreService();
        List<String> seen = new ArrayList<>();
        StoreAgentKt.setStoreEventReceiver(messages -> seen.add("game:" + Arrays.toString(messages)));
        StoreEventReceiver.INSTANCE.setOnAppStatusChange((id, status) -> {
            seen.add("status:" + id.getPackageName() + "=" + status.getState());
            return Unit.INSTANCE;
        });
        StoreEventReceiver.INSTANCE.setOnAccountChange(account -> {
            seen.add("account:" + account);
            return Unit.INSTANCE;
        });
        // Binding the service registers the receiver.
        await(cb -> StoreAgentKt.call(cb::accept, "CarVrFunction", "GetServiceInfo"));

        // AppStatusChange gives the game the three raw strings, then gives the status listener a
        // decoded package and state. AccountChange likewise reaches both, while the unknown
        // Unheard event reaches only the game.
        service.pushEvent("AppStatusChange", "app-1&com.example.game", "{\"state\":\"DOWNLOADING\",\"updatable\":false,\"dlBytes\":{\"now\":1,\"total\":2}}");
        service.pushEvent("AccountChange", "account-7");
        service.pushEvent("Unheard", "x");
        // Delivery goes through the main looper, so seen stays empty until the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("game:[AppStatusChange, app-1&com.example.game, {\"state\":\"DOWNLOADING\",\"updatable\":false,\"dlBytes\":{\"now\":1,\"total\":2}}]",
                "status:com.example.game=" + AppStatus.State.DOWNLOADING, "game:[AccountChange, account-7]", "account:account-7",
                "game:[Unheard, x]"), seen);

        StoreAgentKt.setStoreEventReceiver(null);
        service.pushEvent("AccountChange", "account-8");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("account:account-8", seen.get(seen.size() - 1));
        // Six entries: the five from the first round plus the account listener's alone, because
        // the game receiver had been cleared.
        assertEquals(6, seen.size());
    }
}
