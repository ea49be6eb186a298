/*
 * Holds one java.util.Timer at a time and runs a task once after delay ms. start ignores negative
 * delays and first cancels any pending timer.
 */
package com.veldetix.sdk.util;

import java.util.Timer;
import java.util.TimerTask;

public class AFTimer {
	private Timer timer = null;
	private TimerTask timerTask = null;
	
	public void start(long delay, TimerTask timerTask)
	{
		if(delay<0)
			return;
		
		stop();

		this.timer = new Timer();
		this.timerTask = timerTask;
		this.timer.schedule(this.timerTask, delay);
	}
	
	public void stop()
	{
		if(timer!=null && timerTask!=null)
		{
			timer.cancel();
			timer.purge();
			timer = null;
			timerTask = null;
		}
	}
	
	public boolean isRunning()
	{
		// Stays true after the task has run, until stop is called.
		return timer!=null?true:false;
	}
}
