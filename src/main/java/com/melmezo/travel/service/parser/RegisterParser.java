/*
 * Parses a registration response into a one-element list holding a login entity with the session
 * id and the user profile. Unlike the other parsers here, the status is read from "code" rather
 * than "ret".
 */
package com.melmezo.travel.service.parser;

import android.text.TextUtils;

import com.melmezo.travel.service.entity.LoginEntity;
import com.melmezo.travel.service.entity.UserEntity;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.utils.StringUtils;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterParser extends BaseParser 
{
	@Override
	public ArrayList<LoginEntity> executeToObject(InputStream in) throws ServiceException 
	{
		ArrayList<LoginEntity> list = new ArrayList<LoginEntity>();
		
		String jsonStr = StringUtils.converStreamToString(in);
	
		JSONObject obj = null;
		
		try {
			obj = new JSONObject(jsonStr);
			// A missing "code", "user" or "sessionId", or any of the eight user fields, throws a
			// JSONException that is reported below with code 10 and an empty message.
			int errorCode = obj.getInt("code");
			if (errorCode != ERROR_CODE_SUCCESS) {
				String errorMessage = obj.getString("msg");
				if (TextUtils.isEmpty(errorMessage)) {
					errorMessage = "Default Error Message!";
				}
				throw new ServiceException(errorCode, errorMessage);
			}
			
			JSONObject userObj = obj.getJSONObject("user");
			UserEntity user = new UserEntity();
			user.setId(userObj.getString("id"));
			user.setName(userObj.getString("name"));
			user.setEmail(userObj.getString("email"));
			user.setSex(userObj.getString("sex"));
			user.setBirthday(userObj.getString("birthday"));
			user.setHome_province(userObj.getString("home_province"));
			user.setScore(userObj.getString("score"));
			user.setStatus(userObj.getString("status"));
			
			LoginEntity loginEntity = new LoginEntity();
			// The session id sits at the top level beside "user", not inside the user object.
			loginEntity.setSessionId(obj.getString("sessionId"));
			loginEntity.setUser(user);
			
			// On success the list holds exactly one entry. On failure nothing is returned because
			// the method throws.
			list.add(loginEntity);
		} catch (JSONException e) {
			throw new ServiceException(10, "");
		}
		
		return list;
	}
}
