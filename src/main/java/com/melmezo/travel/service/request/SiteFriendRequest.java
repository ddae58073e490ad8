/*
 * Builds a form-encoded POST to the site-friend endpoint that sends the session id, a uids string
 * and a site value.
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

public class SiteFriendRequest extends BasePostRequest {

	private String sessionId;
	private String uids;
	private String site;
	
	private SiteFriendRequest(){}
	
	/**
	 * The argument order is sessionId, site, uids, which differs from the field order.
	 */
	public SiteFriendRequest(String sessionId, String site, String uids) {
		this.sessionId = sessionId;
		this.uids = uids;
		this.site = site;
	}

	@Override
	public HttpPost executeToEntity() throws UnsupportedEncodingException {
		HttpPost httpPost = new HttpPost(TRAVEL517_API_SITEFRIEND);
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		
		paramList.add(new BasicNameValuePair("sessionId",sessionId));
		// The uids value goes out under the key fids, so the form field name does not match the
		// field name.
		paramList.add(new BasicNameValuePair("fids",uids));
		paramList.add(new BasicNameValuePair("site",site));
		
		httpPost.setEntity(new UrlEncodedFormEntity(paramList, HTTP.UTF_8));
		return httpPost;
	}

}
