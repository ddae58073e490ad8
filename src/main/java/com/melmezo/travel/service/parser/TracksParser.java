/*
 * Parses a tracks response into track entities, each with an optional list of track photos. After
 * "ret" is checked, every element of "tracks" must supply fifteen string fields, or the whole call
 * fails with JSON_PARSE_ERROR. Each track's "photos" array is parsed in its own try, so a problem
 * there affects only that track's photo list and never the track itself or the other tracks.
 */
package com.melmezo.travel.service.parser;

import android.text.TextUtils;

import com.melmezo.travel.service.entity.TrackEntity;
import com.melmezo.travel.service.entity.TrackPhotoEntity;
import com.melmezo.travel.service.exception.ErrorCode;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.utils.L;
import com.melmezo.travel.utils.StringUtils;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TracksParser extends BaseParser
{

    @Override
    public ArrayList<TrackEntity> executeToObject(InputStream in) throws ServiceException 
    {
    	ArrayList<TrackEntity> list = new ArrayList<TrackEntity>();
    	
    	String jsonStr = StringUtils.converStreamToString(in);
    	// The full response is logged before parsing, so error responses are logged too.
    	L.i("msg", "jsonStr = " + jsonStr);
    	JSONArray jsonArray = null;
    	JSONObject obj = null;
    	
    	try {
    		obj = new JSONObject(jsonStr);
    		int errorCode = obj.getInt("ret");
    		if (errorCode != ERROR_CODE_SUCCESS) {
    			String errorMessage = obj.getString("msg");
    			if (TextUtils.isEmpty(errorMessage)) {
    				errorMessage = "Default Error Message!";
    			}
    			throw new ServiceException(errorCode, errorMessage);
    		}
    		// An empty "tracks" array yields an empty list, while a missing "tracks" key throws
    		// JSON_PARSE_ERROR.
    		jsonArray = obj.getJSONArray("tracks");
    		int count = jsonArray.length();

    		for (int i = 0; i < count; i++) {
    			JSONObject trackobj = jsonArray.getJSONObject(i);
    			TrackEntity entity = new TrackEntity();
    			entity.setId(trackobj.getString("id"));
    			entity.setUserId(trackobj.getString("userId"));
    			entity.setAddress(trackobj.getString("address"));
    			entity.setTime(trackobj.getString("time"));
    			entity.setbTime(trackobj.getString("bTime"));
    			entity.setTitle(trackobj.getString("title"));
    			entity.setActivityId(trackobj.getString("activityId"));
    			entity.setcTime(trackobj.getString("cTime"));
    			entity.setmTime(trackobj.getString("mTime"));
    			entity.setLat(trackobj.getString("lat"));
    			entity.setLng(trackobj.getString("lng"));
    			entity.setPlaceId(trackobj.getString("placeId"));
    			entity.setPlace(trackobj.getString("place"));
    			entity.setEvaluate(trackobj.getString("evaluate"));
    			// All values, including evaluate and status, are stored as strings, so numeric
    			// JSON values are accepted as their text.
    			entity.setStatus(trackobj.getString("status"));
    			
    			 // 解析驴迹照片
    			try {
                    // A missing or non-array "photos" throws here, so setPhotoList is never called
                    // for that track. Callers must not assume the photo list was set.
                    JSONArray photoArray = trackobj.getJSONArray("photos");
                    ArrayList<TrackPhotoEntity> photoList = new ArrayList<TrackPhotoEntity>();
                    int num = photoArray.length();
                    // The list is set only after every photo parses. With three photos where the
                    // second lacks "pic", no photo list is set at all, not a list of one.
                    for (int j = 0; j < num; j++) 
                    {
                        JSONObject photoObj = photoArray.getJSONObject(j);
                        TrackPhotoEntity photoEntity = new TrackPhotoEntity();
                        photoEntity.setId(photoObj.getString("id"));
                        photoEntity.setTrackId(photoObj.getString("trackId"));
                        photoEntity.setbTime(photoObj.getString("bTime"));
                        photoEntity.setPic(photoObj.getString("pic"));
                        photoEntity.setLat(photoObj.getString("lat"));
                        photoEntity.setLng(photoObj.getString("lng"));
                        photoEntity.setTravelId(photoObj.getString("travelId"));
                        photoEntity.setRecordId(photoObj.getString("recordId"));
                        photoEntity.setcTime(photoObj.getString("cTime"));
                        // Photo counts are kept as strings, with no integer conversion, so they
                        // cannot throw NumberFormatException.
                        photoEntity.setReadCount(photoObj.getString("readCount"));
                        photoEntity.setCommentCount(photoObj.getString("commentCount"));
                        photoEntity.setRecommendCount(photoObj.getString("recommendCount"));
                        photoList.add(photoEntity);
    				}
                    entity.setPhotoList(photoList);
    			} catch (JSONException e) {}
    			// The track is added even when its photo parsing failed.
    			list.add(entity);
    		}
    	} catch (JSONException e) {
    		throw new ServiceException(ErrorCode.JSON_PARSE_ERROR, "");
    	}

    	return list;
    }
}
