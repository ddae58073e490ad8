/*
 * Builds a list of TravelEntity from a response whose "travels" array holds one object per travel.
 * After the stream is read into a string, the "ret" status is checked against the base parser's
 * success code, and a mismatch throws a ServiceException with the server status and message. Each
 * array element is mapped field by field, in array order, onto a new entity. Most fields are
 * required, but the voice count, user name and user face may be absent; any other missing key
 * turns the whole response into a parse-error ServiceException.
 */
package com.melmezo.travel.service.parser;

import android.text.TextUtils;

import com.melmezo.travel.service.entity.TravelEntity;
import com.melmezo.travel.service.exception.ErrorCode;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.utils.StringUtils;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelsParser extends BaseParser {


    @Override
    public ArrayList<TravelEntity> executeToObject(InputStream is) throws ServiceException {
        ArrayList<TravelEntity> list = new ArrayList<TravelEntity>();
        String strJSON = StringUtils.converStreamToString(is);
        try {
            JSONObject json = new JSONObject(strJSON);
            // if the status is not 1,throw ServiceException
            int status = json.getInt("ret");
            if (status != ERROR_CODE_SUCCESS) {
                // A missing "msg" key throws JSONException here, so an error response without a
                // message surfaces as a parse error rather than with its own status.
                String message = json.getString("msg");
                if (TextUtils.isEmpty(message)) {
                    message = "Default Error Message!";
                }
                throw new ServiceException(status, message);
            }
            // An empty "travels" array skips the loop and yields an empty list rather than an
            // error.
            JSONArray jsonArray = json.getJSONArray("travels");
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                TravelEntity entity = new TravelEntity();
                entity.setId(object.getString("id"));
                entity.setUserId(object.getString("userId"));
                entity.setBlogId(object.getString("blogId"));
                entity.setPlaceId(object.getString("placeId"));
                entity.setTitle(object.getString("title"));
                entity.setInfo(object.getString("info"));
                entity.setCover(object.getString("cover"));
                entity.setSound(object.getString("sound"));
                entity.setTrack(object.getString("track"));
                entity.setcTime(object.getString("cTime"));
                entity.setoTime(object.getString("oTime"));
                entity.setdTime(object.getString("dTime"));
                entity.setDayCount(object.getString("dayCount"));
                entity.setPhotoCount(object.getString("photoCount"));
                entity.setTextCount(object.getString("textCount"));
                // optString returns "" when "voiceCount" is absent, so such records still parse;
                // the single-travel parser does not read this field at all.
                entity.setVoiceCount(object.optString("voiceCount"));
                entity.setVideoCount(object.getString("videoCount"));
                entity.setPlaceCount(object.getString("placeCount"));
                entity.setReadCount(object.getString("readCount"));
                entity.setCommentCount(object.getString("commentCount"));
                entity.setRecommendCount(object.getString("recommendCount"));
                entity.setFromApp(object.getString("fromApp"));
                entity.setDevice(object.getString("device"));
                entity.setType(object.getString("type"));
                entity.setStatus(object.getString("status"));
                entity.setLevel(object.getString("level"));
                // If "userName" is missing, getString throws before "userFace" is read, so both
                // stay unset on that entity; if only "userFace" is missing, the name is kept. The
                // entity is added below either way.
                try {
                    entity.setUserName(object.getString("userName"));
                    entity.setUserFace(object.getString("userFace"));
                } catch (JSONException e) {
                }
                //这里有可能没有
                list.add(entity);
            }

            return list;

        } catch (JSONException e) {
            throw new ServiceException(ErrorCode.JSON_PARSE_ERROR, "");
        }
    }


}
