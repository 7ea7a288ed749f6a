/*
 * Declares static HTTP helpers keyed by a tag object: GET and POST with headers and optional
 * parameters, a POST of raw content with a timestamp, cancelling by tag, connection and finish
 * timeouts, and a mock path setting.
 */
package com.galmera.gameplus.utils.network;

import java.util.Map;

public class Http {

	public static void cancel(Object object)
	{

	}

	public static void post(Object tag, String url, Map<String, String> headers)
	{

	}

	public static void post(Object tag, String url, Map<String, String> headers, Map<String, String> params)
	{

	}

	public static void post(Object tag, String url, String content, String timestamp)
	{

	}

	public static void get(Object tag, String url, Map<String, String> headers)
	{

	}

	public static void get(Object tag, String url, Map<String, String> headers, Map<String, String> params)
	{

	}

	public static void setTimeout(int connectTimeout, int netFinishedTimeout)
	{

	}

	public static void setMockPath(String path)
	{

	}

}
