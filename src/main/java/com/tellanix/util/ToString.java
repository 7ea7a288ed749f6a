/*
 * Renders lists of Kv pairs as flat JSON-style objects: null values become empty strings, Long and
 * Integer values appear bare, Booleans become 1 or 0, and anything else is quoted and escaped. The
 * two list renderers share escape for keys and text values, while of(Kvable) and the sys/cus
 * variant delegate to them. It also captures a throwable's stack traces as text and joins strings
 * with commas.
 */
package com.tellanix.util;

import com.tellanix.Kv;
import com.tellanix.Kvable;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

public class ToString {

	public static String of(List<Kv> kvs) {
		if (kvs == null || kvs.size() == 0) return "{}";
		StringBuilder json = new StringBuilder();
		// The separator starts as the opening brace and becomes a comma after the first pair, so
		// [a=1, b=true] gives {"a":1,"b":1}.
		String ch = "{";
		for (Kv kv : kvs) {
			json.append(ch).append( "\"").append(escape(kv.key)).append( "\"").append( ":");
			if (kv.value == null) {
				json.append("\"\"");

			}else if (kv.value instanceof Long || kv.value instanceof Integer) {
				json.append("" + kv.value);

			} else if (kv.value instanceof Boolean) {
				// Booleans are written as the numbers 1 or 0 rather than true or false.
				json.append(((Boolean) kv.value) ? 1 : 0);
			} else {
				json.append("\"").append(escape(String.valueOf(kv.value))).append("\"");
			}
			ch = ",";
		}
		json.append("}");
		return json.toString();
	}

	public static StringBuilder toStringBuilder(List<Kv> kvs) {
		if (kvs == null || kvs.size() == 0) return new StringBuilder("{}");
		StringBuilder json = new StringBuilder();
		String ch = "{";
		for (Kv kv : kvs) {
			json.append(ch).append( "\"").append(escape(kv.key)).append( "\"").append( ":");
			if (kv.value == null) {
				json.append("\"\"");

			}else if (kv.value instanceof Long || kv.value instanceof Integer) {
				json.append("" + kv.value);

			} else if (kv.value instanceof Boolean) {
				json.append(((Boolean) kv.value) ? 1 : 0);
			} else {
				json.append("\"").append(escape(String.valueOf(kv.value))).append("\"");
			}
			ch = ",";
		}
		json.append("}");
		return json;
	}

	public static String of(Kvable kvable) {
		return of(kvable.toKvList());
	}

	public static String of(List<Kv> sysList, List<Kv> cusList) {
		// Nests both lists under fixed keys; a null or empty list renders as {}.
		return "{\"sys\":" + toStringBuilder(sysList) + ",\"cus\":" + toStringBuilder(cusList) + "}";
	}

	public static String of(Throwable throwable) {
		String result = null;
		try{
			StringWriter stringWriter = new StringWriter();
			PrintWriter printWriter = new PrintWriter(stringWriter);
			throwable.printStackTrace(printWriter);
			// Walks the cause chain, printing each cause's trace into the same writer after the
			// top-level one.
			for (Throwable cause = throwable.getCause(); cause != null; cause = cause.getCause()) {
				cause.printStackTrace(printWriter);
			}
			result = stringWriter.toString();
			printWriter.close();
			stringWriter.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		// Stays null if anything above throws, for example when throwable is null.
		return result;
	}

	private static String escape(String text) {
		if (text == null) return null;
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public static String ofStrings(List<String> strings) {
		StringBuilder sb = new StringBuilder();
		for (String tag : strings) {
			// A comma goes before every item except the first, and items are appended without
			// quoting or escaping.
			if(sb.length() > 0) sb.append(',');
			sb.append(tag);
		}
		return sb.toString();
	}
}
