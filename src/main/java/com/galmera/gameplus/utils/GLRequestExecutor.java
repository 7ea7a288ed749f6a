/*
 * Runs Runnables on a shared fixed pool of 15 threads and queues any extra tasks.
 * OkHttpRequestBase jobs never go to the pool; their doRequest is called directly from the
 * caller's thread.
 */
package com.galmera.gameplus.utils;

import com.galmera.gameplus.utils.network.OkHttpRequestBase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 请求线程池
 *
 */
public class GLRequestExecutor {

	/*
	 * 一次执行最大线程数
	 */
	private static final int THREAD_NUMBER = 15;
	/*
	 * 一次执行最大线程数
	 */
	private static ExecutorService threadPool = Executors.newFixedThreadPool(THREAD_NUMBER);

	/**
	 * add task
	 *
	 */
	public static void doAsync(Runnable job) {
		threadPool.execute(job);
	}

	/**
	 * add task
	 *
	 */
	public static void doAsync(OkHttpRequestBase job) {
		job.doRequest();
	}

}
