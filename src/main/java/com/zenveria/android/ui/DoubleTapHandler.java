package com.zenveria.android.ui;

import android.os.SystemClock;

public class DoubleTapHandler {
	
	/**
    * Make sure only one click event can be handled each 1000ms
    */
    private static long lastClickTime = 0;
    private static final long MIN_CLICK_INTERVAL = 1000;
	
	public static void avoid() throws DoubleTapException
	{
		long time = SystemClock.elapsedRealtime();	
		long delay = time - lastClickTime;
		// The timestamp is static, so all callers share one window; a gap of exactly 1000 ms is
		// still rejected.
		if (delay <= MIN_CLICK_INTERVAL) {
			throw new DoubleTapException();
		}	
		// Rejected calls leave lastClickTime unchanged, so the window counts from the last
		// accepted click.
		lastClickTime=time;
	}
}
