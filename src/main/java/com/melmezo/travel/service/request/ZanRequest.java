/*
 * Sends a zan for a record of a travel as a POST, putting travelId, sessionId and recordId into a
 * UTF-8 url-encoded form for the zan endpoint.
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

public class ZanRequest extends BasePostRequest {

    /** 旅途ID **/
    private String travelId;

    /** 记录ID **/
    private String recordId;

    /** 登录成功返回的sessionId **/
    private String sessionId;

    private ZanRequest() {

    }

    /**
     * The arguments run sessionId, travelId, recordId, while the form lists travelId, sessionId,
     * recordId, so body order differs from argument order.
     */
    public ZanRequest(String sessionId, String travelId, String recordId) {
        this.travelId = travelId;
        this.recordId = recordId;
        this.sessionId = sessionId;
    }

    @Override
    public HttpPost executeToEntity() throws UnsupportedEncodingException {

        HttpPost httpPost = new HttpPost(TRAVEL517_API_ZAN);

        List<NameValuePair> paramList = new ArrayList<NameValuePair>();

        paramList.add(new BasicNameValuePair("travelId", travelId));
        paramList.add(new BasicNameValuePair("sessionId", sessionId));
        paramList.add(new BasicNameValuePair("recordId", recordId));

        httpPost.setEntity(new UrlEncodedFormEntity(paramList, HTTP.UTF_8));
        return httpPost;
    }

}
