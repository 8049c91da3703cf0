package com.htc.viveport.storeservice.storelib;

// Store events pushed by the store service, such as AppStatusChange and AccountChange.
interface IStoreEventReceiver {
    void onReceive(String eventType, in String[] messages);
}
