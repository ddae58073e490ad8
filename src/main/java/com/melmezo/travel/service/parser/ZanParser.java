/*
 * Extracts only the integer "ret" field from a response and returns it, without extending the base
 * parser or comparing it with a success code.
 */
package com.melmezo.travel.service.parser;

import com.melmezo.travel.service.exception.ErrorCode;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.utils.StringUtils;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ZanParser {


    public int executeToObject(InputStream is) throws ServiceException {

        String strJSON = StringUtils.converStreamToString(is);
        int ret = 0;
        // any failure is swallowed and 0 is returned
        try {
            try {
                JSONObject json = new JSONObject(strJSON);
                // Because ret is assigned only after getInt succeeds, a response whose ret is 0
                // and a failed parse give the same result.
                ret = json.getInt("ret");
            } catch (JSONException e) {
                throw new ServiceException(ErrorCode.JSON_PARSE_ERROR, "");
            }
        } catch (Throwable e) {
        }
        return ret;
    }


}
