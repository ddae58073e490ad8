/*
 * Turns the reply to an add-photo call into a one-element list holding a TrackPhotoEntity. After
 * the shared ret and msg check, it reads the object under the trackphoto key. Any malformed JSON
 * or absent key is reported as JSON_PARSE_ERROR.
 */
package com.melmezo.travel.service.parser;

import android.text.TextUtils;

import com.melmezo.travel.service.entity.TrackPhotoEntity;
import com.melmezo.travel.service.exception.ErrorCode;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.utils.L;
import com.melmezo.travel.utils.StringUtils;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AddTrackPhotoParser extends BaseParser {

	@Override
	public ArrayList<TrackPhotoEntity> executeToObject(InputStream inputStream)
			throws ServiceException {
		ArrayList<TrackPhotoEntity> list = new ArrayList<TrackPhotoEntity>();
		TrackPhotoEntity entity = null;
		// 将输入流转换为字符串
		String jsonStr = StringUtils.converStreamToString(inputStream);
		L.i("msg", "jsonStr = " + jsonStr);
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// Any ret other than 1 is passed on as the exception's code. For example, ret 2 with
			// msg "x" throws code 2 and message x.
			int errorCode = jsonObject.getInt("ret");
			if (errorCode != ERROR_CODE_SUCCESS) {
				String errorMessage = jsonObject.getString("msg");
				if (TextUtils.isEmpty(errorMessage)) {
					errorMessage = DEFAULT_ERROR_MESSAGE;
				}
				throw new ServiceException(errorCode, errorMessage);
			}
			// 获取数据
			JSONObject photoObj = jsonObject.getJSONObject("trackphoto");
			entity = new TrackPhotoEntity();
			entity.setId(photoObj.getString("id"));
			entity.setTrackId(photoObj.getString("trackId"));
			entity.setbTime(photoObj.getString("bTime"));
			entity.setPic(photoObj.getString("pic"));
			entity.setLat(photoObj.getString("lat"));
			entity.setLng(photoObj.getString("lng"));
			entity.setTravelId(photoObj.getString("travelId"));
			entity.setRecordId(photoObj.getString("recordId"));
			entity.setcTime(photoObj.getString("cTime"));
			entity.setReadCount(photoObj.getString("readCount"));
			entity.setCommentCount(photoObj.getString("commentCount"));
			entity.setRecommendCount(photoObj.getString("recommendCount"));
			list.add(entity);
		} catch (JSONException e) {
			throw new ServiceException(ErrorCode.JSON_PARSE_ERROR,
					"");
		}
		return list;
	}

}
