/*
 * Process-wide singleton around a fixed pool sized at twice the CPU count, so 4 cores give 8
 * threads. Further tasks wait in the pool's queue.
 */
package com.melnotix.mainmodule.common.manage;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {
	private ExecutorService service;
	private static final ThreadPoolManager manager = new ThreadPoolManager();

	private ThreadPoolManager(){
		service = Executors.newFixedThreadPool(
				Runtime.getRuntime().availableProcessors() * 2);
	}

	public static ThreadPoolManager getInstance(){
		return manager;
	}

	public void addTask(Runnable runnable){
		service.execute(runnable);
	}
}
