/*
 * Reads the "version" object of a response into a single VersionEntity, returned as a one-element
 * list. The "ret" status is checked first against the base parser's success code, and a mismatch
 * throws a ServiceException with the server status and message. Any JSON error becomes a
 * parse-error ServiceException.
 */
package com.melmezo.travel.service.parser;

import android.text.TextUtils;

import com.melmezo.travel.service.entity.VersionEntity;
import com.melmezo.travel.service.exception.ErrorCode;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.utils.StringUtils;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionParser extends BaseParser {


    @Override
    public ArrayList<VersionEntity> executeToObject(InputStream is) throws ServiceException {
        ArrayList<VersionEntity> list = new ArrayList<VersionEntity>();
        String strJSON = StringUtils.converStreamToString(is);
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
            JSONObject object = json.getJSONObject("version");
            VersionEntity entity = new VersionEntity();
            // The JSON key is "ver", not "version". "size" must convert to int, so a missing or
            // non-numeric size fails the whole parse.
            entity.setVersion(object.getString("ver"));
            entity.setUrl(object.getString("url"));
            entity.setSize(object.getInt("size"));
            list.add(entity);
            return list;

        } catch (JSONException e) {
            throw new ServiceException(ErrorCode.JSON_PARSE_ERROR, "");
        }
    }


}
