/*
 * Builds a POST to the zans endpoint that carries only travelId and recordId as a UTF-8 form;
 * unlike ZanRequest, it sends no sessionId.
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

public class ZansRequest extends BasePostRequest {

    /** 旅途ID **/
    private String travelId;

    /** 记录ID **/
    private String recordId;

    private ZansRequest() {

    }

    /**
     * No session is taken, so this request is built the same way whether or not anyone is logged
     * in.
     */
    public ZansRequest(String travelId, String recordId) {
        this.travelId = travelId;
        this.recordId = recordId;
    }

    @Override
    public HttpPost executeToEntity() throws UnsupportedEncodingException {
        HttpPost httpPost = new HttpPost(TRAVEL517_API_ZANS);

        List<NameValuePair> paramList = new ArrayList<NameValuePair>();

        paramList.add(new BasicNameValuePair("travelId", travelId));
        paramList.add(new BasicNameValuePair("recordId", recordId));

        httpPost.setEntity(new UrlEncodedFormEntity(paramList, HTTP.UTF_8));
        return httpPost;
    }

}
