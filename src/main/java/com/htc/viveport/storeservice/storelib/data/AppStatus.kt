/*
 * Serializable record of an app's install or download status: one lifecycle State, an updatable
 * flag, and optional error and byte-progress details that default to null.
 */
package com.htc.viveport.storeservice.storelib.data

import kotlinx.serialization.Serializable

@Serializable
data class AppStatus(
    var state: State,
    var updatable: Boolean,
    var error: Error? = null,
    var dlBytes: DlBytes? = null,
) {
    enum class State {
        UNINSTALLED,
        INSTALLED,
        DOWNLOADED,
        ENQUEUED,
        DOWNLOADING,
        INSTALLING,
    }

    enum class ErrType {
        INSTALL_FAILED,
        INSTALL_LOW_STORAGE,
        INSTALL_LOW_STORAGE_INTERNAL_ONLY_APK,
        INSTALL_CONFLICT_UPDATE_INCOMPATIBLE,
        DOWNLOAD_FAILED,
        DOWNLOAD_INSUFFICIENT_SPACE,
    }

    @Serializable
    data class Error(
        val errType: ErrType,
        val message: String? = null,
    )

    /**
     * Byte counts are Long so that sizes over 2 GiB fit; nothing here checks now against total.
     */
    @Serializable
    data class DlBytes(var now: Long, var total: Long)

    object Test {
        /**
         * Builds a DOWNLOADED, updatable status with an INSTALL_FAILED error, leaves dlBytes null,
         * and discards the instance.
         */
        fun test() {
            AppStatus(
                AppStatus.State.DOWNLOADED,
                true,
                AppStatus.Error(
                    AppStatus.ErrType.INSTALL_FAILED,
                    "unknown!!!",
                ),
            )
        }
    }
}
