package com.htc.viveport.storeservice.storelib;

import com.htc.viveport.storeservice.storelib.IStoreServiceCallback;
import com.htc.viveport.storeservice.storelib.IStoreEventReceiver;

// The store service: each call names a function by its enum class and entry and answers
// [status name, message].
interface IStoreService {
    String[] call(String functionClassName, String functionName, in String[] parameters);
    void callAsync(IStoreServiceCallback callback, String functionClassName, String functionName, in String[] parameters);
    void registerEventReceiver(IStoreEventReceiver receiver);
}
