/*
 * Checks that UnityProxy tracks MainActivity as the current activity once it is set up, and
 * forwards messages to UnityPlayer. What was sent shows in UnityPlayer's log under its TAG.
 */
package com.htc.viveport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.htc.unityactivity.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnityProxyProcessTest {
    @Test
    public void messagesGoToUnitySendMessage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertSame(activity, UnityProxy.INSTANCE.getCurrentActivity());
        UnityProxy.INSTANCE.sendMessage("StoreManager", "OnStoreEvent", "[\"SUCCESS\"]");
        // A blank object name or a null method is dropped, so only the first message is logged, in
        // the form Object.Method: payload.
        UnityProxy.INSTANCE.sendMessage(" ", "OnStoreEvent", "dropped");
        UnityProxy.INSTANCE.sendMessage("StoreManager", null, "dropped");
        assertEquals(1, ShadowLog.getLogsForTag(UnityPlayer.TAG).size());
        assertEquals("StoreManager.OnStoreEvent: [\"SUCCESS\"]", ShadowLog.getLogsForTag(UnityPlayer.TAG).get(0).msg);
    }
}
