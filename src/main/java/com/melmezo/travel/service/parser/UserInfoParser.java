/*
 * Maps a response's "user" object onto a single UserEntity returned in a one-element list. The
 * "ret" status is checked first, and a failure throws a ServiceException with the server status
 * and message. The parser then copies profile fields, linked third-party account ids and names,
 * counters and background values. Every key is read with a throwing getter, so any absent or
 * unconvertible value makes the whole call fail with a ServiceException rather than return a
 * partly filled entity.
 */
package com.melmezo.travel.service.parser;

import android.text.TextUtils;

import com.melmezo.travel.service.entity.UserEntity;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.utils.StringUtils;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoParser extends BaseParser {


    @Override
    public ArrayList<UserEntity> executeToObject(InputStream is) throws ServiceException {
        ArrayList<UserEntity> list = new ArrayList<UserEntity>();
        String strJSON = StringUtils.converStreamToString(is);
        try {
            JSONObject json = new JSONObject(strJSON);
            int status = json.getInt("ret");
            // A missing "msg" on an error response throws JSONException, which is reported with
            // the error code below instead of the server status.
            if (status != ERROR_CODE_SUCCESS) {
                String message = json.getString("msg");
                if (TextUtils.isEmpty(message)) {
                    message = "Default Error Message!";
                }
                throw new ServiceException(status, message);
            }
            JSONObject jsonObject = json.getJSONObject("user");
            UserEntity userEntity = new UserEntity();
            userEntity.setId(jsonObject.getString("id"));
            userEntity.setName(jsonObject.getString("name"));
            userEntity.setEmail(jsonObject.getString("email"));
            userEntity.setSex(jsonObject.getString("sex"));
            userEntity.setRegisterTime(jsonObject.getString("registerTime"));
            userEntity.setBirthday(jsonObject.getString("birthday"));
            userEntity.setHome_province(jsonObject.getString("home_province"));
            userEntity.setScore(jsonObject.getString("score"));
            userEntity.setStatus(jsonObject.getString("status"));
            userEntity.setFace(jsonObject.getString("face"));
            //第三方账号信息
            userEntity.setXnUserId(jsonObject.getString("xnUserId"));
            userEntity.setXn_name(jsonObject.getString("xn_name"));
            userEntity.setSinaUserId(jsonObject.getString("sinaUserId"));
            userEntity.setSina_name(jsonObject.getString("sina_name"));
            userEntity.setKxUserId(jsonObject.getString("kxUserId"));
            userEntity.setKx_name(jsonObject.getString("kx_name"));
            userEntity.setWxUserId(jsonObject.getString("wxUserId"));
            userEntity.setWx_name(jsonObject.getString("wx_name"));
            userEntity.setQqUserId(jsonObject.getString("qqUserId"));
            userEntity.setQq_name(jsonObject.getString("qq_name"));
            userEntity.setDbUserId(jsonObject.getString("dbUserId"));
            userEntity.setDb_name(jsonObject.getString("db_name"));

            userEntity.setConnectTime(jsonObject.getString("connectTime"));
            // "face" is read and written a second time, so the value set earlier is replaced by
            // the same key's value.
            userEntity.setFace(jsonObject.getString("face"));
            // A count that cannot be converted to int, or an "isFollow" that cannot be converted
            // to boolean, throws here and aborts the parse.
            userEntity.setFanCount(jsonObject.getInt("fanCount"));
            userEntity.setFollowCount(jsonObject.getInt("followCount"));
            userEntity.setTravelCount(jsonObject.getInt("travelCount"));
            userEntity.setTrackCount(jsonObject.getInt("trackCount"));
            userEntity.setPhotoCount(jsonObject.getInt("photoCount"));
            userEntity.setFollow(jsonObject.getBoolean("isFollow"));
            userEntity.setTop_bg(jsonObject.getString("top_bg"));
            userEntity.setMobile_bg(jsonObject.getString("mobile_bg"));
            list.add(userEntity);
        } catch (JSONException e) {
            // Unlike the other parsers, which pass ErrorCode.JSON_PARSE_ERROR, this one reports a
            // JSON failure with the literal code 10 and an empty message.
            throw new ServiceException(10, "");
        }
        // The return sits after the try and is reached only when no exception was thrown, so the
        // list then holds exactly one entity.
        return list;
    }


}
