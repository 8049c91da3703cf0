/*
 * Wraps Android's AudioManager to route voice audio between the loudspeaker, wired or USB headsets
 * and Bluetooth devices, and reports headset and Bluetooth events to a callback object. Most
 * public methods call init() lazily when audioManager is null. init fetches the service,
 * re-registers a broadcast receiver and, on API 31 and later, a communication-device listener.
 * startVoipMode and the receiver both decide routing through setSpeakerphoneOn and setMode, and
 * both of those stop early when isAllowControlAudioMode is false. On API 31 and later, speaker
 * routing goes through setCommunicationDevice; older releases use the legacy speakerphone flag.
 * The receiver writes headsetHasMic and startVoipMode reads it.
 */
package com.htc.focusaudiomanager;

import android.app.Activity;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import java.util.List;
import java.util.concurrent.Executor;

/**
 * One instance holds one AudioManager, one receiver and one listener. Both the receiver
 * (registered without a Handler) and the listener (given the main executor) deliver on the main
 * thread.
 */
public class FocusAudioManager {
    public static String version(){
        return "0.3.10";
    }

    /**
     * Event codes passed to OnAction of the registered callback. The receiver sends PLUG_OUT when
     * a wired headset is removed, PLUG_IN only when the plugged headset reports a microphone, and
     * the Bluetooth codes on headset-profile connection transitions. No code in this class sends
     * ACTION_NONE.
     */
    public static final int ACTION_NONE = 0;
    public static final int ACTION_WIRED_HEADSET_PLUG_IN = 1;
    public static final int ACTION_WIRED_HEADSET_PLUG_OUT = 2;
    public static final int ACTION_BLUETOOTH_HEADSET_ON = 3;
    public static final int ACTION_BLUETOOTH_HEADSET_OFF = 4;

    /**
     * Null means no receiver is registered, which lets stopIntentReceiver be called any number of
     * times.
     */
    private FocusIntentReceiver focusIntentReceiver;
    private AudioManager audioManager;
    /**
     * Must be an Activity, because receiver registration casts it; any other Context type throws
     * ClassCastException the first time init runs.
     */
    private Context currentContext;
    private String tag = "FocusAudioManager(Android)";
    private UnityCallback myUnityCallback;
    /**
     * Kept so a repeated init can remove the old listener before adding a new one.
     */
    private AudioManager.OnCommunicationDeviceChangedListener communicationDeviceListener;

    private int originalAudioMode = AudioManager.MODE_INVALID;
    /**
     * Written only by the wired-headset branch of the receiver and read by startVoipMode. It
     * starts false, so before any plug event a connected headset is treated as having no
     * microphone.
     */
    private boolean headsetHasMic = false;
    /**
     * When false, setMode, setSpeakerphoneOn and SetForceVoIPParameter return without acting.
     * Receiver events and callbacks still arrive, but the routing changes they request are
     * dropped.
     */
    private boolean isAllowControlAudioMode = true;
    // Preferred communication devices, highest priority first, used when the speaker is turned off.
    private int[] communicationDevicePriorityWhenSpeakerOff = {
            AudioDeviceInfo.TYPE_BLE_HEADSET, 
            AudioDeviceInfo.TYPE_BLE_SPEAKER,
            AudioDeviceInfo.TYPE_BLUETOOTH_SCO, 
            AudioDeviceInfo.TYPE_BLUETOOTH_A2DP, 
            AudioDeviceInfo.TYPE_USB_HEADSET, 
            AudioDeviceInfo.TYPE_USB_DEVICE, 
            AudioDeviceInfo.TYPE_WIRED_HEADPHONES, 
            AudioDeviceInfo.TYPE_WIRED_HEADSET, 
            AudioDeviceInfo.TYPE_BUILTIN_EARPIECE
    };

    /**
     * Only stores the context; the audio service, receiver and listener are set up later by init,
     * on first use.
     */
    public FocusAudioManager(Context unityContext) {
        currentContext = unityContext;
    }

    /**
     * Decision table: headset with microphone gives speaker off and MODE_NORMAL; headset without
     * microphone gives speaker off and MODE_IN_COMMUNICATION; no headset gives speaker on and
     * MODE_IN_COMMUNICATION. The route is set before the mode in every branch.
     */
    public void startVoipMode() {
        Log.v(tag, "[startVoipMode] Start voip mode.");
        if (audioManager == null) {
            init();
        }

        // Checked again because init leaves audioManager null when the service lookup fails.
        if (audioManager == null) {
            Log.v(tag, "[startVoipMode] Failed to start voip mode.");
            return;
        }

        // isHeadsetOn does not call init itself, so it must run after the null checks above. It
        // also counts Bluetooth and USB outputs, while headsetHasMic changes only on wired plug
        // events. The Bluetooth case therefore depends on the last wired event seen.
        if (isHeadsetOn()) {
            Log.v(tag, "[startVoipMode] Headset is plugged.");
            setSpeakerphoneOn(false);
            if (headsetHasMic) {
                setMode(AudioManager.MODE_NORMAL);
            } else {
                setMode(AudioManager.MODE_IN_COMMUNICATION);
            }
        } else {
            Log.v(tag, "[startVoipMode] Headset is not plugged.");
            setSpeakerphoneOn(true);
            setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
    }

    /**
     * Only the mode is restored; the speaker route, the chosen communication device and the
     * receiver are left as they are.
     */
    public void stopVoipMode() {
        Log.v(tag, "[stopVoipMode] Stop voip mode.");
        if (audioManager == null) {
            init();
        }
        if (audioManager == null) {
            Log.v(tag, "[stopVoipMode] Failed to start voip mode.");
            return;
        }
        setMode(AudioManager.MODE_NORMAL);
    }

    /**
     * Reports true only for MODE_IN_COMMUNICATION. After startVoipMode with a microphone headset,
     * the mode is MODE_NORMAL, so this returns false.
     */
    public boolean isVoipMode() {
        if (audioManager == null) {
            init();
        }

        if (audioManager == null) {
            Log.v(tag, "[isVoipMode] isVoipMode fail, Audio manager is null, abort...");
            return false;
        }

        return getMode() == AudioManager.MODE_IN_COMMUNICATION;
    }

    /**
     * One filter covers wired plug, noisy-output, adapter and profile connection, and SCO
     * audio-state broadcasts; onReceive tells them apart by action.
     */
    private void startIntentReceiver() {
        focusIntentReceiver = new FocusIntentReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        ((Activity)currentContext).registerReceiver(focusIntentReceiver, intentFilter);
    }

    private void stopIntentReceiver() {
        if (focusIntentReceiver != null) {
            ((Activity)currentContext).unregisterReceiver(focusIntentReceiver);
            // Cleared so the next init's stopIntentReceiver does not unregister the same receiver
            // twice.
            focusIntentReceiver = null;
        }
    }

    /**
     * Public and safe to call again: each call re-fetches the service and replaces the receiver
     * and listener. If the service is null, it returns before registering anything, and the next
     * lazy call tries again.
     */
    public void init() {
        Log.v(tag, "[init] Android version:" + Build.VERSION.SDK_INT);
        audioManager = (AudioManager) currentContext.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            Log.e(tag, "[startVoipMode] Failed to init.");
            return;
        }
        // A repeated init replaces the receiver instead of adding a second one.
        stopIntentReceiver();
        startIntentReceiver();

        // getAvailableCommunicationDevices and the communication-device listener exist only from
        // API 31, so older releases get just the receiver.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            Log.v(tag, "[init] List communication devices:");
            List<AudioDeviceInfo> devices = audioManager.getAvailableCommunicationDevices();
            if(devices == null){
                Log.e(tag, "[init] Communication device is null.");
            }else{
                for (AudioDeviceInfo device:devices) {
                    if(device != null){
                        Log.v(tag, "[init] Communication device type:" + device.getType());
                    }
                }
            }
            // audioManager is already non-null here, so these helpers do not re-enter init. On API
            // 31 and later they report whether the current communication device is SCO or A2DP.
            Log.v(tag, "[init] BT SCO Communication device on:" + isBluetoothScoOn());
            Log.v(tag, "[init] BT A2DP Communication device on:" + isBluetoothA2DPOn());

            // Without this removal, each repeated init would add another listener, and every
            // device change would reach the callback once per init.
            if (communicationDeviceListener != null) {
                audioManager.removeOnCommunicationDeviceChangedListener(communicationDeviceListener);
            }
            communicationDeviceListener = new AudioManager.OnCommunicationDeviceChangedListener() {
                @Override
                public void onCommunicationDeviceChanged(AudioDeviceInfo audioDeviceInfo) {
                    // Only a non-null device is forwarded, and only its integer type, through
                    // OnCommunicationDeviceChanged.
                    if(audioDeviceInfo == null){
                        Log.e(tag, "[OnCommunicationDeviceChangedListener] Current Communication device is null.");
                    }else{
                        Log.v(tag, "[OnCommunicationDeviceChangedListener] Current Communication device :" + audioDeviceInfo.getType());
                        if(myUnityCallback != null){
                            myUnityCallback.OnCommunicationDeviceChanged(audioDeviceInfo.getType());
                        }
                    }
                }
            };
            // The main executor makes listener callbacks run on the same thread as onReceive, so
            // both paths touch the shared fields from one thread.
            Executor executor = currentContext.getMainExecutor();
            audioManager.addOnCommunicationDeviceChangedListener(executor, communicationDeviceListener);
        }
    }

    /**
     * May be null or replaced at any time; every notify helper checks for null, so events before a
     * callback is set only reach logcat.
     */
    public void setUnityCallback(UnityCallback unityCallback) {
        myUnityCallback = unityCallback;
    }

    private void UnityLog(String message) {
        if (myUnityCallback != null) {
            myUnityCallback.OnLog(message);
        }
    }

    private void NotifyUnityHeadsetConnected(boolean headset) {
        if (myUnityCallback != null) {
            myUnityCallback.OnHeadsetConnected(headset);
        }
    }

    private void NotifyUnityAction(int action) {
        if (myUnityCallback != null) {
            myUnityCallback.OnAction(action);
        }
    }

    /**
     * Each action is tested in its own if. An intent carries one action, so at most one block runs
     * per broadcast.
     */
    private class FocusIntentReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {

            // SCO audio state and A2DP connection state are only logged and sent as text; they
            // change no routing.
            if (intent.getAction().equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)) {
                int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                Log.v(tag, "[FocusIntentReceiver] AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED event. state:" + state);
                UnityLog("[FocusIntentReceiver][AudioManager][ACTION_SCO_AUDIO_STATE_UPDATED] state:" + state);
            }

            if (intent.getAction().equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                Log.v(tag, "[FocusIntentReceiver] BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED event. state:" + state);
                UnityLog("[FocusIntentReceiver][BluetoothA2dp][ACTION_CONNECTION_STATE_CHANGED] state:" + state);
            }

            if (intent.getAction().equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                int preState = intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, -1);
                Log.v(tag, "[FocusIntentReceiver] BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED event. state:" + state + ", preState:" + preState);
                UnityLog("[FocusIntentReceiver][BluetoothHeadset][ACTION_CONNECTION_STATE_CHANGED] state:" + state + ", preState:" + preState);

                // Only edges into or out of CONNECTED are reported. CONNECTING to CONNECTED sends
                // BLUETOOTH_HEADSET_ON; CONNECTED to DISCONNECTING sends OFF; DISCONNECTING to
                // DISCONNECTED sends nothing. A missing extra reads as -1, which counts as not
                // connected. No routing is changed for Bluetooth here.
                if (preState != BluetoothHeadset.STATE_CONNECTED && state == BluetoothHeadset.STATE_CONNECTED) {
                    UnityLog("InputDevices:" + listInputDevices());
                    NotifyUnityAction(ACTION_BLUETOOTH_HEADSET_ON);
                } else if (preState == BluetoothHeadset.STATE_CONNECTED && state != BluetoothHeadset.STATE_CONNECTED) {
                    UnityLog("InputDevices:" + listInputDevices());
                    NotifyUnityAction(ACTION_BLUETOOTH_HEADSET_OFF);
                }
            }

            if (intent.getAction().equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                int preState = intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, -1);
                Log.v(tag, "[FocusIntentReceiver] BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED event. state:" + state + ", preState:" + preState);
                UnityLog("[FocusIntentReceiver][BluetoothAdapter][ACTION_CONNECTION_STATE_CHANGED] state:" + state + ", preState:" + preState);
            }

            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // If the extra is missing, ERROR matches no case below, so only the logcat line is
                // written.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                Log.v(tag, "[FocusIntentReceiver] BluetoothAdapter.ACTION_STATE_CHANGED event. state:" + state);

                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        UnityLog("[FocusIntentReceiver][BluetoothAdapter][ACTION_STATE_CHANGED] STATE_OFF");
                        break;

                    case BluetoothAdapter.STATE_TURNING_OFF:
                        UnityLog("[FocusIntentReceiver][BluetoothAdapter][ACTION_STATE_CHANGED] STATE_TURNING_OFF");
                        break;

                    case BluetoothAdapter.STATE_ON:
                        UnityLog("[FocusIntentReceiver][BluetoothAdapter][ACTION_STATE_CHANGED] STATE_ON");
                        break;

                    case BluetoothAdapter.STATE_TURNING_ON:
                        UnityLog("[FocusIntentReceiver][BluetoothAdapter][ACTION_STATE_CHANGED] STATE_TURNING_ON");
                        break;
                }
            }

            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                // The "state" extra is 0 when unplugged and 1 when plugged; a missing extra gives
                // -1 and falls to default.
                switch (intent.getIntExtra("state", -1)) {
                    case 0:
                        Log.v(tag, "[FocusIntentReceiver] ACTION_HEADSET_PLUG event: Headset is not plugged");
                        UnityLog("[FocusIntentReceiver] ACTION_HEADSET_PLUG event: Headset is not plugged");

                        // The callbacks run before routing changes. The result matches
                        // startVoipMode's no-headset branch: speaker on, then
                        // MODE_IN_COMMUNICATION.
                        NotifyUnityHeadsetConnected(false);
                        NotifyUnityAction(ACTION_WIRED_HEADSET_PLUG_OUT);

                        headsetHasMic = false;
                        setSpeakerphoneOn(true);
                        // The current mode is compared first, so setMode and its log run only when
                        // the mode actually changes.
                        if(getMode() != AudioManager.MODE_IN_COMMUNICATION){
                            setMode(AudioManager.MODE_IN_COMMUNICATION);
                        }
                        break;
                    case 1:
                        // Only a value of exactly 1 counts as a microphone; 0 or a missing extra
                        // (-1) takes the no-microphone branch, which sends no action code.
                        int micState = intent.getIntExtra("microphone", -1);
                        Log.v(tag, "[FocusIntentReceiver] ACTION_HEADSET_PLUG event: Headset is plugged");
                        UnityLog("[FocusIntentReceiver] ACTION_HEADSET_PLUG event: Headset is plugged. mic:" + micState);

                        NotifyUnityHeadsetConnected(true);

                        // Mirrors startVoipMode's headset branches, so plugging in mid-session
                        // gives the same route and mode as starting with the headset already
                        // attached.
                        if (micState == 1) {
                            Log.d(tag, "[FocusIntentReceiver] ACTION_HEADSET_PLUG event: The headset has a microphone");
                            headsetHasMic = true;
                            NotifyUnityAction(ACTION_WIRED_HEADSET_PLUG_IN);

                            setSpeakerphoneOn(false);
                            if(getMode() != AudioManager.MODE_NORMAL){
                                setMode(AudioManager.MODE_NORMAL);
                            }
                        } else {
                            Log.d(tag, "[FocusIntentReceiver] ACTION_HEADSET_PLUG event: The headset does not have a microphone");
                            headsetHasMic = false;
                            setSpeakerphoneOn(false);
                            if(getMode() != AudioManager.MODE_IN_COMMUNICATION){
                                setMode(AudioManager.MODE_IN_COMMUNICATION);
                            }
                        }
                        break;
                    default:
                        Log.v(tag, "[FocusIntentReceiver] I have no idea what the headset state is");
                }
            }

            // Sent by the system when output is about to move away from a headset. This sets
            // speaker and communication mode like an unplug, but leaves headsetHasMic and the
            // callbacks' headset state untouched.
            if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                Log.v(tag, "[FocusIntentReceiver] ACTION_AUDIO_BECOMING_NOISY event: Headset is not plugged");
                UnityLog("[FocusIntentReceiver] ACTION_AUDIO_BECOMING_NOISY event: Headset is not plugged");

                setSpeakerphoneOn(true);
                if(getMode() != AudioManager.MODE_IN_COMMUNICATION){
                    setMode(AudioManager.MODE_IN_COMMUNICATION);
                }
            }
        }
    }

    /**
     * Not applied retroactively: the route and mode already set stay as they are.
     */
    public void setSwitchAudioModeLogicActive(boolean value) {
        Log.v(tag, "[setSwitchAudioModeLogicActive] value:" + value);
        isAllowControlAudioMode = value;
    }

    public boolean isAllowControlAudioMode() {
        return isAllowControlAudioMode;
    }

    /**
     * Returns AudioManager.MODE_INVALID when no AudioManager is available, so it cannot be mistaken
     * for a real mode.
     */
    public int getMode() {
        if(audioManager == null) init();
        if (audioManager == null) {
            Log.v(tag, "[getMode] GetMode fail, Audio manager is null, return 0");
            return AudioManager.MODE_INVALID;
        }
        return audioManager.getMode();
    }

    /**
     * Lazy init runs before the permission gate, so a call that is blocked still leaves
     * audioManager initialised.
     */
    public void setMode(int mode) {
        if (audioManager == null) init();
        if (audioManager == null) {
            Log.v(tag, "[setMode] SetMode fail, Audio manager is null, abort...");
            return;
        }
        if (isAllowControlAudioMode == false) {
            Log.v(tag, "[setMode] SetMode fail, due to doesn't allow change audio mode");
            return;
        }
        Log.v(tag, "[setMode] SetMode to: " + mode);
        UnityLog("[setMode] SetMode to: " + mode);
        audioManager.setMode(mode);
    }

    /**
     * On API 31 and later, "speaker on" means the current communication device is the built-in
     * speaker. No device counts as off, so the result can differ from the legacy flag used on
     * older releases.
     */
    public boolean isSpeakerphoneOn() {
        if (audioManager == null) init();
        if (audioManager == null) {
            Log.v(tag, "[isSpeakerphoneOn] isSpeakerphoneOn fail, Audio manager is null, abort...");
            return false;
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            AudioDeviceInfo device = audioManager.getCommunicationDevice();
            if(device == null){
                Log.e(tag, "[isSpeakerphoneOn] Current communication device is null.");
                return false;
            }
            return device.getType() == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER;
        } else{
            return audioManager.isSpeakerphoneOn();
        }
    }

    /**
     * On API 31 and later, "on" selects the built-in speaker. "Off" walks the priority array, then
     * falls back to SCO, A2DP or the earpiece. Every choice goes through setCommunicationDevice,
     * which does nothing when that type is not available.
     */
    public void setSpeakerphoneOn(boolean on) {
        if (audioManager == null) init();
        if (audioManager == null) {
            Log.v(tag, "[setSpeakerphoneOn] setSpeakerphoneOn fail, Audio manager is null, abort...");
            return;
        }
        if (isAllowControlAudioMode == false) {
            Log.v(tag, "[setSpeakerphoneOn] setSpeakerphoneOn fail, due to doesn't allow change audio mode");
            return;
        }
        Log.v(tag, "[setSpeakerphoneOn] speakerOn:" + on);
        UnityLog("[setSpeakerphoneOn] speakerOn:" + on);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            if(on){
                Log.v(tag, "[setSpeakerphoneOn] Set communication device to TYPE_BUILTIN_SPEAKER");
                UnityLog("[setSpeakerphoneOn] Set communication device to TYPE_BUILTIN_SPEAKER");
                setCommunicationDevice(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER);
            } else{
                // Example: available devices [BUILTIN_EARPIECE, BUILTIN_SPEAKER, BLUETOOTH_SCO].
                // No BLE type is present, so the search returns BLUETOOTH_SCO at priority index 2.
                // It returns -1 when the list is null or nothing matches.
                int type = FindAvailableCommunicationDeviceWhenSpeakerOff();
                if(type != -1){
                    Log.v(tag, "[setSpeakerphoneOn] Set communication device to " + type);
                    UnityLog("[setSpeakerphoneOn] Set communication device to " + type);
                    setCommunicationDevice(type);
                } else{
                    Log.v(tag, "[setSpeakerphoneOn] Can not find communication device.");
                    UnityLog("[setSpeakerphoneOn] Can not find communication device.");

                    // On API 31 and later, these checks read the current communication device, so
                    // they succeed only when that device is already SCO or A2DP. In every other
                    // case the earpiece is requested.
                    if (isBluetoothScoOn()) {
                        Log.v(tag, "[setSpeakerphoneOn] Set communication device to TYPE_BLUETOOTH_SCO");
                        UnityLog("[setSpeakerphoneOn] Set communication device to TYPE_BLUETOOTH_SCO");
                        setCommunicationDevice(AudioDeviceInfo.TYPE_BLUETOOTH_SCO);
                    } else if(isBluetoothA2DPOn()) {
                        Log.v(tag, "[setSpeakerphoneOn] Set communication device to TYPE_BLUETOOTH_A2DP");
                        UnityLog("[setSpeakerphoneOn] Set communication device to TYPE_BLUETOOTH_A2DP");
                        setCommunicationDevice(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP);
                    }
                    else{
                        Log.v(tag, "[setSpeakerphoneOn] Set communication device to TYPE_BUILTIN_EARPIECE");
                        UnityLog("[setSpeakerphoneOn] Set communication device to TYPE_BUILTIN_EARPIECE");
                        setCommunicationDevice(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE);
                    }
                }
            }
        } else{
            audioManager.setSpeakerphoneOn(on);
        }
    }

    /**
     * Every available device of the requested type is passed to setCommunicationDevice in list
     * order. With two devices of one type, the last one stays selected. Results are only logged,
     * and nothing is done below API 31.
     */
    public void setCommunicationDevice(Integer type) {
        if (audioManager == null) init();
        if (audioManager == null) {
            Log.v(tag, "[setCommunicationDevice] setCommunicationDevice fail, Audio manager is null, abort...");
            return;
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            List<AudioDeviceInfo> devices = audioManager.getAvailableCommunicationDevices();
            if(devices == null){
                Log.e(tag, "[setCommunicationDevice] setCommunicationDevice fail, available communication devices is null.");
            } else{
                for (AudioDeviceInfo device:devices) {
                    if(device == null){
                        Log.e(tag, "[setCommunicationDevice] Communication devices is null. Continue.");
                        continue;
                    }
                    if (device.getType() == type) {
                        boolean result = audioManager.setCommunicationDevice(device);
                        Log.d(tag, "[setCommunicationDevice] setCommunicationDevice result: " + result);
                    }
                }
            }
        } else{
            Log.v(tag, "[setCommunicationDevice] SDK version below 31, abort...");
        }
    }

    /**
     * Unlike most methods here, this does not call init, so it does nothing until some other call
     * has set audioManager.
     */
    public void clearCommunicationDevice(){
        if (audioManager == null) {
            Log.e(tag, "[clearCommunicationDevice] clearCommunicationDevice fail, Audio manager is null, abort...");
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Log.v(tag, "[clearCommunicationDevice] clearCommunicationDevice");
            audioManager.clearCommunicationDevice();
        } else {
            Log.v(tag, "[setCommunicationDevice] SDK version below 31, abort...");
        }
    }

    /**
     * Returns the AudioDeviceInfo type of the current communication device. It returns -1 when
     * there is no manager, no current device, or the API level is below 31.
     */
    public int getCommunicationDevice(){
        if (audioManager == null) init();
        if (audioManager == null) {
            Log.v(tag, "[setCommunicationDevice] getCommunicationDevice fail, Audio manager is null, abort...");
            return -1;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AudioDeviceInfo device = audioManager.getCommunicationDevice();
            if(device == null){
                Log.e(tag, "[getCommunicationDevice] getCommunicationDevice fail, communication devices is null.");
                return -1;
            }
            Log.d(tag, "[getCommunicationDevice] Communication device: " + device.getType());
            return device.getType();
        }else {
            Log.v(tag, "[getCommunicationDevice] SDK version below 31, abort...");
            return -1;
        }
    }

    /**
     * Dereferences audioManager without a check; its only caller, setSpeakerphoneOn, has already
     * ensured it is non-null.
     */
    private int FindAvailableCommunicationDeviceWhenSpeakerOff() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            Log.v(tag, "[FindAvailableCommunicationDeviceWhenSpeakerOff] List communication devices:");
            List<AudioDeviceInfo> devices = audioManager.getAvailableCommunicationDevices();
            if(devices == null){
                Log.e(tag, "[FindAvailableCommunicationDeviceWhenSpeakerOff] AvailableCommunicationDevices is null.");
                return -1;
            }else{
                for (AudioDeviceInfo device:devices) {
                    if (device != null){
                        Log.v(tag, "[FindAvailableCommunicationDeviceWhenSpeakerOff] Communication device type:" + device.getType());
                    }
                }
            }

            // Priority is the outer loop, so array order wins over the system's list order. With
            // both BLUETOOTH_SCO and BLE_HEADSET available, BLE_HEADSET is returned. The type is
            // returned, not the device.
            for (int i = 0; i < communicationDevicePriorityWhenSpeakerOff.length; ++i){
                for (AudioDeviceInfo device:devices) {
                    if (device != null && communicationDevicePriorityWhenSpeakerOff[i] == device.getType()){
                        Log.v(tag, "[FindAvailableCommunicationDeviceWhenSpeakerOff] Found communication device:" + device.getType());
                        return communicationDevicePriorityWhenSpeakerOff[i];
                    }
                }
            }
            Log.e(tag, "[FindAvailableCommunicationDeviceWhenSpeakerOff] Can not find communication device");
            return -1;
        } else{
            Log.v(tag, "[FindAvailableCommunicationDeviceWhenSpeakerOff] Not support in current SDK version");
            return -1;
        }
    }

    /**
     * Does not call init; it returns false until audioManager is set. Any one wired, line-analog,
     * Bluetooth A2DP/SCO or USB output is enough to return true.
     */
    public boolean isHeadsetOn() {
        if (audioManager == null) {
            Log.v(tag, "[isHeadsetOn] isHeadsetOn fail, Audio manager is null, abort...");
            return false;
        }
        AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);

        for(int i=0;i<devices.length;i++ ) {
            int audioDeviceType = devices[i].getType();
            Log.v(tag, "[isHeadsetOn] Current device type: " + audioDeviceType);
            if (audioDeviceType == AudioDeviceInfo.TYPE_WIRED_HEADPHONES || audioDeviceType == AudioDeviceInfo.TYPE_WIRED_HEADSET
               || audioDeviceType == AudioDeviceInfo.TYPE_LINE_ANALOG || audioDeviceType == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
               || audioDeviceType == AudioDeviceInfo.TYPE_BLUETOOTH_SCO || audioDeviceType == AudioDeviceInfo.TYPE_USB_HEADSET
               || audioDeviceType == AudioDeviceInfo.TYPE_USB_DEVICE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reflects only the last wired plug event. Bluetooth and USB headsets never change it.
     */
    public boolean IsHeadsetHasMic() {
        return headsetHasMic;
    }

    /**
     * Checks input devices only, so a Bluetooth output with no input route is not counted;
     * isBluetoothOutputDeviceConnected checks outputs instead.
     */
    public boolean isBluetoothHeadsetConnected() {
        if(audioManager == null) init();
        if (audioManager == null) {
            Log.v(tag, "[isBluetoothHeadsetConnected] Check audio input fail, Audio manager is null, abort...");
            return false;
        }
        AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS);
        if (devices == null) {
            Log.v(tag, "[isBluetoothHeadsetConnected] No input device.");
            return false;
        }

        Log.v(tag, "[isBluetoothHeadsetConnected] Found input device number: " + devices.length);
        for (int i = 0; i < devices.length; i++) {
            int audioDeviceType = devices[i].getType();
            Log.v(tag, "[isBluetoothHeadsetConnected] Current input device type: " + audioDeviceType);
            if (audioDeviceType == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                    || audioDeviceType == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                return true;
            }
        }
        return false;
    }


    /**
     * The volume helpers all work on STREAM_MUSIC and return -1 when the service is unavailable.
     * Real volumes start at 0, so -1 is distinguishable from them.
     */
    public int getMaxVolume() {
        if(audioManager == null) init();
        if (audioManager == null) {
            Log.v(tag, "[getVolume] Failed to get max volume");
            return -1;
        }

        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public int getVolume() {
        if(audioManager == null) init();
        if (audioManager == null) {
            Log.v(tag, "[getVolume] Failed to get volume");
            return -1;
        }

        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Raises by one step; the flags show the system volume UI and play the feedback sound.
     */
    public void volumeUp() {
        if(audioManager == null) init();
        if (audioManager == null) {
            Log.v(tag, "[volumeUp] Failed to volume up");
            return;
        }

        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
    }

    /**
     * Lowers by one step with the same UI and sound flags as volumeUp.
     */
    public void volumeDown() {
        if(audioManager == null) init();
        if (audioManager == null) {
            Log.v(tag, "[volumeUp] Failed to volume down");
            return;
        }

        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
    }

    /**
     * Every entry is followed by ", ", leaving a trailing separator. A built-in mic plus a wired
     * headset gives "DEVICES_INPUTS:TYPE_BUILTIN_MIC, TYPE_WIRED_HEADSET, ". No devices gives only
     * the prefix, and no manager gives "".
     */
    public String listInputDevices() {
        if(audioManager == null) init();
        if (audioManager == null) {
            Log.v(tag, "[listInputDevices] List device fail, Audio manager is null, abort...");
            return "";
        }
        String result = "DEVICES_INPUTS:";
        AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS);
        for(int i=0;i<devices.length;i++ ) {
            int audioDeviceType = devices[i].getType();
            result += GetDeviceTypeString(audioDeviceType);
            result += ", ";
        }
        return result;
    }

    /**
     * Same format as listInputDevices with the "DEVICES_OUTPUTS:" prefix and output devices.
     */
    public String listOutputDevices() {
        if(audioManager == null) init();
        if (audioManager == null) {
            Log.v(tag, "[listOutputDevices] List device fail, Audio manager is null, abort...");
            return "";
        }
        String result = "DEVICES_OUTPUTS:";
        AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        for(int i=0;i<devices.length;i++ ) {
            int audioDeviceType = devices[i].getType();
            result += GetDeviceTypeString(audioDeviceType);
            result += ", ";
        }
        return result;
    }

    /**
     * Same test as isBluetoothHeadsetConnected but over output devices, and without logging each
     * type.
     */
    public boolean isBluetoothOutputDeviceConnected() {
        if(audioManager == null) init();
        if (audioManager == null) {
            Log.v(tag, "[isBluetoothOutputDeviceConnected] Check audio input fail, Audio manager is null, abort...");
            return false;
        }
        AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);

        for(int i=0;i<devices.length;i++ ) {
            int audioDeviceType = devices[i].getType();
            if(audioDeviceType == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                    || audioDeviceType == AudioDeviceInfo.TYPE_BLUETOOTH_SCO){
                return true;
            }
        }
        return false;
    }

    /**
     * Same format over all devices, inputs and outputs together, so a device with both directions
     * can appear twice.
     */
    public String listAllDevice() {
        if(audioManager == null) init();
        if (audioManager == null) {
            Log.v(tag, "[listAllDevice] List device fail, Audio manager is null, abort...");
            return "";
        }
        String result = "DEVICES_All:";
        AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_ALL);
        for(int i=0;i<devices.length;i++ ) {
            int audioDeviceType = devices[i].getType();
            result += GetDeviceTypeString(audioDeviceType);
            result += ", ";
        }
        return result;
    }

    /**
     * On API 31 and later this is true only while SCO is the selected communication device, not
     * merely when an SCO device is connected.
     */
    public boolean isBluetoothScoOn() {
        if(audioManager == null) init();
        if (audioManager == null) {
            Log.v(tag, "[isBluetoothScoOn] Get isBluetoothScoOn fail, Audio manager is null, abort...");
            return false;
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AudioDeviceInfo device = audioManager.getCommunicationDevice();
            return device != null && device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO;
        } else{
            return audioManager.isBluetoothScoOn();
        }
    }

    /**
     * Same rule as isBluetoothScoOn, for the A2DP type.
     */
    public boolean isBluetoothA2DPOn() {
        if(audioManager == null) init();
        if (audioManager == null) {
            Log.v(tag, "[isBluetoothScoOn] Get isBluetoothScoOn fail, Audio manager is null, abort...");
            return false;
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AudioDeviceInfo device = audioManager.getCommunicationDevice();
            return device != null && device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP;
        } else {
            return audioManager.isBluetoothA2dpOn();
        }
    }

    /**
     * Passes the AudioManager result straight through; it returns false only when the service is
     * unavailable.
     */
    public boolean isBluetoothScoAvailableOffCall() {
        if(audioManager == null) init();
        if (audioManager == null) {
            Log.v(tag, "[isBluetoothScoAvailableOffCall] Get isBluetoothScoAvailableOffCall fail, Audio manager is null, abort...");
            return false;
        }
        return audioManager.isBluetoothScoAvailableOffCall();
    }

    public boolean isMusicActive() {
        if(audioManager == null) init();
        if (audioManager == null) {
            Log.v(tag, "[isMusicActive] Get isMusicActive fail, Audio manager is null, abort...");
            return false;
        }
        return audioManager.isMusicActive();
    }

    /**
     * Types not listed here come back as their decimal number. For example, TYPE_BLE_HEADSET,
     * which the priority array uses, appears as a number in the device lists.
     */
    private String GetDeviceTypeString(int audioDeviceType){
        String result = "" + audioDeviceType;
        switch (audioDeviceType){
            case AudioDeviceInfo.TYPE_BUILTIN_EARPIECE:
                result = "TYPE_BUILTIN_EARPIECE";
                break;
            case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER:
                result = "TYPE_BUILTIN_SPEAKER";
                break;
            case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                result = "TYPE_WIRED_HEADSET";
                break;
            case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                result = "TYPE_WIRED_HEADPHONES";
                break;
            case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                result = "TYPE_BLUETOOTH_SCO";
                break;
            case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
                result = "TYPE_BLUETOOTH_A2DP";
                break;
            case AudioDeviceInfo.TYPE_LINE_ANALOG:
                result = "TYPE_LINE_ANALOG";
                break;
            case AudioDeviceInfo.TYPE_USB_DEVICE:
                result = "TYPE_USB_DEVICE";
                break;
            case AudioDeviceInfo.TYPE_USB_HEADSET:
                result = "TYPE_USB_HEADSET";
                break;
            case AudioDeviceInfo.TYPE_TELEPHONY:
                result = "TYPE_TELEPHONY";
                break;
            case AudioDeviceInfo.TYPE_FM_TUNER:
                result = "TYPE_FM_TUNER";
                break;
            case AudioDeviceInfo.TYPE_BUILTIN_MIC:
                result = "TYPE_BUILTIN_MIC";
                break;
        }
        return result;
    }

    /**
     * Sends one of two fixed key=value strings, with value 1 or 0, through
     * AudioManager.setParameters. It is gated by the same permission flag as the mode and speaker
     * setters. The effect depends on the device's audio implementation and is not checked here.
     */
    public void SetForceVoIPParameter(boolean needVoIP){
        if (audioManager == null) init();
        if (audioManager == null) {
            Log.v(tag, "[setMode] SetForceVoIPParameter fail, Audio manager is null, abort...");
            return;
        }

        if (isAllowControlAudioMode == false){
            Log.v(tag, "[SetForceVoIPParameter] SetForceVoIPParameter fail, due to doesn't allow change parameter.");
            return;
        }

        if(needVoIP){
            Log.v(tag, "[SetForceVoIPParameter] Set VoIP parameter.");
            audioManager.setParameters("htc_vive_force_voip=1");
        } else{
            Log.v(tag, "[SetForceVoIPParameter] Clean VoIP parameter.");
            audioManager.setParameters("htc_vive_force_voip=0");
        }
    }
}
