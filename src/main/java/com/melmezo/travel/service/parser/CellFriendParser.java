/*
 * Parses a user-list reply into UserEntity objects, one for each element of the users array, after
 * the shared ret and msg check. The returned list keeps the array order, and an empty array gives
 * an empty list.
 */
package com.melmezo.travel.service.parser;

import android.text.TextUtils;

import com.melmezo.travel.service.entity.UserEntity;
import com.melmezo.travel.service.exception.ErrorCode;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.utils.StringUtils;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CellFriendParser extends BaseParser {

	@Override
	public ArrayList<UserEntity> executeToObject(InputStream inputStream)
			throws ServiceException {
		ArrayList<UserEntity> list = new ArrayList<UserEntity>();
		// 将输入流转换为字符串
		String jsonStr = StringUtils.converStreamToString(inputStream);
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			int errorCode = jsonObject.getInt("ret");
			if (errorCode != ERROR_CODE_SUCCESS) {
				String errorMessage = jsonObject.getString("msg");
				if (TextUtils.isEmpty(errorMessage)) {
					errorMessage = DEFAULT_ERROR_MESSAGE;
				}
				throw new ServiceException(errorCode, errorMessage);
			}
			// 获取数据列表
			JSONArray jsonArray = jsonObject.getJSONArray("users");
			int count = jsonArray.length();
			for (int i = 0; i < count; i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				UserEntity entity = new UserEntity();
				entity.setId(obj.getString("id"));
				entity.setName(obj.getString("name"));
				entity.setEmail(obj.getString("email"));
				entity.setSex(obj.getString("sex"));
				entity.setBirthday(obj.getString("birthday"));
				entity.setHome_province(obj.getString("home_province"));
				entity.setScore(obj.getString("score"));
				entity.setStatus(obj.getString("status"));
				entity.setFace(obj.getString("face"));
				// isFollow is read with getBoolean, which accepts a JSON boolean or the strings
				// true and false; any other value throws.
				entity.setFollow(obj.getBoolean("isFollow"));
				list.add(entity);
			}

		} catch (JSONException e) {
			throw new ServiceException(ErrorCode.JSON_PARSE_ERROR,
					"");
		}
		return list;
	}

}
