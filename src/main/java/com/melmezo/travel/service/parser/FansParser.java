/*
 * Converts a fan list reply into UserEntity objects. The body is parsed once and "ret" is checked
 * against ERROR_CODE_SUCCESS. Each element of the "users" array then becomes one entity, appended
 * in array order. Twenty-one fields are read with getString and "isFollow" with getBoolean, and
 * all of these reads are strict, so one element missing any key discards the whole list with
 * JSON_PARSE_ERROR.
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

/**
 * 粉丝列表的解析器
 *
 */
public class FansParser extends BaseParser {
	@Override
	public ArrayList<UserEntity> executeToObject(InputStream input)
			throws ServiceException {
		ArrayList<UserEntity> datas = new ArrayList<UserEntity>();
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
			// An empty "users" array yields an empty list, while three elements yield three
			// entities built from indices 0, 1 and 2.
			JSONArray  jsonArray = jobject.getJSONArray("users");
			int size = jsonArray.length();
			for (int i = 0; i < size; ++i) {
				// Reusing jobject for each element is harmless, because "ret" and "users" were
				// already read from the outer object.
				jobject = jsonArray.getJSONObject(i);
				UserEntity bean = new UserEntity();
				bean.setId(jobject.getString("id"));
				bean.setName(jobject.getString("name"));
				bean.setEmail(jobject.getString("email"));
				bean.setSex(jobject.getString("sex"));
				bean.setRegisterTime(jobject.getString("registerTime"));
				bean.setBirthday(jobject.getString("birthday"));
				bean.setHome_province(jobject.getString("home_province"));
				bean.setScore(jobject.getString("score"));
				bean.setStatus(jobject.getString("status"));
				bean.setFace(jobject.getString("face"));
				bean.setXnUserId(jobject.getString("xnUserId"));
				bean.setXn_name(jobject.getString("xn_name"));
				bean.setSinaUserId(jobject.getString("sinaUserId"));
				bean.setSina_name(jobject.getString("sina_name"));
				bean.setKxUserId(jobject.getString("kxUserId"));
				bean.setKx_name(jobject.getString("kx_name"));
				bean.setQqUserId(jobject.getString("qqUserId"));
				bean.setQq_name(jobject.getString("qq_name"));
				bean.setDbUserId(jobject.getString("dbUserId"));
				bean.setDb_name(jobject.getString("db_name"));
				bean.setConnectTime(jobject.getString("connectTime"));
				// getBoolean accepts a JSON boolean or the strings "true"/"false" in any case. A
				// value such as 1 throws and fails the whole parse.
				bean.setFollow(jobject.getBoolean("isFollow"));
				datas.add(bean);
			}
			return datas;
		} catch (JSONException e) {

			throw new ServiceException(ErrorCode.JSON_PARSE_ERROR, "");
		}
	}

}
