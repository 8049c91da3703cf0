package com.htc.viveport;

import android.content.Context;
import android.util.Log;

import com.htc.store.licensing.ViveportSDK_DRM_Adapter;
import com.htc.viveport.internal.Identity;
import com.htc.viveport.internal.LicenseManager;
import com.htc.viveport.internal.Service;

/*! The Api class. <br/>
 *  Entry points for initialization, licensing and shutdown.
 */
public class Api {
    /**
     * Returned unchanged by version().
     */
    private static final String VIVEPORT_API_VERSION = "1.2.18";

    /*! \defgroup ViveportInterface Api Interfaces
     *  \ingroup Api
     */

    /*! \defgroup ViveportMethod Api Methods
     * \ingroup Api
     */

    /*! \fn init(Context context, StatusCallback callback, String strAppID)
     *  \brief  Stores the app id and reports service compatibility.
     *  \memberof Api
     *  \param context Context of current android framework.
     *  \param callback Object for returned callback function.
     *  \param strAppID Application AppID.
     */
    public static int init(Context context, StatusCallback callback, String strAppID) {
        // The app id is stored even when callback is null.
        Identity.getInstance().setAppId(strAppID);
        // The compatibility result goes only to the callback: 0 means compatible, 1 means not. The
        // return value only tells whether the callback ran, 1 if it did and 0 if not.
        if (callback != null) {
            if (Service.Checker.checkCompatibility(context) == Service.Compatibility.COMPATIBLE) {
                callback.onResult(0, "");

            } else {
                callback.onResult(1, "");
            }
        } else {
            return 0;
        }
        return 1;
    }

    /**
     * This overload forwards without the input checks that the LicenseChecker overload applies.
     */
    public static void getLicense(Context context, GetLicenseCallback callback, String appId, String appKey) {
        LicenseManager.getLicense(context, callback, appId, appKey);
    }

    public static void getLicense(Context context, LicenseChecker licenseChecker, String appId, String appSecret) {
        // Logs the app id and context but not the secret.
        Log.d("viveport.Api", "getLicense:"+appId+" :  : "+context);

        // With no checker there is nowhere to report to, so the call ends silently.
        if (licenseChecker == null) {
            Log.w("viveport.Api", "getLicense with null callback. ignore...");
            return;
        }

        // A null or empty id or secret fails with code 60000 and never reaches the DRM adapter.
        if (appId == null || appId.isEmpty() || appSecret == null || appSecret.isEmpty()) {
            Log.w("viveport.Api", "getLicense with empty input...");
            licenseChecker.onFailure(60000, "Lost App Id or App Key");
            return;
        }

        ViveportSDK_DRM_Adapter.getLicense(context, licenseChecker, appId, appSecret);
    }

    /*!
     *  \fn shutdown(StatusCallback callback)
     *  \brief  terminate api, release resource, and clear interface callback.
     *  \memberof Api
     */
    public static int shutdown(StatusCallback callback) {
        // Identity is cleared before the DRM adapter shuts down. It uses the same return
        // convention as init, and the callback always gets 0.
        Identity.clearInstance();
        ViveportSDK_DRM_Adapter.shutdown();
        if (callback != null) {
            callback.onResult(0, "");
        } else {
            return 0;
        }
        return 1;
    }

    /*!
     *  \fn version()
     *  \brief  Api version
     *  \memberof Api
     */
    public static String version() {
        return VIVEPORT_API_VERSION;
    }

    /*!
     * \class StatusCallback
     * \ingroup ViveportInterface
     * \brief Defines an interface for receiving status results.
     * \interface StatusCallback
     * \memberof Api
     */
    public interface StatusCallback {
        /*!
         * \brief onResult Called with the result of an operation.
         * \param iResult Result code.
         * \param strName Message associated with the result.
         */
        void onResult(int iResult, String strName);
    }

    /*!
     * \interface GetLicenseCallback
     * \brief Callback receiving the package id and license.
     * \memberof Api
     */
    public interface GetLicenseCallback {
        /*! \fn onGetLicense(String strPackageId, String strLicense)
         *  \brief Called with the retrieved package id and license.
         *  \memberof Api#GetLicenseCallback
         */
        void onGetLicense(String strPackageId, String strLicense);
    }

    public interface LicenseChecker {
        public void onSuccess(long offset, long eventID, int reason, boolean bSync);
        public void onFailure(int errorCode, String errorMessage);
    }
}
