/*
 * URL-encodes text as UTF-8 through one shared static instance; encode delegates to convertImpl,
 * which returns null on any exception.
 */
package com.veldetix.sdk.util.converter;

import java.net.URLEncoder;

/**
 * URL-encodes a string as UTF-8
 *
 */
public class DefaultToUtf8 extends AFConverter<String, String> {
	private static DefaultToUtf8 instance = new DefaultToUtf8();
	
	public static String encode(String defaultEncodedString) {
		return instance.convertImpl(defaultEncodedString);
	}

	@Override
	protected String convertImpl(String defaultEncodedString) {
		String utf8EncodedString = null;
		
		try {
			// URLEncoder turns spaces into plus signs, so "a b" becomes "a+b".
			utf8EncodedString = URLEncoder.encode(defaultEncodedString,"UTF8");
		}
		// on failure null is returned
		catch(Exception e) {
		}

		return utf8EncodedString;
	}
}
