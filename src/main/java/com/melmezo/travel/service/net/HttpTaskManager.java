package com.melmezo.travel.service.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared background pool: screens submit their network and disk work here and post the
 * results back through their own handlers.
 */
public class HttpTaskManager {

	/**
	 * At most four tasks run at once; further ones wait in the pool's unbounded queue, in
	 * submission order.
	 */
	private static final int POOL_SIZE = 4;

	private static HttpTaskManager instance;

	private final ExecutorService pool = Executors.newFixedThreadPool(POOL_SIZE);

	private HttpTaskManager() {
	}

	public static synchronized HttpTaskManager getInstance() {
		if (instance == null) {
			instance = new HttpTaskManager();
		}
		return instance;
	}

	/**
	 * Runs the task on the pool; an exception it throws ends that task only.
	 */
	public void submit(Runnable task) {
		// The returned Future is dropped, so a task's exception is kept in it and never surfaces.
		pool.submit(task);
	}
}
