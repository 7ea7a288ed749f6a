/*
 * Maps a dotted name such as "R.drawable.icon" to a resource ID in the app's own package, or
 * returns 0 when nothing matches.
 */
package com.drarevio.utils;

import android.content.Context;

public final class ResourceHelper {

	private ResourceHelper() {}
	
	public static int getId(Context context, String name) {
		int resId = 0;
		
		if (null != name) {
			// A limit of 3 keeps further dots in the last part, so "R.string.a.b" looks up type
			// "string" with name "a.b".
			String[] items = name.split("\\.", 3);
			if (items.length == 3) {
				resId = context.getResources().getIdentifier(items[2], items[1], context.getPackageName());
			}
		}
		
		return resId;
	}
}
