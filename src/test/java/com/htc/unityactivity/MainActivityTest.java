/*
 * Starts MainActivity under Robolectric, with DeviceAudioManagerShadow standing in for the audio
 * service, and checks how the activity handles keys. While hooked, volume keys step the music
 * stream and are consumed, other keys are passed on, and the back key does not finish the
 * activity. In communication mode, the voice-call stream moves along with music. press sends one
 * key-down straight to onKeyDown and returns whether the activity consumed it. The launcher test
 * also checks that the launch intent resolves to MainActivity and that Unity's current activity is
 * this one.
 */
package com.htc.unityactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.view.KeyEvent;

import org.robolectric.RuntimeEnvironment;

import com.htc.focusaudiomanager.DeviceAudioManagerShadow;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceAudioManagerShadow.class)
public class MainActivityTest {
    private MainActivity activity;
    private AudioManager audio;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so it is resumed before any
        // key is sent.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }

    private boolean press(int keyCode) {
        return activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void launcherStartsMainActivityAsUnitysCurrentActivity() {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent of the app package must resolve to MainActivity as its first match.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage("com.obnebex.business");
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(launch, 0);
        assertEquals(MainActivity.class.getName(), found.get(0).activityInfo.name);
        assertSame(activity, UnityPlayer.currentActivity);
    }

    @Test
    public void volumeKeysAreHookedAndBackIsIgnored() {
        // Volume hooking is on from the start: a hooked volume-up returns true and raises music
        // from 5 to 6.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        assertTrue(activity.IsVolumeHooked());
        assertTrue(press(KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Turning off the voice-key hook and turning on its log still leaves volume-down handled,
        // and music drops back to 5. A letter key is not consumed.
        activity.HookVolumeVoiceKey(false);
        activity.SetHookVolumeVoiceLogActive(true);
        assertTrue(press(KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertFalse(press(KeyEvent.KEYCODE_A));

        // With the volume hook off, volume-up no longer changes the stream, which stays at 5.
        activity.HookVolumeKey(false);
        assertFalse(activity.IsVolumeHooked());
        press(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Back is swallowed, and the activity is not finishing afterwards.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void communicationModeScalesMusicOntoVoice() {
        // In communication mode the voice stream follows music: at music 6 the voice reads 2.
        audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        press(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));

        // Music at 0 still leaves the voice at 1.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        press(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));

        // At the top, volume up keeps music at its maximum and voice at its maximum.
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        press(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(DeviceAudioManagerShadow.VOICE_MAX, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
    }

    @Test
    public void outsideCommunicationModeVoiceIsLeftAlone() {
        // In normal mode only music moves, from 15 to 14, and the voice value of 3 set beforehand
        // is untouched.
        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 3, 0);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 15, 0);
        press(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(14, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
    }
}
