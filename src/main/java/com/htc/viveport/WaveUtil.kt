/*
 * Reads runtime configuration from Android system services and exposes it through a singleton. One
 * path asks PackageManager for a fixed server package's version and for the min/max server
 * versions declared in its manifest metadata. The other queries a content provider for the
 * authorized headset and controller plugin rows, then reads each plugin package's metadata for
 * degrees of freedom and controller count. Both results are computed lazily on first property
 * access and kept for the life of the process, so later package changes are not picked up. Lookup
 * failures are logged and replaced by defaults rather than thrown.
 */
package com.htc.viveport

import android.content.pm.PackageManager
import android.database.DatabaseUtils
import android.net.Uri
import android.os.Build
import android.os.Bundle

object WaveUtil {
    internal val TAG = this::class.java.simpleName

    /**
     * Resolved when the object initializes, so applicationContext must be usable before WaveUtil
     * is first touched.
     */
    private val packageManager = applicationContext.packageManager

    /**
     *  Get version name and version code of the Wave server, and its min/max server version defined in metadata
     */
    private val waveVersionInfo: Pair<Pair<String, Long>, Pair<Int, Int>> by lazy { findWaveVersionInfo() }
    /**
     * Returns ((versionName, versionCode), (min, max)). If the package is absent, the exception is
     * caught and the defaults come back as (("0.0.00", 0), (0, 0)). Bundle.getInt also yields 0
     * for a missing metadata key.
     */
    internal fun findWaveVersionInfo(): Pair<Pair<String, Long>, Pair<Int, Int>> {
        var versionName = "0.0.00"
        var versionCode = 0L
        var minWaveServerVersion = 0
        var maxWaveServerVersion = 0
        val waveServerPackageName = "com.htc.vr.core.server"
        try {
            packageManager.getPackageInfo(waveServerPackageName, PackageManager.GET_META_DATA)
                .run {
                    // A null versionName from the system keeps the default string.
                    versionName = this.versionName ?: versionName
                    versionCode = this.versionCode.toLong()
                    Log.i(TAG, "$waveServerPackageName version = ($versionName/$versionCode)")
                    applicationInfo?.metaData?.let {
                        maxWaveServerVersion = it.getInt("maxWaveServerVersion")
                        minWaveServerVersion = it.getInt("minWaveServerVersion")
                        Log.i(TAG, "WaveServerVersion = ($minWaveServerVersion/$maxWaveServerVersion)")
                    } ?: Log.e(TAG, "metaData=null!")
                }
        } catch (e: Exception) {
            Log.w(TAG, "Can't get app info from $waveServerPackageName: $e")
        }
        return Pair(Pair(versionName, versionCode), Pair(minWaveServerVersion, maxWaveServerVersion))
    }
    /**
     * All four accessors share one lazy result, so the package lookup runs once, on whichever
     * accessor is read first.
     */
    val versionName: String
        get() = waveVersionInfo.first.first
    val versionCode: Long
        get() = waveVersionInfo.first.second
    val minServerVersion: Int
        get() = waveVersionInfo.second.first
    val maxServerVersion: Int
        get() = waveVersionInfo.second.second

    /**Triple(DoF_HMD, DoF_Controller, NumController)*/
    private val dofInfo: Triple<String, String, String> by lazy {
        // Array positions 0, 1 and 2 map to headset DoF, controller DoF and controller count,
        // matching findDegreeOfFreedomInfo's return order.
        val dof = findDegreeOfFreedomInfo()
        Log.i(TAG, "DofInfo= ${dof.toList().joinToString(" / ")}")
        Triple(dof[0], dof[1], dof[2])
    }
    val hmdDof: String
        get() = dofInfo.first
    val controllerDof: String
        get() = dofInfo.second
    val controllerNum: String
        get() = dofInfo.third

    /**
     * Get the degree of freedom info of HMD and Controller configured in WAVE
     */
    internal fun findDegreeOfFreedomInfo(): Array<String> {
        // These defaults are returned when the provider is unavailable, returns no rows, or no row
        // yields metadata.
        var dof_hmd = "3DoF"
        var dof_controller = "3DoF"
        var num_controller = "1"
        val resolver = applicationContext.contentResolver
        val cursor = resolver.query(
            Uri.parse("content://vr_data2/Auth"), arrayOf("key", "val"),
            "key = ? OR key = ?", arrayOf("auth_hmd", "auth_controller"), null
        )
        Log.i(TAG, "cursor.count=${cursor?.count}")
        // When the lowercased device model is in this list, the provider rows are ignored. The
        // headset DoF is reported as the fixed "3,6DoF" and the controller values keep their
        // defaults. The cursor is closed before this early return.
        val dofFakeList = listOf("pico neo", "v01") //use fake DoF data
        val mdl = Build.MODEL.lowercase()
        if (mdl in dofFakeList) {
            Log.i(TAG, "use predefined DoF data of $mdl")
            cursor?.close()
            return arrayOf("3,6DoF", dof_controller, num_controller)
        }
        // The cursor is null when the content URI cannot be resolved.
        if (cursor != null && cursor.count > 0) {
            cursor.moveToFirst()
            Log.i(TAG, DatabaseUtils.dumpCursorToString(cursor));// dump data to logcat
            // Each value starts with the package name of the device plugin, followed by "/"
            do {
                try {
                    val key = cursor.getString(0)
                    val value = cursor.getString(1)
                    // Only the text before the first "/" is used, as a package name. A value
                    // without "/" splits to one element and the row is skipped.
                    val values = value.split("/")
                    if (values.size < 2) {
                        Log.e(TAG, "parse Dof error:${DatabaseUtils.dumpCurrentRowToString(cursor)}")
                        // In a do-while, continue jumps to the moveToNext() condition, so the loop
                        // advances to the next row instead of repeating this one.
                        continue
                    }
                    val pkgName = values[0]
                    // Each matching row overwrites the previous result, so if a key appears twice
                    // the last row wins.
                    if (key == "auth_hmd") {
                        val data = getMetaData(pkgName)
                        val dof = data?.getString("com.htc.vr.device.NumDoFHmd")
                        dof_hmd = dof ?: dof_hmd
                        Log.i(TAG, "$key($pkgName)-> $dof_hmd ..." + (dof != null))
                    } else if (key == "auth_controller") {
                        val data = getMetaData(pkgName)
                        var dof = data?.getString("com.htc.vr.device.NumDoFController")
                        dof_controller = dof ?: dof_controller
                        var num = data?.getString("com.htc.vr.device.NumController")
                        num_controller = num ?: num_controller
                        Log.i(TAG, "$key($pkgName)-> $dof_controller x ($num_controller) ..."
                                + (dof != null) + " x " + (num != null))
                    }
                } catch (e: Exception) {
                    // A per-row failure, such as an uninstalled plugin package making
                    // getApplicationInfo throw, skips only that row and keeps the earlier values.
                    Log.e(TAG, "parse Dof:${e}\n${DatabaseUtils.dumpCurrentRowToString(cursor)}")
                }
            } while (cursor.moveToNext())
        }
        cursor?.close()
        return arrayOf(dof_hmd, dof_controller, num_controller)
    }

    /**
     * NameNotFoundException propagates to the caller. A null return means the package declares no
     * metadata.
     */
    private fun getMetaData(pkgName: String): Bundle? {
        val metaData = packageManager.getApplicationInfo(pkgName, PackageManager.GET_META_DATA).metaData
        if (metaData == null) {
            Log.w(TAG, "$pkgName->metaData=null!")
        }
        return metaData;
    }

    /**
     *  Get max WAVE server version defined in metadata
     */
    fun getWaveRuntimeVersion(): Int {
        // Unlike the cached properties, this repeats the lookup on every call. It returns the max
        // value, or 0 on failure or missing metadata.
        var maxversion = 0
        val waveServerPackageName = "com.htc.vr.core.server"
        try {
            applicationContext.packageManager.getPackageInfo(waveServerPackageName, PackageManager.GET_META_DATA).run {
                Log.e(TAG, "versionName= " + versionName)
                Log.e(TAG, "versionCode= " + versionCode)
                applicationInfo?.metaData?.let {
                    maxversion = it.getInt("maxWaveServerVersion")
                    val minVersion = it.getInt("minWaveServerVersion")
                    Log.e(TAG, "minWaveServerVersion = ($maxversion/$minVersion)")
                } ?: Log.w(TAG, "Can't get metaData from $waveServerPackageName")
            }
        } catch (e: Exception) {
            Log.w(TAG, "Can't get app info from $waveServerPackageName: $e")
        }
        return maxversion
    }

}
