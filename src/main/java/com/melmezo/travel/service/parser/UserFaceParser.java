/*
 * Reads a response carrying only a user's face value and wraps it in a one-element list of
 * UserEntity with just that field set. The "ret" status is checked first against the base parser's
 * success code, and a failure becomes a ServiceException with the server status and message. Any
 * JSON error becomes a parse-error ServiceException.
 */
package com.melmezo.travel.service.parser;

import android.text.TextUtils;

import com.melmezo.travel.service.entity.UserEntity;
import com.melmezo.travel.service.exception.ErrorCode;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.utils.L;
import com.melmezo.travel.utils.StringUtils;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFaceParser extends BaseParser {


    @Override
    public ArrayList<UserEntity> executeToObject(InputStream is) throws ServiceException {
        ArrayList<UserEntity> list = new ArrayList<UserEntity>();
        String strJSON = StringUtils.converStreamToString(is);
        L.i("msg", "jsonStr = " + strJSON);
        try {
            JSONObject json = new JSONObject(strJSON);
            // if the status is not 1,throw ServiceException
            int status = json.getInt("ret");
            if (status != ERROR_CODE_SUCCESS) {
                String message = json.getString("msg");
                if (TextUtils.isEmpty(message)) {
                    message = "Default Error Message!";
                }
                throw new ServiceException(status, message);
            }
            // The key here is lowercase "userface", unlike the "face" key read by the user info
            // parser; only this field is copied, so every other UserEntity field keeps its
            // default.
            String imageUrl = json.getString("userface");
            UserEntity userEntity = new UserEntity();
            userEntity.setFace(imageUrl);
            list.add(userEntity);
            return list;
        } catch (JSONException e) {
            throw new ServiceException(ErrorCode.JSON_PARSE_ERROR, "");
        }
    }


}
