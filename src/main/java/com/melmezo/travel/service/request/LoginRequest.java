/*
 * Builds the HTTP POST for a login without sending it. The email and password given to the
 * constructor become two form fields, UTF-8 form-encoded, addressed to the TRAVEL517_API_LOGIN
 * endpoint.
 */
package com.melmezo.travel.service.request;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class LoginRequest extends BasePostRequest {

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
	public HttpPost executeToEntity() throws UnsupportedEncodingException {
		HttpPost httpPost = new HttpPost(TRAVEL517_API_LOGIN);
		List<NameValuePair> paramList = new ArrayList<NameValuePair>(2);
		paramList.add(new BasicNameValuePair("email", email));
		paramList.add(new BasicNameValuePair("password", password));
		// Form encoding escapes reserved characters, so a password such as se&cret 1 goes out as
		// se%26cret+1 and cannot split into extra fields.
		httpPost.setEntity(new UrlEncodedFormEntity(paramList, HTTP.UTF_8));
		return httpPost;
	}
}
