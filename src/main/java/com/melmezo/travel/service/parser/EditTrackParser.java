/*
 * Parses the reply to a track edit into a single TrackEntity, returned as a one-element list. Once
 * "ret" matches ERROR_CODE_SUCCESS, the nested "track" object is copied into the entity field by
 * field. Every field is read with getString, so all fifteen keys must be present or the whole call
 * fails with JSON_PARSE_ERROR.
 */
package com.melmezo.travel.service.parser;

import android.text.TextUtils;

import com.melmezo.travel.service.entity.TrackEntity;
import com.melmezo.travel.service.exception.ErrorCode;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.utils.L;
import com.melmezo.travel.utils.StringUtils;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地图编辑轨迹跟踪的解析器
 *
 */
public class EditTrackParser extends BaseParser {
	@Override
	public ArrayList<TrackEntity> executeToObject(InputStream input)
			throws ServiceException {
		ArrayList<TrackEntity> datas = new ArrayList<TrackEntity>();
		JSONObject jobject = null;
		String jsonStr = StringUtils.converStreamToString(input);
		L.i("msg", "jsonStr = " + jsonStr);
		try {
			jobject = new JSONObject(jsonStr);
			int ret = jobject.getInt("ret");
			if (ret != ERROR_CODE_SUCCESS) {
				String msg = jobject.getString("msg");
				if (TextUtils.isEmpty(msg)) {
					msg = "Default Error Message!";
				}
				throw new ServiceException(ret, msg);
			}
			// getString turns non-string JSON values into text, so a numeric "lat" such as 30.5 is
			// stored as "30.5" rather than rejected.
			JSONObject trackobj=jobject.getJSONObject("track");
			TrackEntity entity=new TrackEntity();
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
			entity.setStatus(trackobj.getString("status"));
			datas.add(entity);
			// The caller gets exactly one entity here, because any failure before this point
			// throws instead of returning a partial list.
			return datas;
		} catch (JSONException e) {

			throw new ServiceException(ErrorCode.JSON_PARSE_ERROR, "");
		}
	}
}
