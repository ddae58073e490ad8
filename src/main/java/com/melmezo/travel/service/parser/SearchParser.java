/*
 * Parses a user search response into user entities from the "users" array. Both public entry
 * points, one taking a stream and one taking an already-read string, hand the text to
 * pareUserEntity, so they give the same result for the same JSON. Only the stream version logs the
 * text first.
 */
package com.melmezo.travel.service.parser;

import android.text.TextUtils;

import com.melmezo.travel.service.entity.UserEntity;
import com.melmezo.travel.service.exception.ErrorCode;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.utils.L;
import com.melmezo.travel.utils.StringUtils;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchParser extends BaseParser{

	@Override
	public ArrayList<UserEntity> executeToObject(InputStream in) throws ServiceException {
		
		String jsonStr = StringUtils.converStreamToString(in);
    	L.i("msg", "jsonStr = " + jsonStr);
		return pareUserEntity(jsonStr);
	}
	
	
	public ArrayList<UserEntity> executeToObject(String jsonStr) throws ServiceException {
		return pareUserEntity(jsonStr);
	}


	/**
	 * pareUserEntity has no throws clause yet throws ServiceException, which Java allows only
	 * because ServiceException is unchecked. A missing field in any user, including "face", or a
	 * non-boolean "isFollow", throws JSON_PARSE_ERROR and discards every user parsed so far.
	 */
	private ArrayList<UserEntity> pareUserEntity(String jsonStr) {
		ArrayList<UserEntity> list = new ArrayList<UserEntity>();
		JSONArray jsonArray = null;
		JSONObject obj = null;
		
		try {
			obj = new JSONObject(jsonStr);
			int errorCode = obj.getInt("ret");
			if (errorCode != ERROR_CODE_SUCCESS) {
				// A failure response without "msg" throws in getString and surfaces as
				// JSON_PARSE_ERROR rather than as the "ret" code.
				String errorMessage = obj.getString("msg");
				if (TextUtils.isEmpty(errorMessage)) {
					errorMessage = "Default Error Message!";
				}
				// Being unchecked, this ServiceException cannot be a JSONException, so it leaves
				// the method unchanged instead of being turned into JSON_PARSE_ERROR.
				throw new ServiceException(errorCode, errorMessage);
			}
			jsonArray = obj.getJSONArray("users");
			int count = jsonArray.length();

			for (int i = 0; i < count; i++) {
				JSONObject userObj = jsonArray.getJSONObject(i);
				UserEntity user = new UserEntity();
				user.setId(userObj.getString("id"));
				user.setName(userObj.getString("name"));
				user.setEmail(userObj.getString("email"));
				user.setSex(userObj.getString("sex"));
				user.setBirthday(userObj.getString("birthday"));
				user.setHome_province(userObj.getString("home_province"));
				user.setScore(userObj.getString("score"));
				user.setStatus(userObj.getString("status"));
				user.setFace(userObj.getString("face"));
				user.setFollow(userObj.getBoolean("isFollow"));

				list.add(user);
			}
		} catch (JSONException e) {
			throw new ServiceException(ErrorCode.JSON_PARSE_ERROR, "");
		}

		return list;
	}
}
