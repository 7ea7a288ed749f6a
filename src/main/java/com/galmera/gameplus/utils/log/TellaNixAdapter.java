/*
 * Log adapter that sends each non-null message at or above its threshold through the imported
 * onEvent call, as a logReport event labelled with the tag and carrying the message under the key
 * data.
 */
package com.galmera.gameplus.utils.log;

import android.content.Context;

import com.tellanix.TellaNix;

import java.util.HashMap;
import java.util.Map;

public class TellaNixAdapter implements LogAdapter
{
	private int level;
	private Context context;
	
	public TellaNixAdapter(Context context, int level)
	{
		this.context = context;
		this.level = level;
	}
	
	public void setLevel(int level)
	{
		this.level = level;
	}
	
	@Override
	public void log(int level, String tag, String msg)
	{
		if(null == msg)
			return;
		
		if(level<this.level)
			return;
		
		Map<String, String> data = new HashMap<String, String>();
		// Double quotes are removed first, so the message say "hi" is sent as say hi.
		data.put("data", msg.replaceAll("\"", ""));
		TellaNix.onEvent(context, "logReport", tag, data);
	}
}
