/*
 * Builds a URL-encoded POST to the cell-friend endpoint that carries one string, sent as it is
 * under the name cells.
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

public class CellFriendRequest extends BasePostRequest {

	/**
	 * A single string holding every value; any joining or separators must already be applied by
	 * the caller, since nothing here splits or formats it.
	 */
	private String cells;

	/**
	 * private default constructor.
	 */
	private CellFriendRequest() {

	}

	/**
	 * constructor.
	 * 
	 * @param cells
	 */
	public CellFriendRequest(final String cells) {
		this.cells = cells;
	}

	@Override
	public HttpPost executeToEntity() throws UnsupportedEncodingException {
		HttpPost httpPost = new HttpPost(TRAVEL517_API_CELLFRIEND);
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("cells", cells));
		httpPost.setEntity(new UrlEncodedFormEntity(paramList, HTTP.UTF_8));
		return httpPost;
	}
}
