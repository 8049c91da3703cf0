/*
 * Drives FocusAudioManager against DeviceAudioManagerShadow, with an earpiece and a speaker as the
 * starting communication devices, and records each Unity callback as a string in events. The tests
 * cover VoIP mode and the switch-logic gate, headset and Bluetooth broadcasts, device and volume
 * queries, and how the communication route follows a wired headset as it is plugged and unplugged.
 * Broadcasts and listener calls reach the manager only when the main looper is idled, so each step
 * that sends one idles before its assertions.
 */
package com.htc.focusaudiomanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.AudioDeviceInfoBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceAudioManagerShadow.class)
public class FocusAudioManagerTest {
    private Activity activity;
    private AudioManager audio;
    private DeviceAudioManagerShadow shadowAudio;
    private FocusAudioManager manager;
    private final List<String> events = new ArrayList<>();

    /**
     * Builds an AudioDeviceInfo that carries only a type.
     */
    private static AudioDeviceInfo device(int type) {
        return AudioDeviceInfoBuilder.newBuilder().setType(type).build();
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Shadow.extract returns the DeviceAudioManagerShadow installed by @Config, whose volume,
        // voice maximum and parameter handling the assertions rely on.
        shadowAudio = Shadow.extract(audio);
        shadowAudio.setAvailableCommunicationDevices(new ArrayList<>(Arrays.asList(
                device(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE), device(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER))));
        manager = new FocusAudioManager(activity);
        manager.setUnityCallback(new UnityCallback() {
            public void OnHeadsetConnected(boolean hasPlugged) { events.add("headset:" + hasPlugged); }
            public void OnLog(String logMessage) { }
            public void OnAction(int actionType) { events.add("action:" + actionType); }
            public void OnCommunicationDeviceChanged(int deviceType) { events.add("device:" + deviceType); }
        });
    }

    /**
     * State 1 adds a wired headset as an output and communication device. Any other state resets
     * to no outputs with the earpiece and speaker. Then the ACTION_HEADSET_PLUG broadcast is
     * delivered with the state and microphone extras.
     */
    private void plugHeadset(int state, int microphone) {
        AudioDeviceInfo headset = device(AudioDeviceInfo.TYPE_WIRED_HEADSET);
        if (state == 1) {
            shadowAudio.addOutputDevice(headset, false);
            shadowAudio.addAvailableCommunicationDevice(headset, false);
        } else {
            shadowAudio.setOutputDevices(new ArrayList<>());
            shadowAudio.setAvailableCommunicationDevices(new ArrayList<>(Arrays.asList(
                    device(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE), device(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER))));
        }
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state).putExtra("microphone", microphone));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void voipModeRoutesToSpeakerAndIsGated() {
        manager.startVoipMode();
        assertTrue(manager.isVoipMode());
        assertEquals(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, manager.getCommunicationDevice());
        assertTrue(manager.isSpeakerphoneOn());

        // With only the earpiece and speaker available, turning the speaker off routes to the
        // earpiece.
        manager.setSpeakerphoneOn(false);
        assertEquals(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE, manager.getCommunicationDevice());
        manager.setCommunicationDevice(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER);
        assertEquals(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, manager.getCommunicationDevice());
        manager.clearCommunicationDevice();
        // The manager reports -1 once the route has been cleared.
        assertEquals(-1, manager.getCommunicationDevice());

        manager.SetForceVoIPParameter(true);
        // The shadow appends the ';' that the manager's "key=value" lacks, so the parameter can be
        // read back as "1".
        assertEquals("1", shadowAudio.getParameter("htc_vive_force_voip"));
        manager.stopVoipMode();
        assertEquals(AudioManager.MODE_NORMAL, manager.getMode());

        // With switch logic off, setMode and the force-VoIP parameter are expected to do nothing.
        // The mode stays normal and the parameter keeps the 1 it had earlier.
        manager.setSwitchAudioModeLogicActive(false);
        manager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        manager.SetForceVoIPParameter(false);
        assertEquals(AudioManager.MODE_NORMAL, manager.getMode());
        assertEquals("1", shadowAudio.getParameter("htc_vive_force_voip"));
    }

    @Test
    public void audioEventsReachTheGame() {
        manager.init();
        plugHeadset(1, 1);
        activity.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, BluetoothProfile.STATE_CONNECTING)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED));
        activity.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, BluetoothProfile.STATE_CONNECTED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTING));
        shadowAudio.callOnCommunicationDeviceChangedListeners(device(AudioDeviceInfo.TYPE_BLUETOOTH_SCO));
        shadowOf(Looper.getMainLooper()).idle();
        // The plug-in gives headset:true and then the wired action. CONNECTING to CONNECTED gives
        // Bluetooth on, and CONNECTED to DISCONNECTING gives off. The listener call reports the
        // new device's type.
        assertEquals(Arrays.asList("headset:true", "action:" + FocusAudioManager.ACTION_WIRED_HEADSET_PLUG_IN,
                "action:" + FocusAudioManager.ACTION_BLUETOOTH_HEADSET_ON, "action:" + FocusAudioManager.ACTION_BLUETOOTH_HEADSET_OFF,
                "device:" + AudioDeviceInfo.TYPE_BLUETOOTH_SCO), events);
    }

    @Test
    public void queriesReadTheDevicesAndMusicStream() {
        shadowAudio.setOutputDevices(Arrays.asList(device(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER), device(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP)));
        shadowAudio.setInputDevices(Arrays.asList(device(AudioDeviceInfo.TYPE_BLUETOOTH_SCO)));
        // The same devices give true after the two list calls, so the answer depends on those
        // calls having run.
        assertFalse(manager.isHeadsetOn()); // not initialized yet
        // Each type is printed as its constant name followed by ", ", including after the last
        // one.
        assertEquals("DEVICES_OUTPUTS:TYPE_BUILTIN_SPEAKER, TYPE_BLUETOOTH_A2DP, ", manager.listOutputDevices());
        assertEquals("DEVICES_INPUTS:TYPE_BLUETOOTH_SCO, ", manager.listInputDevices());
        assertTrue(manager.isHeadsetOn());
        assertTrue(manager.isBluetoothOutputDeviceConnected());
        assertTrue(manager.isBluetoothHeadsetConnected());
        assertFalse(manager.isBluetoothScoOn());

        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        // The shadow moves only the named stream, one step at a time, clamped to 0..max, so 7 goes
        // to 8 and then down twice to 6.
        manager.volumeUp();
        assertEquals(8, manager.getVolume());
        manager.volumeDown();
        manager.volumeDown();
        assertEquals(6, manager.getVolume());
        shadowAudio.setIsMusicActive(true);
        assertTrue(manager.isMusicActive());
    }

    @Test
    public void headsetComingAndGoingMovesTheRoute() {
        manager.init();
        plugHeadset(1, 1);
        assertEquals(AudioDeviceInfo.TYPE_WIRED_HEADSET, manager.getCommunicationDevice());
        // A headset with a microphone takes the route and leaves communication mode for normal
        // mode. Unplugging returns the route to the speaker in communication mode.
        assertEquals(AudioManager.MODE_NORMAL, manager.getMode());
        assertTrue(manager.IsHeadsetHasMic());

        plugHeadset(0, 0);
        assertEquals(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, manager.getCommunicationDevice());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, manager.getMode());
        assertFalse(manager.IsHeadsetHasMic());

        // Without a mic, the headset takes the route but the call stays in communication mode.
        plugHeadset(1, 0);
        assertEquals(AudioDeviceInfo.TYPE_WIRED_HEADSET, manager.getCommunicationDevice());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, manager.getMode());
        // The plug without a microphone reports headset:true but sends no action. Action 1 follows
        // the first plug-in and action 2 follows the unplug.
        assertEquals(Arrays.asList("headset:true", "action:1", "headset:false", "action:2", "headset:true"), events);
    }

    @Test
    public void speakerOffPrefersBluetoothOverWiredAndEarpiece() {
        shadowAudio.setAvailableCommunicationDevices(new ArrayList<>(Arrays.asList(device(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE),
                device(AudioDeviceInfo.TYPE_WIRED_HEADSET), device(AudioDeviceInfo.TYPE_BLUETOOTH_SCO))));
        // With earpiece, wired headset and SCO available, turning the speaker off picks Bluetooth
        // SCO, which also makes isBluetoothScoOn true.
        manager.setSpeakerphoneOn(false);
        assertEquals(AudioDeviceInfo.TYPE_BLUETOOTH_SCO, manager.getCommunicationDevice());
        assertTrue(manager.isBluetoothScoOn());
    }
}
