/*
 * Turns a server response holding one travel record into a one-element list of TravelEntity. The
 * stream is read into a string and parsed as JSON. The "ret" field is compared with the base
 * parser's success code before anything else is read. A failing status becomes a ServiceException
 * carrying that status and the server's message, while any JSON problem, such as a missing key,
 * becomes a parse-error ServiceException.
 */
package com.melmezo.travel.service.parser;

import android.text.TextUtils;

import com.melmezo.travel.service.entity.TravelEntity;
import com.melmezo.travel.service.exception.ErrorCode;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.utils.StringUtils;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TravelParser extends BaseParser {


    /**
     * Every field is read with getString, so a "travel" object lacking any one key, including
     * userName or userFace, fails the whole parse rather than yielding a partial entity; this
     * parser does not read a voice count.
     */
    @Override
    public ArrayList<TravelEntity> executeToObject(InputStream is) throws ServiceException {
        ArrayList<TravelEntity> list = new ArrayList<TravelEntity>();
        String strJSON = StringUtils.converStreamToString(is);
        try {
            JSONObject json = new JSONObject(strJSON);
            int status = json.getInt("ret");
            if (status != ERROR_CODE_SUCCESS) {
                String message = json.getString("msg");
                // TextUtils.isEmpty covers both null and "", so a blank server message is replaced
                // by the fallback text; a missing "msg" key instead throws JSONException and ends
                // as a parse error, not as the server's status.
                if (TextUtils.isEmpty(message)) {
                    message = "Default Error Message!";
                }
                throw new ServiceException(status, message);
            }
            JSONObject object = json.getJSONObject("travel");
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
            entity.setUserName(object.getString("userName"));
            entity.setUserFace(object.getString("userFace"));
            // On success the list holds exactly one entry.
            list.add(entity);
            return list;

        } catch (JSONException e) {
            // The JSONException's detail is not passed on, so the ServiceException carries only
            // the parse-error code and an empty message.
            throw new ServiceException(ErrorCode.JSON_PARSE_ERROR, "");
        }
    }


}
