package com.htc.viveport.storeservice.storelib;

// The answer to IStoreService.callAsync: a status name and a message.
interface IStoreServiceCallback {
    void done(String status, String message);
}
