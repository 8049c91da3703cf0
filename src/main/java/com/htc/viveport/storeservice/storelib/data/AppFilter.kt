/*
 * Filter choices for app lists, keyed on install state and source.
 */
package com.htc.viveport.storeservice.storelib.data

enum class AppFilter {
    All,
    Installed,
    Uninstalled,
    Installed_All,
    Installed_VR,
    Installed_SideLoad_2D,
    Installed_VRUnknownSource,
}
