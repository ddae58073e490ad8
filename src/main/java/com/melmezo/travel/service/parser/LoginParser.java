/*
 * Turns a login reply into a single LoginEntity holding the top-level "sessionId" and a UserEntity
 * built from the nested "user" object. Unlike the list parsers, the user fields are read with
 * optString, so absent keys become empty strings. On success, only "ret" and "user" must be
 * present.
 */
package com.melmezo.travel.service.parser;

import android.text.TextUtils;

import com.melmezo.travel.service.entity.LoginEntity;
import com.melmezo.travel.service.entity.UserEntity;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.utils.StringUtils;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录请求的解析器
 *
 */

public class LoginParser extends BaseParser {
    @Override
    public ArrayList<LoginEntity> executeToObject(InputStream input) throws ServiceException {
        ArrayList<LoginEntity> datas = new ArrayList<LoginEntity>();
        JSONObject jobject = null;
        String jsonStr = StringUtils.converStreamToString(input);
        try {
            jobject = new JSONObject(jsonStr);
            int ret = jobject.getInt("ret");
            // On an error status, a missing "msg" makes getString throw, and the catch below turns
            // that into a ServiceException with code 10 rather than the server's status.
            if (ret != ERROR_CODE_SUCCESS) {
                String msg = jobject.getString("msg");
                if (TextUtils.isEmpty(msg)) {
                    msg = "Default Error Message!";
                }
                throw new ServiceException(ret, msg);
            }
            JSONObject userObj = jobject.getJSONObject("user");

                UserEntity bean = new UserEntity();
                bean.setId(userObj.optString("id"));
                bean.setName(userObj.optString("name"));
                bean.setEmail(userObj.optString("email"));
                bean.setSex(userObj.optString("sex"));
                bean.setBirthday(userObj.optString("birthday"));
                bean.setHome_province(userObj.optString("home_province"));
                bean.setScore(userObj.optString("score"));
                bean.setStatus(userObj.optString("status"));
                bean.setFace(userObj.optString("face"));
                bean.setWxUserId(userObj.optString("wxUserId"));
                bean.setQqUserId(userObj.optString("qqUserId"));
                bean.setSinaUserId(userObj.optString("sinaUserId"));
                LoginEntity bean2=new LoginEntity();
                // "sessionId" comes from the outer object, not from "user". When it is absent,
                // optString gives an empty string instead of failing.
                bean2.setSessionId(jobject.optString("sessionId"));
                bean2.setUser(bean);
                datas.add(bean2);
        } catch (JSONException e) {
            // Printing the trace keeps the JSON error visible, since the thrown ServiceException
            // carries only a code and an empty message.
            e.printStackTrace();
            throw new ServiceException(10, "");
        }
        // Reached only on success, with exactly one element in the list.
        return datas;
    }
}
