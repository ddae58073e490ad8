/*
 * Produces a POST that unbinds a site from the logged-in session, sending sessionId and site as a
 * UTF-8 url-encoded form to the unconnect endpoint.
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

public class UnbindRequest extends BasePostRequest {

    private String site;

    private String sessionId;

    /**
     * Here site comes before sessionId, unlike the other constructors in this package that take a
     * sessionId, which put it first.
     */
    public UnbindRequest(String site, String sessionId) {
        this.site = site;
        this.sessionId = sessionId;
    }

    /**
     * Unlike the other requests here, this constructor is public; an instance made with it has
     * both fields null when executeToEntity runs.
     */
    public UnbindRequest() {

    }

    @Override
    public HttpPost executeToEntity() throws UnsupportedEncodingException {

        HttpPost httpPost = new HttpPost(TRAVEL517_API_UNCONNECT);

        List<NameValuePair> paramList = new ArrayList<NameValuePair>();

        paramList.add(new BasicNameValuePair("sessionId", sessionId));

        paramList.add(new BasicNameValuePair("site", site));

        httpPost.setEntity(new UrlEncodedFormEntity(paramList, HTTP.UTF_8));
        return httpPost;
    }

}
