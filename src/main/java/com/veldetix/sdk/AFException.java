/*
 * Checked exception carrying an integer error code beside its message; the code and message come
 * from an AFExceptionCode type or are passed in directly, and getCode returns the stored code.
 */
package com.veldetix.sdk;

import com.veldetix.sdk.etc.AFExceptionCode;

/**
 * Error exception class of SDK.
 *
 */
public class AFException extends Exception {

	private static final long serialVersionUID = -8434070446318457547L;
	
	private int code;
	
	public AFException(Exception cause) {
		super(cause);
		
		// A wrapped cause has no code of its own, so the unknown-error type is recorded.
		this.code = AFExceptionCode.UNKNOWN_ERROR.getType();
	}

	public AFException (AFExceptionCode exceptionType, Object... args) {
		super(exceptionType.getMessage(args));
		
		this.code = exceptionType.getType();
	}
	
	public AFException (int code, String message) {
		super(message);
		
		this.code = code;
	}
	
	public int getCode() {
		return code;
	}

}
