/*
 * Builds a paged POST that lists the users someone follows. It works like the fans request but
 * uses the follows endpoint constant. uid, count and page are always sent, and the session id only
 * when non-empty.
 */
package com.melmezo.travel.service.request;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * 获取用户关注的人
 * 
 */
public class FollowsRequest extends BasePostRequest {
	private String uid;
	private String sessionId;
	private int count;
	private int page;
	
	@SuppressWarnings("unused")
	private FollowsRequest() {

	}

	public FollowsRequest(String sessionId,String uid, int count, int page) {
		this.uid = uid;
		this.sessionId = sessionId;
		this.count = count;
		this.page = page;
	}

	@Override
	public HttpPost executeToEntity() throws UnsupportedEncodingException {
		HttpPost httpPost = new HttpPost(TRAVEL517_API_FOLLOWS);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("uid", uid));
		// The ints become decimal text, so count 10 and page 1 become "10" and "1". No bounds are
		// applied.
		nameValuePairs.add(new BasicNameValuePair("count", ""+count));
		nameValuePairs.add(new BasicNameValuePair("page", ""+page));
		// isEmpty covers both null and "", so a request without a session simply omits the field
		// instead of sending an empty value.
		if(!TextUtils.isEmpty(sessionId)){
		nameValuePairs.add(new BasicNameValuePair("sessionId", sessionId));
		}
		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		return httpPost;
	}
}
