package com.htc.focusaudiomanager;

import android.media.AudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

/**
 * Makes Robolectric's AudioManager act as a device does where the stock shadow differs: a volume
 * step moves only the stream it names, the voice call stream has 5 steps, and setParameters takes
 * a "key=value" without a trailing ';'.
 */
@Implements(AudioManager.class)
public class DeviceAudioManagerShadow extends ShadowAudioManager {
    public static final int VOICE_MAX = 5;

    @Implementation
    protected void adjustStreamVolume(int streamType, int direction, int flags) {
        int volume = getStreamVolume(streamType) + direction;
        setStreamVolume(streamType, Math.max(0, Math.min(getStreamMaxVolume(streamType), volume)), flags);
    }

    @Implementation
    protected int getStreamMaxVolume(int streamType) {
        return streamType == AudioManager.STREAM_VOICE_CALL ? VOICE_MAX : super.getStreamMaxVolume(streamType);
    }

    @Implementation
    protected void setParameters(String keyValuePairs) {
        super.setParameters(keyValuePairs.endsWith(";") ? keyValuePairs : keyValuePairs + ";");
    }
}
