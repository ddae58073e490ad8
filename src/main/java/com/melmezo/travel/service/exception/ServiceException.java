/*
 * Exception that carries an integer code from ErrorCode or a server ret value in the inherited
 * errorCode field. When a message is given it goes to the superclass, and getMessage returns it
 * unchanged.
 */
package com.melmezo.travel.service.exception;

public class ServiceException extends BaseException {

	private static final long serialVersionUID = 1L;

	public ServiceException() {
	}

	public ServiceException(int errorCode, String errorMessage) {
		super(errorMessage);
		this.errorCode = errorCode;
	}

	public ServiceException(int errorCode) {
		this.errorCode = errorCode;
	}

	@Override
	public String getMessage() {
		return super.getMessage();
	}

}
