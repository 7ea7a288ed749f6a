package com.ta.utdid2.common.util;

public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() <= 0;
	}
}
