/*
 * Sends site, siteUserId, userName, gender, userFace and sessionId as a URL-encoded UTF-8 POST.
 * Unlike the other requests, the target URL is built by appending a fixed path to TRAVEL517_DOMAIN
 * rather than taken from a single endpoint constant. All six values go out on every call,
 * unchecked.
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

public class ConnectRequest extends BasePostRequest {

	private String site;
	private String siteUserId;
	private String userName;
	private String gender;
	private String userFace;
	private String sessionId;

	/**
	 * private default constructor.
	 */
	private ConnectRequest() {

	}

	/**
	 * constructor.
	 */
	public ConnectRequest(final String site, final String siteUserId,
			final String userName, final String gender,
			final String userFace, final String sessionId) {
		this.site = site;
		this.siteUserId = siteUserId;
		this.userName = userName;
		this.gender = gender;
		this.userFace = userFace;
		this.sessionId = sessionId;
	}

	@Override
	public HttpPost executeToEntity() throws UnsupportedEncodingException {
		// The URL is the domain constant plus "/Mobile/connect", so changing the domain moves this
		// endpoint too.
		HttpPost httpPost = new HttpPost(TRAVEL517_DOMAIN + "/Mobile/connect");
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("site", site));
		paramList.add(new BasicNameValuePair("siteUserId", siteUserId));
		paramList.add(new BasicNameValuePair("userName", userName));
		paramList.add(new BasicNameValuePair("gender", gender));
		paramList.add(new BasicNameValuePair("userFace", userFace));
		paramList.add(new BasicNameValuePair("sessionId", sessionId));
		httpPost.setEntity(new UrlEncodedFormEntity(paramList, HTTP.UTF_8));
		return httpPost;
	}
}
