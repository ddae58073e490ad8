/*
 * Uploads a track file for a travel as a multipart POST. sessionId and travelId go in as text
 * parts, and the file found at the track path goes in as a file part.
 */
package com.melmezo.travel.service.request;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class UpdateTrackRequest extends BasePostRequest {

    /** 旅途ID **/
    private String travelId;

    /** 轨迹文件路径 **/
    private String track;

    /** 登录成功返回的sessionId **/
    private String sessionId;

    private UpdateTrackRequest() {

    }

    public UpdateTrackRequest(String sessionId, String travelId, String track) {
        this.travelId = travelId;
        this.track = track;
        this.sessionId = sessionId;
    }

    @Override
    public HttpPost executeToEntity() throws UnsupportedEncodingException {
        HttpPost httpPost = new HttpPost(TRAVEL517_API_UPDATETRACK);

        MultipartEntity entitiy = new MultipartEntity();

        // These text parts are built without an explicit charset argument, unlike the url-encoded
        // requests in this package, which name UTF-8.
        entitiy.addPart("sessionId", new StringBody(sessionId));
        entitiy.addPart("travelId", new StringBody(travelId));

        // track is a local file path, not file contents; the File is only wrapped here, and
        // nothing at this point checks that it exists.
        File file = new File(track);
        entitiy.addPart("track", new FileBody(file));

        httpPost.setEntity(entitiy);

        return httpPost;
    }
}
