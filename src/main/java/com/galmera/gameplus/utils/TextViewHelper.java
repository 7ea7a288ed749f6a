/*
 * Applies a text appearance style on both old and new API levels.
 */
package com.galmera.gameplus.utils;

import android.content.Context;
import android.os.Build;
import android.widget.TextView;

public class TextViewHelper {

	public static void setTextAppearance(Context context, TextView tv, int style) {
		// API 23 added the one-argument overload; older devices use the context form.
		if (Build.VERSION.SDK_INT >= 23) {
			tv.setTextAppearance(style);
		} else {
			tv.setTextAppearance(context, style);
		}
	}
}
