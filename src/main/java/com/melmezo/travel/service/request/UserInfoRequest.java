/*
 * Asks for a user's profile by POSTing the caller's sessionId and the target uid as a UTF-8
 * url-encoded form to the user-info endpoint.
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

public class UserInfoRequest extends BasePostRequest {

    private String sessionId;

    private String uid;

    private UserInfoRequest() {

    }

    /**
     * sessionId comes from login, and uid names the user whose information is wanted; both go into
     * the form under exactly these key names.
     */
    public UserInfoRequest(String sessionId, String uid) {
        this.sessionId = sessionId;
        this.uid = uid;
    }

    @Override
    public HttpPost executeToEntity() throws UnsupportedEncodingException {
        HttpPost httpPost = new HttpPost(TRAVEL517_API_USERINFO);

        List<NameValuePair> paramList = new ArrayList<NameValuePair>();

        paramList.add(new BasicNameValuePair("sessionId", sessionId));
        paramList.add(new BasicNameValuePair("uid", uid));

        httpPost.setEntity(new UrlEncodedFormEntity(paramList, HTTP.UTF_8));
        return httpPost;
    }

}
