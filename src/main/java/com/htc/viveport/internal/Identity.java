package com.htc.viveport.internal;

/**
 * The identity of the app that uses the SDK, from Api.init until Api.shutdown.
 */
public class Identity {
    private static Identity sInstance = null;

    private String mAppId = null;

    public static synchronized Identity getInstance() {
        if (sInstance == null) {
            sInstance = new Identity();
        }
        return sInstance;
    }

    public static synchronized void clearInstance() {
        sInstance = null;
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }
}
