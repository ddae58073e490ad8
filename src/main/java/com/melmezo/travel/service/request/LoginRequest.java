package com.melmezo.travel.service.request;

public class LoginRequest extends BaseGetRequest {

	private String email;
	private String password;

	/**
	 * constructor.
	 * 
	 * @param email
	 * @param password
	 */
	public LoginRequest(final String email, final String password) {
		this.email = email;
		this.password = password;
	}

	@Override
	public String executeToREST() {
		// email fills the first placeholder and password the second, so the template must take
		// them in that order.
		return String.format(TRAVEL517_API_LOGIN, email, password);
	}
}
