/*
 * Sends log lines to android.util.Log under the tag "Nudge". Each level method returns at once
 * unless the static debug flag is true; only e_ex, w_ex and i_ex log regardless of it. The caller
 * overloads put the caller's simple class name in brackets and pass through the plain overload of
 * the same level, so "[Foo]msg" is what reaches Log.
 */
package com.veldetix.sdk.util;

import android.util.Log;

public class AFLogger
{
	public static final String TAG = "Nudge";
	/**
	 * Starts false, so by default only the _ex methods produce output.
	 */
	private static boolean debug = false;

	public static void logCurrentLocation()
	{
		logCurrentLocation("AdLogger");
	}
	
	public static void logCurrentLocation(String tag)
	{
		if(!debug)
			return;
			
		// Index 0 of this trace is this method itself; through the no-argument overload, index 1
		// is that overload, so real callers appear further down.
		StackTraceElement[] stackTrace = (new Throwable()).getStackTrace();
		int stackDepth = stackTrace.length;
		// Prints at most 15 frames, each as class.method(at:line), at debug level under the given
		// tag rather than TAG.
		for (int i = 0; i < Math.min(15, stackDepth); i++) {
			StackTraceElement stackElement = stackTrace[i];
			Log.d(tag, stackElement.getClassName()+"."+stackElement.getMethodName()+"(at:"+stackElement.getLineNumber()+")");
		}
	}
	
	public static void v(String message)
	{
		if(!debug)
			return;
		Log.v(TAG, message);
	}
	
	public static void v(Object caller, String message)
	{
		if(!debug)
			return;
		// A null caller prints as "[null]" before the message.
		v("["+(caller!=null?caller.getClass().getSimpleName():null) +"]"+message);
	}
	
	public static void d(String message)
	{
		if(!debug)
			return;
		Log.d(TAG, message);
	}
	
	public static void d(Object caller, String message)
	{
		if(!debug)
			return;
		d("["+(caller!=null?caller.getClass().getSimpleName():null) +"]"+message);
	}
	
	public static void i(String message)
	{
		if(!debug)
			return;
		Log.i(TAG, message);
	}
	
	public static void i(Object caller,String message)
	{
		if(!debug)
			return;
		i("["+(caller!=null?caller.getClass().getSimpleName():null) +"]"+message);
	}
	
	public static void w(String message)
	{
		if(!debug)
			return;
		Log.w(TAG, message);
	}
	
	public static void w(Object caller, String message)
	{
		if(!debug)
			return;
		w("["+(caller!=null?caller.getClass().getSimpleName():null) +"]"+message);
	}
	
	public static void e(String message)
	{
		if(!debug)
			return;
		Log.e(TAG, message);
	}
	
	public static void e(Object caller, String message)
	{
		if(!debug)
			return;
		e("["+(caller!=null?caller.getClass().getSimpleName():null) +"]"+message);
	}

	public static void e_ex(String message) {
		Log.e(TAG, message);
	}

	public static void w_ex(String message) {
		Log.w(TAG, message);
	}

	public static void i_ex(String message) {
		Log.i(TAG, message);
	}
}
