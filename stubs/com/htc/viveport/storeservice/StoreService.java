// Stand-in for the store and sign-in service that the store SDK binds, which is another program
// and is not rebuilt. Its IStoreService answers each function with [status name, message]: no
// account is ever signed in, so account functions answer NOT_SIGN_IN; GetServiceInfo describes
// this stand-in; GetInstalledApps and GetAppStatus read the installed packages; the store's
// catalogue can't be reached, so the rest answer NOT_SUPPORTED. It keeps the event receiver, so
// that pushEvent can send store events.
package com.htc.viveport.storeservice;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;

import com.htc.viveport.storeservice.storelib.IStoreEventReceiver;
import com.htc.viveport.storeservice.storelib.IStoreService;
import com.htc.viveport.storeservice.storelib.IStoreServiceCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class StoreService extends Service {
    private static final List<String> ACCOUNT_FUNCTIONS = Arrays.asList("SignIn", "SignOut", "IsSignedIn",
            "GetUserProfile", "VerifyToken", "GetUserApps", "GetUserBetaApps", "GetBetaApps", "GetAccountClientInfo",
            "GetAuthCode", "GetAppToken", "GetCachedUserProfile", "AssignPreloadAppsToUser");

    private IStoreEventReceiver eventReceiver;

    private final IStoreService.Stub binder = new IStoreService.Stub() {
        @Override
        public String[] call(String functionClassName, String functionName, String[] parameters) {
            try {
                return answer(functionName, parameters);
            } catch (Exception e) {
                return new String[] {"ERROR", e.toString()};
            }
        }

        @Override
        public void callAsync(IStoreServiceCallback callback, String functionClassName, String functionName,
                String[] parameters) throws RemoteException {
            String[] result = call(functionClassName, functionName, parameters);
            callback.done(result[0], result[1]);
        }

        @Override
        public void registerEventReceiver(IStoreEventReceiver receiver) {
            eventReceiver = receiver;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Sends a store event, such as AppStatusChange or AccountChange, to the registered receiver. */
    public boolean pushEvent(String eventType, String... messages) throws RemoteException {
        if (eventReceiver == null) return false;
        eventReceiver.onReceive(eventType, messages);
        return true;
    }

    private String[] answer(String function, String[] parameters) throws Exception {
        if (ACCOUNT_FUNCTIONS.contains(function)) {
            return new String[] {"NOT_SIGN_IN", "No account is signed in"};
        }
        switch (function) {
            case "GetServiceInfo":
                PackageInfo own = getPackageManager().getPackageInfo(getPackageName(), 0);
                return new String[] {"SUCCESS", new JSONObject().put("apiLevel", 1).put("minLevel", 1)
                        .put("versionCode", own.versionCode).put("versionName", "" + own.versionName)
                        .put("packageName", getPackageName()).put("debug", false).put("stage", false).toString()};
            case "GetInstalledApps":
                return new String[] {"SUCCESS", installedApps("Title".equals(parameters.length > 0 ? parameters[0] : "")).toString()};
            case "GetAppStatus":
                String packageName = parameters[0].substring(parameters[0].indexOf('&') + 1);
                boolean installed = isInstalled(packageName);
                return new String[] {"SUCCESS", status(installed).toString()};
            default:
                return new String[] {"NOT_SUPPORTED", function + ": the store can't be reached"};
        }
    }

    private boolean isInstalled(String packageName) {
        try {
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static JSONObject status(boolean installed) throws JSONException {
        return new JSONObject().put("state", installed ? "INSTALLED" : "UNINSTALLED").put("updatable", false);
    }

    private JSONArray installedApps(boolean byTitle) throws JSONException {
        PackageManager pm = getPackageManager();
        List<PackageInfo> packages = new ArrayList<>(pm.getInstalledPackages(0));
        packages.removeIf(info -> info.packageName.equals(getPackageName()));
        Comparator<PackageInfo> order = byTitle
                ? Comparator.comparing(info -> String.valueOf(info.applicationInfo == null ? info.packageName : pm.getApplicationLabel(info.applicationInfo)))
                : Comparator.comparing(info -> info.packageName);
        packages.sort(order);
        JSONArray apps = new JSONArray();
        for (PackageInfo info : packages) {
            String title = info.applicationInfo == null ? info.packageName : String.valueOf(pm.getApplicationLabel(info.applicationInfo));
            apps.put(new JSONObject().put("id", "&" + info.packageName).put("status", status(true)).put("title", title)
                    .put("thumbnail", "appIcon://" + info.packageName).put("verCode", info.versionCode)
                    .put("updateTime", info.lastUpdateTime).put("ownershipEndDate", 0L).put("activityTime", 0L)
                    .put("category", "APP_WAVEVR").put("subscription", false).put("immersionId", 0).put("genreIds", new JSONArray()));
        }
        return apps;
    }
}
