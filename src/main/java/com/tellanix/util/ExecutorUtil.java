package com.tellanix.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 记录写入与上报共用的单线程执行器，保证记录按提交顺序写入文件
 */
public class ExecutorUtil {

	private static final ExecutorService executor = Executors.newSingleThreadExecutor();

	public static void execute(Runnable runnable) {
		executor.execute(runnable);
	}
}
