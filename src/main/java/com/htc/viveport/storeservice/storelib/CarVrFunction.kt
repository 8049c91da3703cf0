/*
 * Lists the store-service functions callable through IFunction, each with its own timeout: entries
 * without an argument take the default 22, GetServiceInfo uses 0, and GetInstalledApps uses the
 * WATCHDOG_TIMEOUT_GETINSTALLEDAPPS_IN_SEC constant.
 */
package com.htc.viveport.storeservice.storelib

enum class CarVrFunction(override val timeout: Int = 22) : IFunction {
    GetServiceInfo(0),
    SignIn(9),
    SignOut(2),
    IsSignedIn(2),
    GetUserProfile(9),
    VerifyToken(9),
    GetUserApps(20),
    GetUserBetaApps(20),
    GetApps(20),
    GetAppDetails,
    DownloadInstall,
    CancelDownload,
    Play,
    GetAppStatus,
    GetInstalledApps(WATCHDOG_TIMEOUT_GETINSTALLEDAPPS_IN_SEC),

    GetAccountClientInfo(2),
    GetAuthCode(9),
    GetAppToken(9),
    GetCachedUserProfile(9),

    AssignPreloadAppsToUser(9),

    @Deprecated(message = "Use GetUserBetaApps")
    GetBetaApps(20)
}
