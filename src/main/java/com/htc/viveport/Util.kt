/*
 * Holds shared helpers for the store service: a kotlinx JSON instance that skips unknown keys and
 * a Gson instance with custom Date and AppDataId adapters, small timing, string and hex helpers,
 * process-wide lazy values, file persistence through Java serialization, a blocking callback
 * bridge, and manifest checks on installed packages. The application context is resolved once, and
 * the preferences, local-stage flag, file and manifest helpers all read through it. So whichever
 * of them runs first triggers the resolution, which can block a worker thread for up to six
 * seconds while the main loop answers.
 */
package com.htc.viveport

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.os.Process
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import com.htc.viveport.storeservice.storelib.Status
import com.htc.viveport.storeservice.storelib.ViveportException
import com.htc.viveport.storeservice.storelib.data.AppDataId
import com.htc.viveport.storeservice.storelib.data.ManifestInfo
import com.unity3d.player.UnityPlayer
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.math.BigInteger
import java.util.Date
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

private const val TAG = "Util"
@JvmField
val myJson = Json {
    // Decoding skips JSON fields that the target class does not declare instead of failing.
    ignoreUnknownKeys = true
}
@JvmField
val myGson = GsonBuilder().registerTypeAdapter(Date::class.java, object : TypeAdapter<Date>() {
    override fun write(out: JsonWriter, value: Date) {
        out.value(value.time)
    }

    override fun read(`in`: JsonReader) = Date(`in`.nextLong())
}.nullSafe())
    .registerTypeAdapter(AppDataId::class.java, object : TypeAdapter<AppDataId>(){
        // Writing uses toString and reading uses AppDataId.toAppDataId, so the two must round-trip
        // for stored JSON to load again.
        override fun write(out: JsonWriter, value: AppDataId) {
            out.value(value.toString())
        }

        override fun read(`in`: JsonReader) = AppDataId.toAppDataId(`in`.nextString())

    }.nullSafe())
    .disableHtmlEscaping()
    .create()
private const val META_DATA_KEY_NUM_DOF_CONTROLLER = "com.htc.vr.content.NumDoFController"
private const val META_DATA_KEY_NUM_CONTROLLER = "com.htc.vr.content.NumController"
private const val META_DATA_DOF_3_6DOF = "3,6DoF"
private const val META_DATA_DOF_3DOF = "3DoF"
private const val META_DATA_DOF_6DOF = "6DoF"
private const val META_DATA_DOF_NUM_1 = "1"
private const val META_DATA_DOF_NUM_2 = "2"
private const val WAVE_FEATURE_HANDTRACKING = "wave.feature.handtracking"
inline fun <reified T> T.toJsonString(): String = getMyJson().encodeToString(this)
inline fun <reified T> String.toJsonObject(): T = getMyJson().decodeFromString(this)
fun getMyJson() = myJson

fun Any.toJson(): String = myGson.toJson(this)
/**
 * T::class.java drops type arguments, so a generic target such as List<Foo> gets Gson's default
 * element types, not Foo.
 */
inline fun <reified T> String.toJsonObj() = getMyGson().fromJson(this, T::class.java)
fun getMyGson() = myGson

/**
 * Wall-clock time is measured; if function throws, the exception propagates and loggingFunction is
 * not called.
 */
fun <T> measureTimeMillis(loggingFunction: (Long, T) -> Unit, function: () -> T): T {
    val start = System.currentTimeMillis()
    val result = function()
    val elapsed = System.currentTimeMillis() - start
    loggingFunction(elapsed, result)
    return result
}

/**
 * The suffix carries the original length, e.g. "abcdef".truncate(3) gives "abc...6"; a string
 * exactly length long is returned unchanged.
 */
fun String.truncate(length: Int): String {
    if (this.length > length) {
        return take(length) + "..." + this.length
    }
    return this
}

inline fun <reified T> getClassName(): String {
    return T::class.java.simpleName
}

fun getMethodName(): String {
    // Frame 0 is getMethodName itself, so frame 1 names its caller.
    return Throwable().stackTrace[1].methodName
}

val methodName: String
    /**
     * Frame 0 is this getter, so frame 1 is the code that read the property; Java callers see the
     * getter as methodNameOfCaller.
     */
    @JvmName("methodNameOfCaller") get() = Throwable().stackTrace[1].methodName

/**
 * Adds divisor minus one before integer division, e.g. (10, 4) gives 13/4 = 3 and (8, 4) gives
 * 11/4 = 2; expects a positive divisor and num + divisor - 1 within Int range.
 */
fun divRoundUp(num: Int, divisor: Int): Int {
    return (num + divisor - 1).div(divisor)
}

fun ByteArray?.toHexString(): String {
    if (this == null) return "null"
    if (this.isEmpty()) return "empty"
    // Signum 1 reads the bytes as unsigned, and leading zeros are dropped, e.g. bytes 00 0A give
    // "a", not "000a".
    return BigInteger(1, this).toString(16)
}

fun <T> lazyGlobal(logTag: String, initializer: () -> T): LazyEx<T> = LazyEx(logTag, true, initializer)

val myUid by lazy {
    Process.myUid()
}

val myPid by lazy {
    Process.myPid()
}

val mainHandler by lazy {
    Handler(Looper.getMainLooper())
}

@SuppressLint("PrivateApi")
private fun applicationContext(): Context {
    // currentApplication is static, so it is invoked with a null receiver; a null result makes the
    // cast throw.
    var methodCurrentApplication = Class.forName("android.app.ActivityThread").getMethod("currentApplication")
    var application = methodCurrentApplication.invoke(null) as Application
    var context = application.applicationContext
    Log.i(TAG, "applicationContext()->" + context)
    return context
}

// Not locked while it runs, so a main thread that asks meanwhile resolves its own and does not
// wait on a worker that waits on it.
val applicationContext by lazy(LazyThreadSafetyMode.PUBLICATION) {
    findAppContext()
}

// Off the main thread, falls back to the Unity activity or waits for the main loop to resolve the context.
private fun findAppContext(): Context {
    var context: Context? = null
    if (Looper.getMainLooper().isCurrentThread) {
        Log.i(TAG, "applicationContext on MainThread")
        context = applicationContext()
    }else {
        Log.i(TAG, "applicationContext Not on MainThread!")
        // Uses the application context of Unity's current activity when one exists, avoiding a
        // round trip to the main thread.
        val unityContext = UnityProxy.currentActivity?.applicationContext
        if (unityContext != null) {
            Log.i(TAG, "applicationContext by UnityProxy->=" + unityContext)
            context = unityContext
        }else {
            val start = System.currentTimeMillis()
            val latch = CountDownLatch(1)
            // The posted block writes the captured context, and countDown makes that write visible
            // to this thread once await returns.
            mainHandler.post{
                Log.i(TAG, "get applicationContext on MainLoop")
                context = applicationContext()
                latch.countDown()
            }
            // On timeout context stays null, so the !! below throws NullPointerException and the
            // lazy caller gets no value.
            if (!latch.await(6, TimeUnit.SECONDS)) Log.e(TAG, "applicationContext Timeout!!!")
            val elapsed = System.currentTimeMillis() - start
            Log.w(TAG, "t=$elapsed:done applicationContext from MainLoop->" + context!!)
        }
    }
    return context!!
}

val sharedPreferences by lazy {
    applicationContext.getSharedPreferences(applicationContext.packageName + "_preferences", Context.MODE_PRIVATE)!!
}

val localStage by lazy {
    // The && short-circuits, so preferences are only opened for packages whose name contains
    // localstage; the result is fixed after first access.
    applicationContext.packageName.contains("localstage") &&
            sharedPreferences.getBoolean("wave_appstore_localstage", false)
}

val applicationContextOfUnity by lazy {
    // No fallback: this reads UnityPlayer.currentActivity on first access and caches that context.
    UnityPlayer.currentActivity.applicationContext
}

fun Any.saveObject(fileName: String) {
    // The object must be serializable. Every error is logged, never thrown. MODE_PRIVATE overwrites
    // the file.
    runCatching {
        applicationContext.openFileOutput(fileName, Context.MODE_PRIVATE).use { stream ->
            ObjectOutputStream(stream).use {
                it.writeObject(this)
                it.flush()
            }
        }
    }.onSuccess {
        Log.i(TAG, "saveObject $fileName OK")
    }.onFailure {
        Log.e(TAG, "saveObject $fileName err: $it")
    }
}

@Suppress("UNCHECKED_CAST")
fun <R> loadObject(fileName: String): R? = runCatching {
    applicationContext.openFileInput(fileName).use { stream ->
        ObjectInputStream(stream).use {
            it.readObject() as R
        }
    }
}.onSuccess {
    Log.i(TAG, "load $fileName OK")
}.onFailure {
    Log.e(TAG, "load $fileName err: $it")
}.getOrNull()

/**
 * block receives the CallbackResult and must complete it, since this thread waits in await; if
 * interrupted, the stack trace is printed and whatever result holds is returned.
 */
fun <R> runCallback(block: (CallbackResult<R>) -> Unit): R {
    val runCallback = CallbackResult<R>()
    val startTime = System.currentTimeMillis()
    block(runCallback)
    try {
        runCallback.await()
    } catch (e: InterruptedException) {
        e.printStackTrace()
    }
    Log.d("runCallback", "t=" + (System.currentTimeMillis() - startTime))
    @Suppress("UNCHECKED_CAST")
    return runCallback.result as R
}

fun String.splitAppDataId(): Pair<String, String> {
    // Only the first '&' splits, e.g. "abc&1&2" gives ("abc", "1&2"); with no '&', "abc" gives
    // ("abc", "abc") because the first and last elements are the same.
    val array = this.split('&', limit = 2)

    val id = array.firstOrNull() ?: ""
    val version = array.lastOrNull() ?: ""

    return Pair(id, version)
}

/**
 * Any failure, including a package that is not installed, becomes a ViveportException with
 * Status.ERROR.
 */
fun getManifestInfo(packageName: String): ManifestInfo {
    return try {
        ManifestInfo(isControllerSupported(packageName), isHandTrackingSupported(packageName))
    } catch (e: Exception) {
        throw ViveportException(Status.ERROR, e.message ?: "");
    }
}

/**
 * Required means controllers are not supported but hand tracking is declared; any exception, such
 * as a missing package, gives false.
 */
fun isHandTrackingRequired(packageName: String): Boolean {
    return try {
        !isControllerSupported(packageName) && isHandTrackingSupported(packageName)
    } catch (e: Exception) {
        false
    }
}

fun isHandTrackingSupported(packageName: String): Boolean {
    val isHandTrackingSupported = try {
        val packageManager = applicationContext.packageManager
        val packageInfo =
            packageManager?.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS)
        // reqFeatures lists the package's uses-feature entries and is null when none are declared,
        // which counts as unsupported.
        packageInfo?.reqFeatures
            ?.any { WAVE_FEATURE_HANDTRACKING == it.name }
            ?: false // no hand tracking entry in req_features
    } catch (e: PackageManager.NameNotFoundException) {
        Log.d(TAG, "isHandTrackingRequired->${packageName} is not installed.")
        throw e
    } catch (e: Exception) {
        throw e
    }
    Log.d(TAG, "isHandTrackingRequired->" + isHandTrackingSupported)
    return isHandTrackingSupported
}

fun isControllerSupported(packageName: String): Boolean {
    val isSupported = try {
        val packageManager = applicationContext.packageManager
        packageManager?.getApplicationInfo(
            packageName,
            PackageManager.GET_META_DATA
        )
            ?.metaData?.let { metaData ->
                val dof = metaData.getString(META_DATA_KEY_NUM_DOF_CONTROLLER) ?: ""
                // A value like "1,2" is stored as a string, while a single number is stored as an
                // int, for which getString returns null; getInt then supplies it, or 0 when
                // absent.
                val num = metaData.getString(META_DATA_KEY_NUM_CONTROLLER)
                    ?: metaData.getInt(META_DATA_KEY_NUM_CONTROLLER, 0).toString()

                // Spaces are removed before splitting, e.g. dof "6DoF" with num " 1, 2" gives
                // ["1","2"] and true, while num 0 gives ["0"] and false.
                val nums = num.replace(" ", "").split(",")
                (dof == META_DATA_DOF_3DOF || dof == META_DATA_DOF_6DOF || dof == META_DATA_DOF_3_6DOF)
                        && !nums.firstOrNull { it == META_DATA_DOF_NUM_1 || it == META_DATA_DOF_NUM_2 }.isNullOrEmpty()
            }
            ?: false // metaData == null (no com.htc.vr.content.NumController)
    } catch (e: PackageManager.NameNotFoundException) {
        Log.d(TAG, "isControllerSupported->${packageName} is not installed.")
        throw e
    } catch (e: Exception) {
        throw e
    }
    Log.d(TAG, "isControllerSupported->" + isSupported)
    return isSupported
}
