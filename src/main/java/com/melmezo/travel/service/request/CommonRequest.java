/*
 * Builds a form-encoded HTTP POST for a URL and name/value pairs given at construction. Each call
 * to executeToEntity makes a new request from the stored values.
 */
package com.melmezo.travel.service.request;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.protocol.HTTP;

public class CommonRequest extends BasePostRequest {

	private String url;
	private List<NameValuePair> list;

	/**
	 * private default constructor.
	 */
	private CommonRequest() {

	}

	/**
	 * constructor.
	 * 
	 * @param url
	 * @param list
	 */
	public CommonRequest(final String url, final List<NameValuePair> list) {
		this.url = url;
		this.list = list;
	}

	@Override
	public HttpPost executeToEntity() throws UnsupportedEncodingException {
		HttpPost httpPost = new HttpPost(url);
		// The pairs become a URL-encoded body using UTF-8, so non-ASCII values are sent as
		// percent-encoded UTF-8 bytes, and a space becomes '+' (for example, the pair q="a b"
		// gives q=a+b).
		httpPost.setEntity(new UrlEncodedFormEntity(list, HTTP.UTF_8));
		return httpPost;
	}
}
