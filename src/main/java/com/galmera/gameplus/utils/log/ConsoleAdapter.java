/*
 * Log adapter that writes to the Android system log and maps each level to the matching call;
 * FAULT is written as an error.
 */
package com.galmera.gameplus.utils.log;

public class ConsoleAdapter implements LogAdapter
{
	private int level;
	
	public ConsoleAdapter(int level)
	{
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
		
		// For example, with a threshold of WARN (30), an INFO (20) message is dropped.
		if(level<this.level)
			return;
		
		if(level == Log.DEBUG)
		{
			android.util.Log.d(tag, msg);
		}
		else if(level == Log.INFO)
		{
			android.util.Log.i(tag, msg);
		}
		else if(level == Log.WARN)
		{
			android.util.Log.w(tag, msg);
		}
		else if(level == Log.ERROR)
		{
			android.util.Log.e(tag, msg);
		}
		else if(level == Log.FAULT)
		{
			android.util.Log.e(tag, msg);
		}
	}
}
