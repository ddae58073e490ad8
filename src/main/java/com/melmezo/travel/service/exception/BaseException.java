package com.melmezo.travel.service.exception;

/**
 * Root of the app's exceptions; unchecked, and carries a numeric error code.
 */
public class BaseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Neither constructor sets errorCode, so it stays 0 unless a subclass assigns it.
	 */
	protected int errorCode;

	public BaseException() {
	}

	public BaseException(String message) {
		super(message);
	}
}
