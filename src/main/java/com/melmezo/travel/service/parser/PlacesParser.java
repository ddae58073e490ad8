/*
 * Parses a JSON response into a list of place entities read from the "places" array, after
 * checking that "ret" equals ERROR_CODE_SUCCESS. The status check and the parsing share one try,
 * so any missing key or malformed element throws JSON_PARSE_ERROR and no partial list is returned.
 */
package com.melmezo.travel.service.parser;

import android.text.TextUtils;

import com.melmezo.travel.service.entity.PlaceEntity;
import com.melmezo.travel.service.exception.ErrorCode;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.utils.StringUtils;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlacesParser extends BaseParser
{

    @Override
    public ArrayList<PlaceEntity> executeToObject(InputStream in) throws ServiceException 
    {
    	ArrayList<PlaceEntity> list = new ArrayList<PlaceEntity>();
    	
    	String jsonStr = StringUtils.converStreamToString(in);
    	
    	JSONArray jsonArray = null;
    	JSONObject obj = null;
    	
    	try {
    		obj = new JSONObject(jsonStr);
    		int errorCode = obj.getInt("ret");
    		if (errorCode != ERROR_CODE_SUCCESS) {
    			// A failed status with no "msg" key throws inside getString and is reported as
    			// JSON_PARSE_ERROR. An empty "msg" is replaced by the default text.
    			String errorMessage = obj.getString("msg");
    			if (TextUtils.isEmpty(errorMessage)) {
    				errorMessage = "Default Error Message!";
    			}
    			throw new ServiceException(errorCode, errorMessage);
    		}
    		jsonArray = obj.getJSONArray("places");
    		// An empty "places" array yields an empty list, while a missing "places" key is an
    		// error.
    		int count = jsonArray.length();

    		for (int i = 0; i < count; i++) {
    			JSONObject entityObj = jsonArray.getJSONObject(i);
    			PlaceEntity entity = new PlaceEntity();
    			entity.setId(entityObj.getString("id"));
    			entity.setCover(entityObj.getString("cover"));
    			entity.setTitle(entityObj.getString("title"));
    			entity.setEvaluate(entityObj.getString("evaluate"));
    			// Counts are stored as strings, so getString accepts either a JSON string or a
    			// JSON number here with no integer conversion.
    			entity.setTravelCount(entityObj.getString("travelCount"));
    			entity.setPhotoCount(entityObj.getString("photoCount"));

    			list.add(entity);
    		}
    	} catch (JSONException e) {
    		throw new ServiceException(ErrorCode.JSON_PARSE_ERROR, "");
    	}

    	return list;
    }
}
