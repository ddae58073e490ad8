/*
 * Builds a form-encoded POST to the registration endpoint with an email, password and display name
 * taken from the constructor.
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

public class RegisterRequest extends BasePostRequest {

	private String email;
	private String password;
	private String name;

	private RegisterRequest(){}
	
	/**
	 * Arguments come as email, name, password, while the form sends email, password, name; mixing
	 * up the two string arguments would register the wrong values.
	 */
	public RegisterRequest(String email, String name, String password) {
		this.email = email;
		this.password = password;
		this.name = name;
	}

	@Override
	public HttpPost executeToEntity() throws UnsupportedEncodingException {
		HttpPost httpPost = new HttpPost(TRAVEL517_API_REG);
		List<NameValuePair> paramList = new ArrayList<NameValuePair>(2);
		
		paramList.add(new BasicNameValuePair("email",email));
		paramList.add(new BasicNameValuePair("password",password));
		paramList.add(new BasicNameValuePair("name",name));
		
		// Values are encoded as UTF-8, so a non-ASCII name reaches the server as percent-encoded
		// UTF-8 bytes.
		httpPost.setEntity(new UrlEncodedFormEntity(paramList, HTTP.UTF_8));
		return httpPost;
	}

}
