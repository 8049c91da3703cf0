// Stand-in for the SDK's licence manager, which asks a licence server that can't be had. It
// always refuses: GetLicenseCallback gets the app id and no licence (an empty one).
package com.htc.viveport.internal;

import android.content.Context;

import com.htc.viveport.Api;

public class LicenseManager {
    public static void getLicense(Context context, Api.GetLicenseCallback callback, String appId, String appKey) {
        if (callback != null) {
            callback.onGetLicense(appId, "");
        }
    }
}
