/*
 * Caches each installed app's icon as a PNG under the app's external files directory and hands
 * back the file path. getIconPath names the file after the package and its last update time (or
 * its first install time), and renders and writes the icon only when no such file exists yet. An
 * update therefore produces a new name and leaves the old file behind until clearExpired removes
 * the whole cache or the files older than five days. getBitmap turns the platform drawable into a
 * bitmap, and any failure along the way yields an empty string instead of a path.
 */
package com.htc.viveport

import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import androidx.annotation.Keep
import java.io.File
import kotlin.concurrent.thread
import kotlin.math.max

@Keep
object AppIconUtil {
    val TAG = AppIconUtil::class.simpleName!!
    /**
     * Resolved once when the object is first used, so the application context must be available by
     * then.
     */
    private val packageManager = getContext().packageManager
    val directory = File(getContext().getExternalFilesDir(null), "AppIcon/")
    const val uriPrefix = "appIcon://"

    private fun getContext() = applicationContext

    fun getIconPath(packageName: String): String {
        val methodName = getMethodName()
        val pm = packageManager
        val pi = try {
            pm.getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e(TAG, "$methodName: $e")
            return ""
        }
        Log.d(TAG, "$methodName: pkg=$packageName,1t=${pi.firstInstallTime},2t=${pi.lastUpdateTime}")
        // The time is printed as unsigned hex: for package a.b with lastUpdateTime 4096 the name
        // is a.b.1000.png.
        val fileName =
            "${pi.packageName}.${(if (pi.lastUpdateTime > 0) pi.lastUpdateTime else pi.firstInstallTime).toULong().toString(16)}.png"
        val file = File(directory, fileName)
        // An existing file is reused as is, without reading the icon again.
        if (!file.exists()) {
            val ai = try {
                pm.getApplicationIcon(packageName)
            } catch (e: PackageManager.NameNotFoundException) {
                Log.e(TAG, "$methodName: $e")
                return ""
            }
            var bitmap = getBitmap(ai) ?: return ""
            val w = bitmap.width
            val h = bitmap.height
            val targetIconSize = 256
            // Only shrinks, keeping the aspect ratio: 512x300 gives a scale of 0.5 and becomes
            // 256x150, while 200x200 is left untouched.
            if (w > targetIconSize || h > targetIconSize) {
                val scale = targetIconSize.toFloat() / max(w, h)
                bitmap = Bitmap.createScaledBitmap(bitmap, (w * scale).toInt(), (h * scale).toInt(), true)
                Log.d(TAG, "$methodName:$packageName scaledBitmap: ${w}x${h}->${bitmap.width}x${bitmap.height}")
            }
            // The directory is created only right before the first write.
            with(directory) {
                if (!exists()) {
                    mkdirs()
                }
            }
            try {
                file.outputStream().use {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, it)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // A partly written file would be taken as the saved icon next time.
                file.delete()
                return ""
            }
            Log.d(TAG, "$methodName.save,package=$packageName,fileName=$fileName")
        }
        // The same path is returned whether the file was just written or already existed.
        return file.path
    }

    private fun getBitmap(drawable: Drawable): Bitmap? {
        return try {
            when {
                drawable is BitmapDrawable -> drawable.bitmap
                // The background and foreground layers are stacked and drawn at the layer stack's
                // intrinsic size with no mask. A non-positive size makes createBitmap throw, which
                // the catch below turns into null.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && drawable is AdaptiveIconDrawable -> {
                    val backgroundDr = drawable.background
                    val foregroundDr = drawable.foreground
                    val drr = arrayOf(backgroundDr, foregroundDr).toMutableList()
                    val layerDrawable = LayerDrawable(drr.toTypedArray())
                    val width = layerDrawable.intrinsicWidth
                    val height = layerDrawable.intrinsicHeight
                    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(bitmap)
                    layerDrawable.setBounds(0, 0, canvas.width, canvas.height)
                    layerDrawable.draw(canvas)
                    bitmap
                }
                else -> {
                    Log.e(TAG, "getBitmap: unknown type! this=${drawable.javaClass}")
                    null
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "getBitmap: $e")
            null
        }
    }

    /**
     * With deleteAll the whole directory goes; otherwise only files last modified more than five
     * days ago go. The work runs on a new thread, so the call returns before anything is deleted,
     * and nothing happens if the directory is absent.
     */
    fun clearExpired(deleteAll: Boolean = true) {
        Log.logI("clearExpired($deleteAll)->[$directory]", TAG)
        if (directory.exists()) {
            thread(start = true) {
                val result = runCatching {
                    if (deleteAll) {
                        directory.deleteRecursively()
                    } else {
                        // If listFiles returns null, the !! throws inside runCatching and the
                        // failure is logged below.
                        val files = directory.listFiles()!!
                        var count = files.size
                        Log.d(TAG, "ClearExpired: ${count}")
                        files.forEach { file ->
                            val elapsed = System.currentTimeMillis() - file.lastModified()
                            // older than five days
                            if (elapsed > 1000 * 60 * 60 * 24 * 5) {
                                Log.i(TAG, "del expired(${count}): ${file.name}")
                                file.delete()
                                count--
                            }
                        }
                    }
                }
                if (result.isSuccess) {
                    Log.logI("clearExpired() Success", TAG)
                }
                with(result.exceptionOrNull()) {
                    if (this != null) {
                        Log.logE("clearExpired(): $this", TAG)
                    }
                }
            }
        }
    }

    /**
     * Runs on the caller's thread over every installed app. The clearExpired() that follows
     * defaults to deleteAll, so it removes the icons just written.
     */
    fun test() {
        packageManager.getInstalledApplications(0).forEach {
            val pkg = it.packageName
            val icon = getIconPath(pkg)
            Log.e(TAG, "test getIcon-> $icon")
        }
        clearExpired()
    }
}
