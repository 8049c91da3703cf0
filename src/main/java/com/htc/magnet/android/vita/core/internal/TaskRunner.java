package com.htc.magnet.android.vita.core.internal;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs tasks on a shared pool of daemon threads, never on the caller's thread.
 */
public class TaskRunner {
	private static final ExecutorService sExecutor = Executors.newCachedThreadPool(runnable -> {
		Thread thread = new Thread(runnable, "TaskRunner");
		thread.setDaemon(true);
		return thread;
	});

	public static <T> Future<T> submit(Callable<T> task) {
		return sExecutor.submit(task);
	}
}
