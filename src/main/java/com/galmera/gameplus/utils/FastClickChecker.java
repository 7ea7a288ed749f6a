/*
 * Treats a call within 1000 ms of the last accepted call as fast; fast calls leave that time
 * unchanged, and the first call is never fast.
 */
package com.galmera.gameplus.utils;

public class FastClickChecker {
	private static final long FAST_CLICK_INTERVAL = 1000;

	private long lastClickTime;
	
	public boolean isFastClick() {
        long time = System.currentTimeMillis();   
        long timeD = time - lastClickTime;   
        if ( 0 <= timeD && timeD <= FAST_CLICK_INTERVAL) {   
            return true;   
        }   
        lastClickTime = time;   
        return false;   
    }
}
