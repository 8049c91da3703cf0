// Stand-in for Unity's com.unity3d.player.UnityPlayer, which the Unity engine supplies at run time.
// It holds the current activity and logs each UnitySendMessage under the tag "Unity", where the
// example and the tests read it, in place of handing it to the game's scripts.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "Unity";

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + "." + method + ": " + message);
    }
}
