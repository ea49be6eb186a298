package com.veldetix.sdk.util;

import android.util.Log;

/**
 * Every level method logs only when debug is true. The _ex methods always log.
 */
public class AFLogger
{
	public static final String TAG = "Nudge";
	private static boolean debug = false;

	public static void logCurrentLocation()
	{
		logCurrentLocation("AdLogger");
	}
	
	public static void logCurrentLocation(String tag)
	{
		if(!debug)
			return;
			
		// A new Throwable captures the current stack. Frame 0 is this method, and at most 15
		// frames are printed.
		StackTraceElement[] stackTrace = (new Throwable()).getStackTrace();
		int stackDepth = stackTrace.length;
		for (int i = 0; i < Math.min(15, stackDepth); i++) {
			StackTraceElement stackElement = stackTrace[i];
			Log.d(tag, stackElement.getClassName()+"."+stackElement.getMethodName()+"(at:"+stackElement.getLineNumber()+")");
		}
	}
	
	public static void v(String str)
	{
		if(!debug)
			return;
		Log.v(TAG, str);
	}
	
	public static void v(Object obj, String str)
	{
		if(!debug)
			return;
		// A null obj prints as "[null]" before the message.
		v("["+(obj!=null?obj.getClass().getSimpleName():null) +"]"+str);
	}
	
	public static void d(String str)
	{
		if(!debug)
			return;
		Log.d(TAG, str);
	}
	
	public static void d(Object obj, String str)
	{
		if(!debug)
			return;
		d("["+(obj!=null?obj.getClass().getSimpleName():null) +"]"+str);
	}
	
	public static void i(String str)
	{
		if(!debug)
			return;
		Log.i(TAG, str);
	}
	
	public static void i(Object obj,String str)
	{
		if(!debug)
			return;
		i("["+(obj!=null?obj.getClass().getSimpleName():null) +"]"+str);
	}
	
	public static void w(String str)
	{
		if(!debug)
			return;
		Log.w(TAG, str);
	}
	
	public static void w(Object obj, String str)
	{
		if(!debug)
			return;
		w("["+(obj!=null?obj.getClass().getSimpleName():null) +"]"+str);
	}
	
	public static void e(String str)
	{
		if(!debug)
			return;
		Log.e(TAG, str);
	}
	
	public static void e(Object obj, String str)
	{
		if(!debug)
			return;
		e("["+(obj!=null?obj.getClass().getSimpleName():null) +"]"+str);
	}

	/**
	 * Logs even when debug is false.
	 */
	public static void e_ex(String str) {
		Log.e(TAG, str);
	}

	public static void w_ex(String str) {
		Log.w(TAG, str);
	}

	public static void i_ex(String str) {
		Log.i(TAG, str);
	}
}
