/*
 * Turns the server's reply to an add-track call into a one-element list of TrackEntity. The body
 * is read into a string, parsed as JSON and checked through ret before the track object is read
 * field by field. A non-success ret becomes a ServiceException carrying the server's code and msg.
 * Malformed JSON or any missing key becomes JSON_PARSE_ERROR.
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

public class AddTrackParser extends BaseParser {

	@Override
	public ArrayList<TrackEntity> executeToObject(InputStream inputStream)
			throws ServiceException {
		ArrayList<TrackEntity> list = new ArrayList<TrackEntity>();
		TrackEntity entity = null;
		// 将输入流转换为字符串
		String jsonStr = StringUtils.converStreamToString(inputStream);
		L.i("msg", "jsonStr = " + jsonStr);
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// ret must equal ERROR_CODE_SUCCESS, which is 1. For example, {"ret":0,"msg":""}
			// throws with code 0 and the default message, because msg is empty. A failure reply
			// with no msg key at all ends as JSON_PARSE_ERROR instead.
			int errorCode = jsonObject.getInt("ret");
			if (errorCode != ERROR_CODE_SUCCESS) {
				String errorMessage = jsonObject.getString("msg");
				if (TextUtils.isEmpty(errorMessage)) {
					errorMessage = DEFAULT_ERROR_MESSAGE;
				}
				throw new ServiceException(errorCode, errorMessage);
			}
			// 获取数据
			JSONObject trackobj = jsonObject.getJSONObject("track");
			entity = new TrackEntity();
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
			list.add(entity);

		} catch (JSONException e) {
			throw new ServiceException(ErrorCode.JSON_PARSE_ERROR,
					"");
		}
		return list;
	}

}
