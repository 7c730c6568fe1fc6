/*
 * Measures the status bar height once from the window's visible frame and can let the layout
 * extend beneath it. It also keeps the window's fullscreen flag in step with a stored setting.
 * initialize does the measuring and notifies the listener. setFullsreen applies its setting at
 * once only after initialize has run; until then initialize applies it.
 */
package com.zenveria.android.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class WindowMediator {
	
	/**
	 * -1 means not yet measured. It stays -1 when the visible frame's top is 0, so each later
	 * initialize call tries again.
	 */
	private int statusBarHeight=-1;
	private final Activity activity;
	private boolean fullscreen;
	private boolean initialized;
	private WindowMediatorListener listener;
	
	public WindowMediator(Activity activity)
	{
		this.activity=activity;
	}
	
	public interface WindowMediatorListener
	{
		void onInitialized(WindowMediator listenerTarget);
	}
	
	public void setListener(WindowMediatorListener listener)
	{
		this.listener=listener;
	}
	
	public void initialize(boolean extendUnderStatusBar)
	{
		if(statusBarHeight<0)
		{
			Rect r = new Rect();
			Window window = activity.getWindow();
			if(window!=null)
			{			
				View view = window.getDecorView();
				if(view!=null)
				{
					view.getWindowVisibleDisplayFrame(r);	
					if(r.top>0)
					{
						statusBarHeight=r.top;
						if(extendUnderStatusBar)
						{
							window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
									| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
						}
					}
				}
			}
			
			initialized=true;
			// The listener is notified only after a successful measurement. initialized is set
			// either way, so setFullsreen takes effect from now on.
			if(statusBarHeight>=0 && listener!=null)
			{
				listener.onInitialized(this);
			}
			
		}
		if(fullscreen)
		{
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);		
		}
		else
		{
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
	}
	
	public void setFullsreen(boolean fullscreen)
	{
		this.fullscreen=fullscreen;
		
		if(initialized)
		{
			if(fullscreen)
			{
				activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);		
			}
			else
			{
				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);		
			}
		}
	}
	
	public int getStatusBarHeight()
	{
		return statusBarHeight;
	}
	
}
