/*
 * Turns a response's "zans" array into a list of ZansUserEntity, one per element in array order.
 * The stream is read into a string, then the "ret" field is checked against the base parser's
 * success code. A mismatch throws a ServiceException with the server status and message. All six
 * per-entry keys are required, so any missing key or malformed JSON makes the call fail with a
 * parse-error ServiceException, and entries already built are discarded.
 */
package com.melmezo.travel.service.parser;

import android.text.TextUtils;

import com.melmezo.travel.service.entity.ZansUserEntity;
import com.melmezo.travel.service.exception.ErrorCode;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.utils.L;
import com.melmezo.travel.utils.StringUtils;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZansParser extends BaseParser {


    @Override
    public ArrayList<ZansUserEntity> executeToObject(InputStream is) throws ServiceException {
        ArrayList<ZansUserEntity> list = new ArrayList<ZansUserEntity>();
        String strJSON = StringUtils.converStreamToString(is);
        L.i("msg", "jsonStr = " + strJSON);
        try {
            JSONObject json = new JSONObject(strJSON);
            int status = json.getInt("ret");
            if (status != ERROR_CODE_SUCCESS) {
                // A missing "msg" throws JSONException, so such an error response is reported as a
                // parse error instead of with its own status.
                String message = json.getString("msg");
                if (TextUtils.isEmpty(message)) {
                    message = "Default Error Message!";
                }
                throw new ServiceException(status, message);
            }
            JSONArray jsonArray = json.getJSONArray("zans");
            // An empty array returns an empty list; len is read once before the loop starts.
            for (int i = 0, len = jsonArray.length(); i < len; i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                ZansUserEntity entity = new ZansUserEntity();
                // The element's "userId" key, not an "id" key, fills the entity's id.
                entity.setId(object.getString("userId"));
                entity.setUserName(object.getString("userName"));
                entity.setUserFace(object.getString("userFace"));
                entity.setcTime(object.getString("cTime"));
                entity.setTravelId(object.getString("travelId"));
                entity.setRecordId(object.getString("recordId"));
                list.add(entity);
            }
            return list;

        } catch (JSONException e) {
            throw new ServiceException(ErrorCode.JSON_PARSE_ERROR, "");
        }
    }


}
