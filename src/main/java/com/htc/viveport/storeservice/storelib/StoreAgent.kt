/*
 * StoreAgent routes store function calls either to in-process handlers or to a bound remote store
 * service over IPC. Every call goes through call(): callLocal answers a few functions directly;
 * otherwise, if no service is bound, binding starts and a Task is queued in PendingTasks, which
 * onServiceConnected drains; if a service is bound, the Task runs at once. Each Task makes its
 * remote call on the shared executor while a watchdog handler thread enforces the function's
 * timeout, and an AtomicBoolean lets only the first of completion or timeout reach the callback.
 * ServiceConnect guards the bound interface with its monitor and a latch that callSync waits on.
 */
package com.htc.viveport.storeservice.storelib

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import com.htc.viveport.AppIconUtil
import com.htc.viveport.ExecutorEx
import com.htc.viveport.Log
import com.htc.viveport.applicationContext
import com.htc.viveport.getManifestInfo
import com.htc.viveport.isHandTrackingRequired
import com.htc.viveport.methodName
import com.htc.viveport.splitAppDataId
import com.htc.viveport.toJson
import com.htc.viveport.truncate
import java.util.LinkedList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

object StoreAgent {
	internal val TAG: String = javaClass.simpleName

	/**
	 * Runs once, on first access of StoreAgent, so expired icons are cleared before any call is
	 * handled.
	 */
	init {
		Log.w(TAG, methodName + "...")
		AppIconUtil.clearExpired()
	}

	private val executor = ExecutorEx()
	private val connection: ServiceConnect = ServiceConnect()

	private fun onDestroy() {
		connection.cleanupService()
		Task.quit()
	}

	private class ServiceConnect : ServiceConnection {
		private val TAG = "ServiceConnection"
		/**
		 * Counted down when a non-null service is set, so awaitService returns as soon as the
		 * binding completes.
		 */
		private var serviceLatch: CountDownLatch = CountDownLatch(1)
		private var boundService: IStoreService? = null
		val service: IStoreService?
			@Synchronized get() = boundService

		private var bindStartTime: Long = 0

		@Synchronized
		private fun setService(value: IStoreService?) {
			when (value) {
				// A fresh latch is made only when the old one was already released; clearing the
				// service before it ever connected keeps the current latch, so threads already
				// waiting keep waiting on it.
				null -> if (serviceLatch.count <= 0) {
					serviceLatch = CountDownLatch(1)
				}
				else -> serviceLatch.countDown()
			}
			boundService = value
		}

		init {
			Log.w(TAG, methodName + "...")
		}

		@Synchronized
		override fun onServiceConnected(name: ComponentName, binder: IBinder) {
			try {
				Log.w(TAG, "onServiceConnected:$name")
				setService(IStoreService.Stub.asInterface(binder).apply { registerEventReceiver(StoreEventReceiver) })
				Log.w(TAG, "onServiceConnected: mService=:${this.service}")
			} catch (e: Exception) {
				Log.e(TAG, "onServiceConnected:${e.message}")
			}

			// short pause before the queued tasks are run
			Thread.sleep(66)

			PendingTasks.run()
		}

		@Synchronized
		override fun onServiceDisconnected(name: ComponentName) {
			setService(null)
			Log.w(TAG, "onServiceDisconnected:$name")
		}

		@Synchronized
		fun bindService(): Boolean {
			service?.also {
				Log.w(TAG, "Service has been bound")
				return true
			}

			val currTime = System.currentTimeMillis()
			// A bind that succeeded less than 6 s ago counts as still in progress; for example, a
			// bind at t=1000 ms and a retry at t=4000 ms gives 3000 < 6000, so no second bind is
			// started.
			if (Math.abs(currTime - bindStartTime) < 6000) {
				Log.w(TAG, "already binding to Service")
				return true
			}

			Log.i(TAG, "bindService")

			// the car VR build tries the launcher's service first, then falls back to the own package
			if (BuildConfig.TARGET_NAME != "carVrRelease" || !bindService("com.htc.vrs.launcher")) {
				if (!bindService(applicationContext.packageName)) {
					Log.e(TAG, "All bindService() failed!")
					return false
				}
			}
			// Recorded only after a successful bind, so a failed attempt can be retried right
			// away.
			bindStartTime = currTime
			Log.i(TAG, "init OK")
			return true
		}

		/**
		 * Starts the service (as a foreground service on API 26 and later) before binding to it;
		 * the result is that of bindService, and any exception gives false.
		 */
		private fun bindService(pkgName: String): Boolean {
			val serviceClassName = "com.htc.viveport.storeservice.StoreService"
			val intent = Intent().setComponent(ComponentName(pkgName, serviceClassName))
			Log.i(TAG, "Starting service...$pkgName/$serviceClassName")
			return try {
				val cName = applicationContext.run {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						startForegroundService(intent)
					} else {
						startService(intent)
					}
				}
				Log.i(TAG, "startService()->$cName")
				applicationContext.bindService(intent, this, Context.BIND_AUTO_CREATE).apply {
					Log.i(TAG, "bindService()->$this")
				}
			} catch (e: Exception) {
				Log.e(TAG, "bindService: ${e.message}")
				false
			}
		}

		@Synchronized
		fun cleanupService() {
			// Does nothing when no service is set, for example after onServiceDisconnected has
			// already cleared it.
			this.service?.also {
				try {
					applicationContext.unbindService(this)
				} catch (e: IllegalArgumentException) {
					Log.e(TAG, "Unable to unbind from viveport service (already unbound)")
				}
				Log.i(TAG, "cleanupService. ")
				setService(null)
			}
		}

		/**
		 * Not synchronized: waiting while holding the monitor would block onServiceConnected,
		 * which needs that monitor to release the latch; the wait lasts at most 3 s.
		 */
		fun awaitService(): Boolean {
			if (boundService != null) return true
			return serviceLatch.await(3, TimeUnit.SECONDS).also {
				if (!it) Log.e(TAG, "awaitService() Timeout!!!")
			}
		}
	}

	@Deprecated("use sync call")
	private fun serviceCallAsync(
		function: AppFunction,
		parameters: Array<String>,
		callback: (Result.() -> Unit)?
	) {
		connection.service?.callAsync(object : IStoreServiceCallback.Stub() {
			override fun done(status: String, message: String?) {
				// Status.valueOf throws for a status name that the enum does not contain.
				val st = Status.valueOf(status)
				Log.d(TAG, "$function.invoke($st)", 77)
				callback?.invoke(Result(st, message.orEmpty()))
			}
		}, function.javaClass.simpleName, function.funName, parameters)
	}

	/**
	 * The reply uses element 0 for a Status name and element 1 for the message; with no bound
	 * service the !! throws, and inside a Task that becomes an ERROR result.
	 */
	private fun serviceCall(function: IFunction, parameters: Array<out String?>): Array<String> {
		val s = System.currentTimeMillis()
		val ss = connection.service?.call(function.javaClass.simpleName, function.funName, parameters)!!
		Log.d(TAG, "${System.currentTimeMillis() - s}~$function(${parameters.joinToString()})->(${ss.joinToString()})", 39)
		return ss
	}

	private object PendingTasks {
		private val tasks = LinkedList<Task>()

		@Synchronized
		fun run() {
			while (true) {
				val task = tasks.poll() ?: break
				try {
					Log.i(TAG, "run(${tasks.size})->${task.function}")
					task.run()
				} catch (e: Exception) {
					Log.e(TAG, "${task::class.java.simpleName}::run error!$e")
					task.callback?.invoke(Result(Status.ERROR, e.toString()))
				}
			}
		}

		@Synchronized
		fun add(t: Task): Boolean {
			return tasks.offer(t).also { Log.i(TAG, "PendingTasks.add(${tasks.size})") }
		}
	}

	private data class Task(
		val callback: (Result.() -> Unit)?,
		val function: IFunction,
		val runnable: () -> Array<String>
	) {
		/**
		 * Claimed once via getAndSet(false) by whichever comes first, the watchdog or the finished
		 * call; the other side then does nothing.
		 */
		var valid = AtomicBoolean(true)

		companion object {
			// handler on a watchdog thread that reports task timeouts; started again after quit
			private var watchdog: Handler? = null
			private val mHandler: Handler
				@Synchronized get() = watchdog
					?: HandlerThread("storeAgent watchdog").apply { start() }.run { Handler(looper) }.also { watchdog = it }

			@Synchronized
			fun quit() {
				// Quitting the looper ends the thread; the next mHandler access starts a new one.
				watchdog?.looper?.quit()
				watchdog = null
			}

		}

		fun run() {
			val timeout = function.timeout
			// The timeout is in seconds; for example, timeout=5 posts the watchdog with a 5000 ms
			// delay, and zero or less disables it.
			val timeoutRunnable: Runnable? = if (timeout <= 0) null else Runnable {
				if (valid.getAndSet(false)) {
					val msg = "$function: timeout by watchdog:$timeout"
					Log.w(TAG, msg)
					callback?.invoke(Result(Status.ERROR, msg))
				}
			}
			timeoutRunnable?.also {
				Log.i(TAG, "$function:Start monitoring timeout=$timeout")
				mHandler.postDelayed(it, timeout * 1000L)
			}
			executor.submit {
				// A failed remote call is reported like an ERROR reply.
				val ss: Array<String> = try {
					runnable.invoke()
				} catch (e: Exception) {
					arrayOf(Status.ERROR.name, e.toString())
				}
				// True means the watchdog has not fired, so its pending runnable is removed and
				// the reply is delivered.
				val processed = valid.getAndSet(false)
				if (processed) {
					timeoutRunnable?.also {
						Log.i(TAG, "$function:Clearing timeout=$timeout")
						mHandler.removeCallbacks(it)
					}
				}
				// A reply with fewer than two elements throws here, inside the executor task.
				val status = Status.valueOf(ss[0])
				val result = ss[1]
				if (processed) {
					callback?.invoke(Result(status, result))
				} else Log.w(TAG, "$function:(timed out=$timeout) ignore $function.invoke($status)")
			}
		}
	}

	fun call(function: IFunction, vararg parameters: String?, callback: (Result.() -> Unit)? = null) {
		// Parameters are truncated only for logging; the full values are sent to the service.
		val params: List<String?> = parameters.map { it?.let { it.truncate(9) } }
		// Hex hash of the callback, used only to match this call in the logs.
		val cb = (callback?.hashCode() ?: 0).toString(16)
		Log.d(TAG, "call $function(${params.joinToString()}) {$cb}")
		// Locally handled functions never reach the service, and their callback runs on the
		// calling thread.
		if (callLocal(function, *parameters, callback = callback)) return
		val runnable = { serviceCall(function, parameters) }
		if (connection.service == null) {
			if (connection.bindService()) {
				// Queued tasks start from onServiceConnected once the binding completes, or here if
				// it completed while this task was being queued.
				PendingTasks.add(Task(callback, function, runnable))
				if (connection.service != null) PendingTasks.run()
			} else {
				// No task is queued when binding fails; the caller gets the error at once.
				callback?.invoke(Result(Status.ERROR, "bindService failed"))
			}
		} else {
			Task(callback, function, runnable).run()
		}
	}

	fun callIt(function: IFunction, parameters: Array<String>, callback: (Result.() -> Unit)? = null) {
		// Wraps the callback so that a null callback still gives call() a non-null lambda.
		call(function, *parameters) { callback?.invoke(this) }
	}

	fun call(callback: (Result.() -> Unit)?, function: IFunction, vararg parameters: String) {
		call(function, *parameters) { callback?.invoke(this) }
	}

	@Deprecated("After testing on Focus+(Qualcomm 835), the fastest IPC call takes 1~9ms, so it will impact the render thread")
	fun callSync(function: IFunction, parameters: Array<String>, callback: (Result.() -> Unit)? = null): Boolean {
		val cb = (callback?.hashCode() ?: 0).toString(16)
		Log.d(TAG, "callSync($cb,$function, ${parameters.joinToString()})")
		if (connection.service == null) {
			if (connection.bindService()) {
				Log.i(TAG, "callSync init Service, thread(${Thread.currentThread().name})")
				if (!connection.awaitService()) return false
			} else return false
		}
		serviceCall(function, parameters).also { callback?.invoke(Result(Status.valueOf(it[0]), it[1])) }
		Log.d(TAG, "callSync init Service, thread(${Thread.currentThread().name})")
		return true
	}

	/**
	 * Returns true when the function was handled here and its callback has been invoked; false
	 * sends the call on to the service.
	 */
	private fun callLocal(function: IFunction, vararg parameters: String?, callback: (Result.() -> Unit)?): Boolean {
		val result = when (function) {
			Function.Prepare -> if (connection.bindService()) Result(Status.SUCCESS) else Result(Status.ERROR, "bindService error")
			Function.UnInit  -> {
				// Unbinds and stops the watchdog thread; the executor stays, so later calls can
				// bind again.
				onDestroy()
				Result(Status.SUCCESS)
			}
			AppFunction.IsHandTrackingRequired  -> {
				// The package name is the second part of the first parameter after splitAppDataId;
				// a null parameter or an empty name gives ERROR.
				val packageName = parameters[0]?.let { it.splitAppDataId() }?.second
				if(packageName.isNullOrEmpty()){
					Result(Status.ERROR, "Package name is null or empty.")
				} else {
					// SUCCESS or ERROR carries the yes/no answer, and the message is the package
					// name in both cases.
					Result(if (isHandTrackingRequired(packageName)) Status.SUCCESS else Status.ERROR, packageName)
				}
			}
			AppFunction.GetManifestInfo         -> {
				val packageName = parameters[0]?.let { it.splitAppDataId() }?.second
				if(packageName.isNullOrEmpty()){
					Result(Status.ERROR, "Package name is null or empty.")
				} else {
					try {
						val manifestInfo = getManifestInfo(packageName)
						// A null JSON string is sent as an empty message.
						Result(Status.SUCCESS, manifestInfo.toJson().orEmpty())
					} catch (e: Exception){
						Log.d(TAG, "Exceptiont=${e.message.orEmpty()}")
						Result(Status.ERROR, e.message.orEmpty())
					}
				}
			}
			else                                -> return false
		}
		Log.d(TAG, "local $function.invoke($result)")
		callback?.invoke(result)
		return true
	}
}
