package com.tellanix.util;

import android.content.Context;
import android.widget.Toast;

import java.lang.ref.WeakReference;

/**
 * 吐司封装
 * 提供解决吐司重复，和替换的功能
 *
 */
public class ToastUtil {
	/**
	 * A weak reference, so the cached Toast does not keep its context alive.
	 */
	private static WeakReference<Toast> lastToast;
	/**
	 * 显示吐司
	 *
	 * @param context  上下文
	 * @param text  显示内容
	 */
	public static void show(Context context, CharSequence text) {
		// 如果上一个吐司仍然存在，则复用它
		if (lastToast != null && lastToast.get() != null) {
			// While it is still reachable, the last toast is reused, so quick repeat calls replace
			// its text instead of queueing new toasts.
			Toast currentToast = lastToast.get();
			// 设置消息
			currentToast.setText(text);
			// 显示时间
			currentToast.setDuration(Toast.LENGTH_SHORT);
			// 显示
			currentToast.show();
		} else {
			// 如果发现弱引用为空 或者没有引用对象 则直接生成和显示Toast
			Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
			toast.show();
			lastToast = new WeakReference<Toast>(toast);
		}
	}
}
