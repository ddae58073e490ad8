/*
 * Builds a POST that attaches a sound address to a travel. travelId, sound and the login sessionId
 * go into a form list, which is encoded as UTF-8 url-encoded form data and set as the body of a
 * request to the update-sound endpoint.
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

public class UpdateSoundRequest extends BasePostRequest {

    /** 旅途ID **/
    private String travelId;

    /** 旅途的声音地址 **/
    private String sound;

    /** 登录返回的sessionId **/
    private String sessionId;

    private UpdateSoundRequest() {

    }

    /**
     * The constructor takes sessionId first, yet the form lists travelId, sound, sessionId; field
     * order in the body follows the list, not the constructor.
     */
    public UpdateSoundRequest(String sessionId, String travelId, String sound) {
        this.travelId = travelId;
        this.sound = sound;
        this.sessionId = sessionId;
    }

    @Override
    public HttpPost executeToEntity() throws UnsupportedEncodingException {
        HttpPost httpPost = new HttpPost(TRAVEL517_API_UPDATESOUND);

        List<NameValuePair> paramList = new ArrayList<NameValuePair>();

        paramList.add(new BasicNameValuePair("travelId", travelId));
        paramList.add(new BasicNameValuePair("sound", sound));
        paramList.add(new BasicNameValuePair("sessionId", sessionId));

        // UrlEncodedFormEntity is where the declared UnsupportedEncodingException can come from,
        // since it takes the charset by name.
        httpPost.setEntity(new UrlEncodedFormEntity(paramList, HTTP.UTF_8));

        return httpPost;
    }

}
