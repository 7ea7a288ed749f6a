/*
 * Runs Runnables one at a time, in submission order, on one shared background thread;
 * OkHttpRequestBase jobs instead have doRequest called directly by the caller.
 */
package com.galmera.gameplus.utils;

import com.galmera.gameplus.utils.network.OkHttpRequestBase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 单个请求线程
 */
public class GLRequestSingleExecutor {

	/**
	 * 单线程执行器
	 */
	private static ExecutorService threadPool = Executors.newSingleThreadExecutor();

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
