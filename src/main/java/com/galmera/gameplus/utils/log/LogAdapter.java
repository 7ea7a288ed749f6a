/*
 * Contract for log sinks: each one receives every levelled message and keeps its own minimum
 * level.
 */
package com.galmera.gameplus.utils.log;

public interface LogAdapter
{
	public void log(int level, String tag, String msg);
	
	public void setLevel(int level);
}
