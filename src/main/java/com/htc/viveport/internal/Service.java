package com.htc.viveport.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * The store service that the SDK binds: com.htc.viveport.storeservice.StoreService in the app's
 * own package.
 */
public class Service {
    public static final String STORE_SERVICE_CLASS = "com.htc.viveport.storeservice.StoreService";

    public enum Compatibility {
        COMPATIBLE,
        INCOMPATIBLE
    }

    public static class Checker {
        /**
         * The SDK is compatible when the store service it binds is there to bind.
         */
        public static Compatibility checkCompatibility(Context context) {
            Intent intent = new Intent().setComponent(new ComponentName(context.getPackageName(), STORE_SERVICE_CLASS));
            return context.getPackageManager().resolveService(intent, 0) != null
                    ? Compatibility.COMPATIBLE : Compatibility.INCOMPATIBLE;
        }
    }
}
