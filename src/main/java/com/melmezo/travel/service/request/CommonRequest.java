package com.melmezo.travel.service.request;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.protocol.HTTP;

/**
 * Posts a caller-built list of pairs as a UTF-8 form. The field keeps the caller's list, so
 * changes made before executeToEntity are sent.
 */
public class CommonRequest extends BasePostRequest {

	private List<NameValuePair> list;

	/**
	 * private default constructor.
	 */
	private CommonRequest() {

	}

	/**
	 * constructor.
	 * 
	 * @param list
	 */
	public CommonRequest(final List<NameValuePair> list) {
		this.list = list;
	}

	@Override
	public HttpPost executeToEntity() throws UnsupportedEncodingException {
		HttpPost httpPost = new HttpPost(TRAVEL517_API_COMMENT);
		httpPost.setEntity(new UrlEncodedFormEntity(list, HTTP.UTF_8));
		return httpPost;
	}
}
