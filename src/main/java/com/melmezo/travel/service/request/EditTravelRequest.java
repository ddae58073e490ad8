/*
 * Builds the POST that edits one travel's title, cover and status. The five strings given to the
 * constructor are copied unchanged into a UTF-8 URL-encoded form for the base-class edit endpoint
 * constant. No field is checked, and status is sent as text.
 */
package com.melmezo.travel.service.request;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * 编辑一条旅行
 * 
 */
public class EditTravelRequest extends BasePostRequest {
	private String sessionId;
	private String travelId;
	private String title;
	private String cover;
	private String status;

	@SuppressWarnings("unused")
	private EditTravelRequest() {

	}

	/**
	 * The parameters are all Strings in the order sessionId, travelId, title, cover, status. A
	 * misordered call compiles but sends the values under the wrong keys.
	 */
	public EditTravelRequest(String sessionId, String travelId, String title,
			String cover,String status) {
		this.travelId = travelId;
		this.title = title;
		this.cover = cover;
		this.sessionId = sessionId;
		this.status = status;
	}

	@Override
	public HttpPost executeToEntity() throws UnsupportedEncodingException {
		HttpPost httpPost = new HttpPost(TRAVEL517_API_EDIT);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("sessionId",
				sessionId));
		nameValuePairs
				.add(new BasicNameValuePair("title", title));
		nameValuePairs.add(new BasicNameValuePair("travelId",
				travelId));
		nameValuePairs.add(new BasicNameValuePair("cover",
				cover));
		nameValuePairs.add(new BasicNameValuePair("status",
				status));
		// The form's field order differs from the constructor's, which is harmless for named form
		// fields.
		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		return httpPost;
	}
}
