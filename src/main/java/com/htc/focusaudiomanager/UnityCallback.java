/*
 * Callback contract for reporting headset plug state, log text, action codes and
 * communication-device changes.
 */
package com.htc.focusaudiomanager;

public interface UnityCallback {
    public void OnHeadsetConnected(boolean hasPlugged);
    public void OnLog(String logMessage);
    public void OnAction(int actionType);
    public void OnCommunicationDeviceChanged(int deviceType);
}
