/*
 * Converts a JSON response into record entities, taken from either a single "record" object or a
 * "records" array. A first try checks the "ret" status. A second try maps each element and turns
 * many string fields into integers, and it treats a JSONException differently from a
 * NumberFormatException.
 */
package com.melmezo.travel.service.parser;

import android.text.TextUtils;

import com.melmezo.travel.service.entity.RecordEntity;
import com.melmezo.travel.service.exception.ErrorCode;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.utils.StringUtils;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordsParser extends BaseParser
{

    @Override
    public ArrayList<RecordEntity> executeToObject(InputStream in) throws ServiceException 
    {
    	ArrayList<RecordEntity> list = new ArrayList<RecordEntity>();
    	
    	String jsonStr = StringUtils.converStreamToString(in);
        
    	JSONArray jsonArray = null;
    	JSONObject obj = null;
    	
    	try
    	{
    		obj = new JSONObject(jsonStr);
            int errorCode = obj.getInt("ret");
            if (errorCode != ERROR_CODE_SUCCESS) {
            	// Without "msg" the getString call throws, and the caller sees JSON_PARSE_ERROR in
            	// place of the server's "ret" code.
            	String errorMessage = obj.getString("msg");
            	if (TextUtils.isEmpty(errorMessage)) {
            		errorMessage = "Default Error Message!";
            	}
            	throw new ServiceException(errorCode, errorMessage);
            }
    	}
    	catch (JSONException e) {
    		// Only malformed JSON, an error "ret" or a non-numeric number field throws; later JSON
    		// parse errors return a partial list.
    		throw new ServiceException(ErrorCode.JSON_PARSE_ERROR, "");
    	}
        
    	try {
    		// Wrapping the lone "record" object in a one-element array lets the loop below handle
    		// both shapes. If neither key is present, getJSONArray throws and an empty list is
    		// returned.
    		if(obj.has("record"))
    		{
    			jsonArray = new JSONArray();
    			jsonArray.put(obj.get("record"));
    		}
    		else
    		{
    			jsonArray = obj.getJSONArray("records");
    		}
            int count = jsonArray.length();

            for (int i = 0; i < count; i++) 
            {
                // A non-object element or a missing required key stops the loop here, and only the
                // records added before it are returned.
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                RecordEntity entity = new RecordEntity();
                entity.setId(jsonObj.getString("id"));
                entity.setTravelId(jsonObj.getString("travelId"));
                entity.setUserId(jsonObj.getString("userId"));
                entity.setPlaceId(jsonObj.getString("placeId"));
                entity.setPlaceName(jsonObj.getString("placeName"));
                entity.setDay(jsonObj.getString("day"));
                entity.setTime(jsonObj.getString("time"));
                entity.setInfo(StringUtils.cleanHtml(jsonObj.getString("info")));
                entity.setPic(jsonObj.getString("pic"));
                entity.setVoice(jsonObj.getString("voice"));
                // Integer.valueOf on a non-numeric string throws NumberFormatException, which
                // is reported as a ServiceException below.
                entity.setDuration(Integer.valueOf(jsonObj.getString("duration")));
                entity.setVideo(jsonObj.getString("video"));
                // Every Integer.valueOf call in this block behaves alike. A "videoDuration" of 12
                // or "12" becomes 12, while "" or "1.5" throws and fails the whole call.
                entity.setVideoDuration(Integer.valueOf(jsonObj.getString("videoDuration")));
                entity.setName(jsonObj.getString("name"));
                entity.setcTime(jsonObj.getString("cTime"));
                entity.setWidth(Integer.valueOf(jsonObj.getString("width")));
                entity.setHeight(Integer.valueOf(jsonObj.getString("height")));
                entity.setLat(jsonObj.getString("lat"));
                entity.setLng(jsonObj.getString("lng"));
                entity.setType(jsonObj.getString("type"));
                entity.setRow(Integer.valueOf(jsonObj.getString("row")));
                entity.setLayout(Integer.valueOf(jsonObj.getString("layout")));
                entity.setPos(Integer.valueOf(jsonObj.getString("pos")));
                entity.setEvaluate(Integer.valueOf(jsonObj.getString("evaluate")));
                entity.setCommentCount(Integer.valueOf(jsonObj.getString("commentCount")));
                entity.setRecommendCount(Integer.valueOf(jsonObj.getString("recommendCount")));
                entity.setStatus(Integer.valueOf(jsonObj.getString("status")));
                // 缺少这两个字段时忽略
                try{
                	// Both reads share one try, so a missing "zaned" also skips "commented". If
                	// only "commented" is missing, "zaned" is still set. getInt accepts either a
                	// number or a numeric string.
                	entity.setZaned(jsonObj.getInt("zaned"));
                	entity.setCommented(jsonObj.getInt("commented"));
                }catch(JSONException e) {
                }
                
                list.add(entity);
            }
    	} catch (JSONException e) {
    	} catch (NumberFormatException e) {
    		throw new ServiceException(ErrorCode.JSON_PARSE_ERROR, "");
    	}
        // The list is returned even when the second try ended early, so an empty or short list
        // does not show that the server sent no records.
        return list;
    }
}
