/*
 * Reads a JSON response, logs it, checks "ret" against ERROR_CODE_SUCCESS and builds one app
 * entity per element of the "apps" array. All seven fields are read with getString, so each one is
 * required. One missing key in any element throws JSON_PARSE_ERROR and discards the whole list.
 */
package com.melmezo.travel.service.parser;

import android.text.TextUtils;

import com.melmezo.travel.service.entity.AppEntity;
import com.melmezo.travel.service.exception.ErrorCode;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.utils.L;
import com.melmezo.travel.utils.StringUtils;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendAppParser extends BaseParser
{

    @Override
    public ArrayList<AppEntity> executeToObject(InputStream in) throws ServiceException 
    {
    	ArrayList<AppEntity> list = new ArrayList<AppEntity>();
    	
    	String jsonStr = StringUtils.converStreamToString(in);
    	
    	JSONArray jsonArray = null;
    	JSONObject obj = null;
    	// The full response text is logged under the "msg" tag before parsing, and this includes
    	// error responses.
    	L.i("msg", "jsonStr = " +jsonStr);
    	try {
    		obj = new JSONObject(jsonStr);
    		int errorCode = obj.getInt("ret");
    		if (errorCode != ERROR_CODE_SUCCESS) {
    			// A failure response that lacks "msg" is reported as JSON_PARSE_ERROR rather than
    			// with its own "ret" code, because getString throws.
    			String errorMessage = obj.getString("msg");
    			if (TextUtils.isEmpty(errorMessage)) {
    				errorMessage = "Default Error Message!";
    			}
    			throw new ServiceException(errorCode, errorMessage);
    		}
    		jsonArray = obj.getJSONArray("apps");
    		// An empty "apps" array gives an empty list, not an error.
    		int count = jsonArray.length();

    		for (int i = 0; i < count; i++) {
    			JSONObject appObj = jsonArray.getJSONObject(i);
    			AppEntity entity = new AppEntity();
    			entity.setId(appObj.getString("id"));
    			entity.setName(appObj.getString("name"));
    			entity.setPic(appObj.getString("pic"));
    			entity.setUrl(appObj.getString("url"));
    			entity.setInfo(appObj.getString("info"));
    			entity.setAppurl(appObj.getString("appurl"));
    			entity.setStatus(appObj.getString("status"));

    			list.add(entity);
    		}
    	} catch (JSONException e) {
    		throw new ServiceException(ErrorCode.JSON_PARSE_ERROR, "");
    	}

    	return list;
    }
}
