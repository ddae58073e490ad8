/*
 * Parses a sub-place response into entities from the "places" array, after checking "ret". The
 * fields id, parentId, title, lat and lng are required. The fields aliasId, pinyin, pinyin_s,
 * fulltitle and dis are read in an inner try whose failure is ignored, so a place missing them is
 * still listed.
 */
package com.melmezo.travel.service.parser;

import android.text.TextUtils;

import com.melmezo.travel.service.entity.SubPlaceEntity;
import com.melmezo.travel.service.exception.ErrorCode;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.utils.L;
import com.melmezo.travel.utils.StringUtils;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubPlacesParser extends BaseParser 
{
	@Override
	public ArrayList<SubPlaceEntity> executeToObject(InputStream is) throws ServiceException 
	{
		ArrayList<SubPlaceEntity> list = new ArrayList<SubPlaceEntity>();
	
		String jsonStr = StringUtils.converStreamToString(is);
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
			jsonArray = obj.getJSONArray("places");
			int count = jsonArray.length();

			for (int i = 0; i < count; i++) 
			{
				JSONObject entityObj = jsonArray.getJSONObject(i);
				SubPlaceEntity entity = new SubPlaceEntity();
				entity.setId(entityObj.getString("id"));
				entity.setParentId(entityObj.getString("parentId"));
				entity.setTitle(entityObj.getString("title"));
				entity.setLat(entityObj.getString("lat"));
				entity.setLng(entityObj.getString("lng"));
				// These five reads stop at the first missing key. If "pinyin" is absent, aliasId
				// is set, but pinyin, pinyin_s, fulltitle and dis are all left unset, even when
				// they are present in the JSON.
				try{
					entity.setAliasId(entityObj.getString("aliasId"));
					entity.setPinyin(entityObj.getString("pinyin"));
					entity.setPinyin_s(entityObj.getString("pinyin_s"));
					entity.setFulltitle(entityObj.getString("fulltitle"));
					entity.setDis(entityObj.getString("dis"));
				}catch(JSONException e) {
					
				}
				// The place is added whether or not its optional fields were read.
				list.add(entity);
			}
		} catch (JSONException e) {
			throw new ServiceException(ErrorCode.JSON_PARSE_ERROR, "");
		} catch(NullPointerException e){
			throw new ServiceException(ErrorCode.JSON_PARSE_ERROR, "json is null");
		}
		return list;
	}
}
