/*
 * Shares one fixed pool of three threads across the app. execute ignores null tasks, and tasks
 * beyond the three running ones wait in the pool's queue.
 */
package com.cloud.intecept.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadPool {

	private static ExecutorService executor = Executors.newFixedThreadPool(3);
	
	public static ExecutorService getExecutor() {
		return executor;
	}
	
	public static void execute(Runnable command) {
		if(command != null) {
			executor.execute(command);
		}
	}
}
