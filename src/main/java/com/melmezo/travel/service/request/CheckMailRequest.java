/*
 * Produces the check-mail GET URL by placing the email into the endpoint template with
 * String.format.
 */
package com.melmezo.travel.service.request;

public class CheckMailRequest extends BaseGetRequest {

	private String email;

	/**
	 * private default constructor.
	 */
	private CheckMailRequest() {

	}

	/**
	 * constructor.
	 * 
	 * @param email
	 */
	public CheckMailRequest(final String email) {
		this.email = email;
	}

	@Override
	public String executeToREST() {
		return String.format(TRAVEL517_API_CHECKMAIL, email);
	}
}
