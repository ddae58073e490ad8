/*
 * Reads the reply to an add-travel call and returns a one-element list whose CommonResponseEntity
 * holds the new travel id as its result. The shared ret and msg check runs first, so only a
 * success reply reaches the id.
 */
package com.melmezo.travel.service.parser;

import android.text.TextUtils;

import com.melmezo.travel.service.entity.CommonResponseEntity;
import com.melmezo.travel.service.exception.ErrorCode;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.utils.StringUtils;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AddTravelParser extends BaseParser {

    @Override
    public ArrayList<CommonResponseEntity> executeToObject(InputStream inputStream) throws ServiceException {
        ArrayList<CommonResponseEntity> list = new ArrayList<CommonResponseEntity>();
        // 将输入流转换为字符串
        String jsonStr = StringUtils.converStreamToString(inputStream);
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            int errorCode = jsonObject.getInt("ret");
            if (errorCode != ERROR_CODE_SUCCESS) {
                String errorMessage = jsonObject.getString("msg");
                if (TextUtils.isEmpty(errorMessage)) {
                    errorMessage = DEFAULT_ERROR_MESSAGE;
                }
                throw new ServiceException(errorCode, errorMessage);
            }
            // 获取数据
            String tralelId = jsonObject.getString("travelId");
            CommonResponseEntity entity = new CommonResponseEntity();
            entity.setResult(tralelId);
            list.add(entity);
        } catch (JSONException e) {
            throw new ServiceException(ErrorCode.JSON_PARSE_ERROR,
                    "");
        }
        return list;
    }

}
