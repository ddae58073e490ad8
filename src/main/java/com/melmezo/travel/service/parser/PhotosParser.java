/*
 * Turns a server JSON response into a list of photo entities, each carrying its comments and zans.
 * The stream is read to a string and logged. A first try checks the "ret" status, and a second try
 * builds the entities. The body holds either one "photo" object, with optional "comments" and
 * "zans" arrays beside it, or a "photos" array with neither, so photos from the "photos" shape get
 * empty comment and zan lists.
 */
package com.melmezo.travel.service.parser;

import android.text.TextUtils;

import com.melmezo.travel.service.entity.CommentEntity;
import com.melmezo.travel.service.entity.PhotoEntity;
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

public class PhotosParser extends BaseParser
{
    @Override
    public ArrayList<PhotoEntity> executeToObject(InputStream in) throws ServiceException 
    {
    	ArrayList<PhotoEntity> list = new ArrayList<PhotoEntity>();
    	
    	String jsonStr = StringUtils.converStreamToString(in);
        
    	JSONArray jsonArray = null;
    	JSONArray commentArray = null;
    	JSONArray zanArray = null;
    	L.i("msg", "jsonStr = " + jsonStr);
    	JSONObject obj;
    	try {
    		obj = new JSONObject(jsonStr);
            // Three cases land in the catch and become JSON_PARSE_ERROR: a response that is not a
            // JSON object, a missing "ret", or a non-numeric "ret".
            int errorCode = obj.getInt("ret");
            if (errorCode != ERROR_CODE_SUCCESS) {
            	// getString throws when "msg" is absent, so a failed response without "msg" is
            	// reported as JSON_PARSE_ERROR instead of its own code. An empty "msg" gets the
            	// default text.
            	String errorMessage = obj.getString("msg");
            	if (TextUtils.isEmpty(errorMessage)) {
            		errorMessage = "Default Error Message!";
            	}
            	throw new ServiceException(errorCode, errorMessage);
            }
    	} catch (JSONException e) {
    		throw new ServiceException(ErrorCode.JSON_PARSE_ERROR, "");
    	}
        
    	try {
    		// A single "photo" object is wrapped in a one-element array so that the same loop
    		// serves both response shapes. optJSONArray yields null when "comments" or "zans" is
    		// missing or is not an array, and the loops below treat that as empty.
    		if(obj.has("photo"))
        	{
        		jsonArray = new JSONArray();
        		jsonArray.put(obj.get("photo"));
        	    commentArray = obj.optJSONArray("comments");
        	    zanArray = obj.optJSONArray("zans");
        	}
        	else
        	{
        		jsonArray = obj.getJSONArray("photos");
        	}
    		int count = jsonArray.length();

    		// getJSONObject and getString throw on a missing key, which ends this try; the empty
    		// catch at the end then returns only the entities added so far. Fields read with
    		// optString default to an empty string, and optInt("zaned") defaults to 0.
    		for (int i = 0; i < count; i++) {
    			JSONObject jsonObj = jsonArray.getJSONObject(i);
    			PhotoEntity entity = new PhotoEntity();
    			entity.setId(jsonObj.getString("id"));
    			entity.setPlaceId(jsonObj.getString("placeId"));
    			entity.setPlaceName(jsonObj.optString("placeName"));
    			entity.setInfo(StringUtils.cleanHtml(jsonObj.getString("info")));
    			entity.setImagePath(jsonObj.getString("imagePath"));
    			entity.setcTime(jsonObj.getString("cTime"));
    			// getString also accepts a JSON number, so a width of 640 arrives as "640" and
    			// Integer.valueOf gives 640. A non-numeric string throws NumberFormatException,
    			// which neither catch handles, so it leaves the method.
    			entity.setWidth(Integer.valueOf(jsonObj.getString("width")));
    			entity.setHeight(Integer.valueOf(jsonObj.getString("height")));
    			entity.setLat(jsonObj.getString("lat"));
    			entity.setLng(jsonObj.getString("lng"));
    			entity.setReadCount(Integer.valueOf(jsonObj.getString("readCount")));
    			entity.setCommentCount(Integer.valueOf(jsonObj.getString("commentCount")));
    			entity.setRecommendCount(Integer.valueOf(jsonObj.getString("recommendCount")));
    			entity.setUserName(jsonObj.optString("userName"));
    			entity.setUserFace(jsonObj.optString("userFace"));
    			entity.setPlaceName(jsonObj.optString("placeName"));
                entity.setZaned(jsonObj.optInt("zaned"));
    			
    			// 解析评论
                ArrayList<CommentEntity> commentList = new ArrayList<CommentEntity>();
                // Only the single-photo shape sets commentArray. Here id, userId, status, cTime,
                // content, replyId and hfUserId are required, while recordId, userName and
                // userFace default to "".
                if(commentArray!=null)
        		{	
        			for (int j = 0; j < commentArray.length(); j++) 
        			{
        				JSONObject commentObj = commentArray.getJSONObject(j);
        				CommentEntity commentEntity = new CommentEntity();
        				commentEntity.setId(commentObj.getString("id"));
        				commentEntity.setRecordId(commentObj.optString("recordId"));
        				commentEntity.setUserId(commentObj.getString("userId"));
        				commentEntity.setStatus(commentObj.getString("status"));
        				commentEntity.setcTime(commentObj.getString("cTime"));
        				commentEntity.setContent(commentObj.getString("content"));
        				commentEntity.setReplyId(commentObj.getString("replyId"));
        				commentEntity.setHfUserId(commentObj.getString("hfUserId"));
        				commentEntity.setUserName(commentObj.optString("userName"));
        				commentEntity.setUserFace(commentObj.optString("userFace"));
        				
        				commentList.add(commentEntity);
        			}
        		}
                entity.setCommentList(commentList);
                
                // 解析赞
                ArrayList<ZansUserEntity> zanList = new ArrayList<ZansUserEntity>();
                // Each zan reads all three keys with optString, so missing keys give empty strings
                // and never stop the parse. The zan's id is taken from "userId".
                if(zanArray!=null)
        		{	
        			for (int j = 0; j < zanArray.length(); j++) 
        			{
        				JSONObject zanObj = zanArray.getJSONObject(j);
        				ZansUserEntity zanEntity = new ZansUserEntity();
        				zanEntity.setId(zanObj.optString("userId"));
        				zanEntity.setUserName(zanObj.optString("userName"));
        				zanEntity.setUserFace(zanObj.optString("userFace"));
        				
        				zanList.add(zanEntity);
        			}
        		}
                entity.setZanList(zanList);
    			
    			list.add(entity);
    		}
    	} catch (JSONException e) {}
        return list;
    }
}
