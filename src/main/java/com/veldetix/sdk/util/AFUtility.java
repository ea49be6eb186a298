/*
 * Reads a string or int extra from an Intent, returning null or the given default when the intent
 * or its extras are null.
 */
package com.veldetix.sdk.util;

import android.content.Intent;
import android.os.Bundle;

public class AFUtility
{

	static public String getStringFromBundle(Intent intent, String key)
	{
		String retVal = null;
		Bundle extras;
		
		if (intent != null)
		{
			extras = intent.getExtras();
			if (extras != null)
				retVal = extras.getString(key);
		
		}
		
		return retVal;
	}

	static public int getIntFromBundle(Intent intent, String key, int defValue)
	{
		int retVal = defValue;
		Bundle extras;

		if(intent != null)
		{
			extras = intent.getExtras();
			if (extras != null) {
				// Bundle.getInt also returns defValue when the key is missing or holds a non-int
				// value.
				retVal = extras.getInt(key, defValue);
			}
		}
		return retVal;
	}
}
