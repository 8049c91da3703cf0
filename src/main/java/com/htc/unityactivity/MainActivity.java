/*
 * Makes the hardware volume keys change the music stream instead of passing them to the base
 * activity, and ignores the back key. onCreate fetches the AudioManager and, from Android 12 (API
 * level S) on, switches to a handler that also keeps the voice-call stream in step. onKeyDown
 * picks a handler from two flags that public setters can change at any time. A handler returns
 * true only for volume up or down, and every other key falls through to the superclass.
 */
package com.htc.unityactivity;

import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity{
    //TAG
    private String tag = "MainActivity(UnityCustomize)";

    /**
     * Master switch: when false, onKeyDown hands every key to the superclass and the other flag
     * does not matter.
     */
    private boolean hookVolumeKey;
    /**
     * Chooses between the combined music-and-voice handler and the music-only handler; it starts
     * false and onCreate may raise it.
     */
    private boolean hookVolumeAndVoice;

    private boolean bPrintHookLog = false;

    /**
     * Stays null until onCreate; the handlers call it without a check, while GetAudioMode guards
     * against null.
     */
    AudioManager audioManager;

    public MainActivity() {
        hookVolumeKey = true;
        hookVolumeAndVoice = false;
    }
        
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        
        Log.d(tag, "onCreate called!" );
        audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);

        int androidVersion = Build.VERSION.SDK_INT;
        Log.v(tag, "Version:" + customizeActivityVersion() );
        Log.v(tag, "Android Version:" + androidVersion);

        if(androidVersion >= Build.VERSION_CODES.S) {
            Log.v(tag, "Detect specific version, raise flag to control both volume.");
            hookVolumeAndVoice = true;
        } 
    }

    @Override
    public void onBackPressed(){
        // Back key is intentionally ignored.
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key so the platform does not apply its own volume change on
        // top of the one made here.
        if (hookVolumeKey) {
            if(hookVolumeAndVoice){
                if(HandleHookVolumeAndVoiceKeyAction(keyCode)){
                    return true;
                }
            }
            else{ // Just hooked volume
                if(HandleHookVolumeKeyAction(keyCode)){
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Moves only STREAM_MUSIC one step and shows the system volume UI; returns false for other
     * keys so they reach super.onKeyDown.
     */
    private boolean HandleHookVolumeKeyAction(int keyCode){
        if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            return true;
        }
        else if(keyCode ==  KeyEvent.KEYCODE_VOLUME_UP){
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            return true;
        }
        return false;
    }

    private boolean HandleHookVolumeAndVoiceKeyAction(int keyCode){
        if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // Get old setting
            int audio_vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int audio_max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            boolean is_comunication = IsAudioInCommunicationMode();
            int voice_vol = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            int voice_max = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);

            // Setup environment to hook key
            boolean is_upper = (keyCode == KeyEvent.KEYCODE_VOLUME_UP); // false = turn down

            // One step in the pressed direction, clamped to 0..audio_max; e.g. music 5 of 15 with
            // volume up gives 6, and 15 of 15 stays 15.
            int target_vol = Math.min(Math.max(0, audio_vol + (is_upper?1:-1)), audio_max);
            // Maps the music target onto the voice range, never below 1; e.g. 6 of 15 with a voice
            // max of 5 gives round(2.0) = 2, and a music target of 0 still gives 1.
            int target_voice = Math.max( 1, (int)Math.round(target_vol/(double)audio_max*voice_max));

            if(bPrintHookLog){
                String msg = String.format("isUpper:{%b}, ConCallMode:{%b}, music:{%d, %d}, voice:{%d, %d}, target_music:%d, target_voice%d",
                    is_upper, is_comunication,
                    audio_vol, audio_max,
                    voice_vol, voice_max,
                    target_vol, target_voice); 
                Log.v(tag, "[HandleHookVolumeAndVoiceKeyAction]" + msg);
            }

            // Perform action
            if(is_comunication){
                // Set the voice call volume without showing UI; the visible change is the music volume.
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, target_voice, 0);
            }

            if(is_upper) { // volume up
                if(is_comunication){
                    // Holds only when music was already at its maximum before this press, since
                    // the clamp then leaves target_vol equal to audio_vol, e.g. 15 of 15.
                    if(target_vol == audio_max && target_vol == audio_vol){
                        // Step music volume down first so the following raise still takes effect.
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, target_vol-1, 0);
                    }
                }
                // The voice volume above is set from the computed target, not read back from the
                // volume this adjustment actually produces.
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);

            }
            else { // volume down
                // Lowering has no special case at 0; the adjustment is simply requested at the
                // floor.
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            }

            return true;
        }
        return false;
    }

    public void HookVolumeKey(boolean _value){
        Log.v(tag, "[HookVolumeKey] value:" + _value);
        this.hookVolumeKey = _value;
    }
    /**
     * If called before onCreate on API S or later, a false value is replaced by the true that
     * onCreate sets.
     */
    public void HookVolumeVoiceKey(boolean _value){
        Log.v(tag, "[HookVolumeVoiceKey] value:" + _value);
        this.hookVolumeAndVoice = _value;
    }
    public void SetHookVolumeVoiceLogActive(boolean _value){
        Log.v(tag, "[SetHookVolumeVoiceLogActive] value:" + _value);
        this.bPrintHookLog = _value;
    }
    /**
     * Reports only the master switch, not which of the two handlers is active.
     */
    public boolean IsVolumeHooked(){
        return hookVolumeKey;
    } 

    private boolean IsAudioInCommunicationMode() {
        // Other modes, such as MODE_IN_CALL, count as not in communication, so the voice stream is
        // left alone.
        return (GetAudioMode() == AudioManager.MODE_IN_COMMUNICATION);
    }

    private int GetAudioMode() {
        if (audioManager == null){
            // Returns MODE_INVALID when onCreate has not set audioManager yet, so the mode check
            // below is false.
            return AudioManager.MODE_INVALID;
        }
        return audioManager.getMode();
    }

    /**
     * Logged by onCreate alongside the Android version.
     */
    public static String customizeActivityVersion() {
    	return "0.3";
    }
}
