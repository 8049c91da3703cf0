/*
 * Turns Wi-Fi system broadcasts into WifiInfoCallback events, reading the callback from the static
 * WifiInfo field. Signal changes become a level from 0 to 4, and enable-switch changes become true
 * or false. Connection-state changes are only printed.
 */
package com.htc.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class WifiInfoReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        
        // Events that arrive before bindCallback are dropped. The supplicant state action that
        // WifiInfo registers matches no branch below and is ignored.
        if (WifiInfo.callback == null) {
            return;
        }

        //當信號強度改變
        if(intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)){
            
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if(wifiManager == null){
                return;
            }

            android.net.wifi.WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if(wifiInfo == null){
                return;
            }

            // Uses the same 5-level mapping as WifiInfo.getRSSI, so values run from 0 to 4.
            int value = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
            WifiInfo.callback.onRSSIChanged(value);
        }
        
        //當WI-FI狀態改變
        else if(intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)){

            // This action calls no callback; DISCONNECTED and CONNECTED are only written to
            // standard output, and other states are ignored.
            NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (netInfo.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                System.out.println("wifiInfo callback 網路斷開");
            }
            else if (netInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                android.net.wifi.WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                System.out.println("wifiInfo callback 連線到網路 " + wifiInfo.getSSID());
            }
        }
        
        //當WI-FI開關狀態改變
        else if(intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)){
            
            // A missing extra defaults to DISABLED and reports false. Intermediate states such as
            // ENABLING or DISABLING match neither branch and report nothing.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
            if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                WifiInfo.callback.onEnableChanged(false);
            }
            else if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                WifiInfo.callback.onEnableChanged(true);
            }
        }

    }    
}
