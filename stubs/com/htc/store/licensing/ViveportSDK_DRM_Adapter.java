// Stand-in for the store's DRM adapter, which asks a licence server that can't be had. It always
// refuses: every licence check ends in LicenseChecker.onFailure, so the licence check stays in
// force.
package com.htc.store.licensing;

import android.content.Context;

import com.htc.viveport.Api;

public class ViveportSDK_DRM_Adapter {
    /** The code of a refusal by the licence server. */
    public static final int LICENSE_REFUSED = 90001;

    public static void getLicense(Context context, Api.LicenseChecker licenseChecker, String appId, String appSecret) {
        licenseChecker.onFailure(LICENSE_REFUSED, "No licence for " + appId + ": the licence server refused");
    }

    public static void shutdown() {
    }
}
