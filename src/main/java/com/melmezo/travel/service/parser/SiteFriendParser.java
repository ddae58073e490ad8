/*
 * Parses a friend list response into user entities from the "users" array, after printing the raw
 * text to standard output and checking "ret". Each user carries the same profile fields as a
 * search result plus four account ids. Every field is read with getString or getBoolean, so each
 * one is required.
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

public class SiteFriendParser extends BaseParser {

	@Override
	public ArrayList<UserEntity> executeToObject(InputStream in) throws ServiceException {
		ArrayList<UserEntity> list = new ArrayList<UserEntity>();
		
		String jsonStr = StringUtils.converStreamToString(in);
		// The raw response goes to standard output, not through L.
		System.out.println("findfriend:"+jsonStr);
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
			
			// A missing "users" key throws JSON_PARSE_ERROR, while an empty array returns an empty
			// list.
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
				// The "xnUserId" value is stored through setXn_name. Each of the four id keys must
				// be present, and one absent key in any user throws JSON_PARSE_ERROR and drops the
				// entire list.
				user.setXn_name(userObj.getString("xnUserId"));
				user.setSinaUserId(userObj.getString("sinaUserId"));
				user.setQqUserId(userObj.getString("qqUserId"));
				user.setDbUserId(userObj.getString("dbUserId"));

				list.add(user);
			}
		} catch (JSONException e) {
			throw new ServiceException(ErrorCode.JSON_PARSE_ERROR, "");
		}
		return list;
	}
	
}
