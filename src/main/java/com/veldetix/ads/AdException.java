package com.veldetix.ads;

import com.veldetix.sdk.etc.AFExceptionCode;

/**
 * <h1>Ad Exception of Ad Fresca.</h1>
 * <p>
 * An exception carrying an Ad Fresca error code. <b>(DEPRECATED)</b>
 * </p>
 */
@Deprecated
public class AdException extends Exception {
	private static final long serialVersionUID = 1L;
	private int type;

	/**
	 * The wrapped exception is dropped; only the UNKNOWN_ERROR code and its message are kept.
	 */
	public AdException(Exception exception) {
		this(AFExceptionCode.UNKNOWN_ERROR);
	}
	
	public AdException(AFExceptionCode code, Object ... argv) {
		super(code.getMessage(argv));
		type = code.getType();
	}

	/**
	 * Lets callers supply a raw error code and message without an AFExceptionCode.
	 */
	public AdException(int errorCode, String message) {
		super(message);
		this.type = errorCode;
	}

	/**
	 * Gets the error code of the AdException.
	 * 
	 * @return The error code of AdException
	 */
	public int getType() {
		return type;
	}
}
