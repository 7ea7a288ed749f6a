/*
 * Static log front end that sends each message to every registered adapter, and each adapter
 * filters by its own level. Registration keeps at most one adapter per concrete class, so adding a
 * second ConsoleAdapter replaces the first. The adapter list is one plain ArrayList shared by all
 * callers.
 */
package com.galmera.gameplus.utils.log;

import java.util.ArrayList;

public class Log
{
	/**
	 * Levels are ordered by number so that adapters can filter with a single less-than test.
	 */
	public static final int DEBUG = 10;

	public static final int INFO = 20;

	public static final int WARN = 30;

	public static final int ERROR = 40;

	public static final int FAULT = 50;

	public static boolean isDebug = true;

	private static ArrayList<LogAdapter> listAdapter = new ArrayList<LogAdapter>();

	public static void addAdapter(LogAdapter adapter)
	{
		if(null == adapter)
			return;
		
		for(int i=0; i<listAdapter.size(); i++)
		{
			// The match is on the exact runtime class, so a subclass counts as a different kind of
			// adapter and both stay registered.
			if(adapter.getClass() == listAdapter.get(i).getClass())
			{
				listAdapter.remove(i);
				break;
			}
		}
		listAdapter.add(adapter);
	}

	public static void removeAdapter(LogAdapter adapter)
	{
		for(int i=0; i<listAdapter.size(); i++)
		{
			// Removal matches by identity rather than by class, so only the same instance that was
			// added is removed.
			if(adapter == listAdapter.get(i))
			{
				listAdapter.remove(i);
				break;
			}
		}
	}

	public static void debug(String tag, String msg)
	{
		for(int i=0; i<listAdapter.size(); i++)
		{
			listAdapter.get(i).log(DEBUG, tag, msg);
		}
	}

	public static void error(String tag, String msg)
	{
		for(int i=0; i<listAdapter.size(); i++)
		{
			listAdapter.get(i).log(ERROR, tag, msg);
		}
	}
	
	public static void fault(String tag, String msg)
	{
		for(int i=0; i<listAdapter.size(); i++)
		{
			listAdapter.get(i).log(FAULT, tag, msg);
		}
	}

	public static void info(String tag, String msg)
	{
		for(int i=0; i<listAdapter.size(); i++)
		{
			listAdapter.get(i).log(INFO, tag, msg);
		}
	}
	
	public static void warn(String tag, String msg)
	{
		for(int i=0; i<listAdapter.size(); i++)
		{
			listAdapter.get(i).log(WARN, tag, msg);
		}
	}
}
