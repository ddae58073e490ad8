/*
 * Reads a count reply: when ret is 1 it returns the total field. For example, {"ret":1,"total":7}
 * gives 7.
 */
package com.melmezo.travel.service.parser;

import com.melmezo.travel.service.exception.ErrorCode;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.utils.StringUtils;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonCountParser {

    public int executeToObject(InputStream inputStream)
            throws ServiceException {
        // 将输入流转换为字符串
        String jsonStr = StringUtils.converStreamToString(inputStream);
        int count = 0;
        try {

            JSONObject jsonObject = new JSONObject(jsonStr);
            int errorCode = jsonObject.getInt("ret");
            // The return in finally drops the ServiceException thrown here. A reply such as
            // {"ret":0,"msg":"x"} therefore yields 0 instead of an error, and a parse failure or a
            // missing total does the same.
            if (errorCode != 1) {
                String errorMessage = jsonObject.getString("msg");
                throw new ServiceException(errorCode, errorMessage);
            }
            count = jsonObject.getInt("total");

        } catch (JSONException e) {
            throw new ServiceException(ErrorCode.JSON_PARSE_ERROR,
                    "");
        } finally {
            // 出错时返回当前值，异常不向外抛出
            return count;
        }
    }

}
