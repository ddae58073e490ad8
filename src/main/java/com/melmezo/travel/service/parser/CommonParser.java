/*
 * Reads the response body as text and checks the top-level "ret" status. It returns an empty list
 * when the status equals ERROR_CODE_SUCCESS; any other status becomes a ServiceException carrying
 * that status.
 */
package com.melmezo.travel.service.parser;

import android.text.TextUtils;

import com.melmezo.travel.service.entity.BaseEntity;
import com.melmezo.travel.service.exception.ErrorCode;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.utils.L;
import com.melmezo.travel.utils.StringUtils;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用的解析器
 */
public class CommonParser extends BaseParser {

	@Override
	public ArrayList<? extends BaseEntity> executeToObject(InputStream input)
			throws ServiceException {
		// Null input is rejected before any reading, so the string conversion below never receives
		// null.
		if (input == null) {
			throw new ServiceException(ErrorCode.NET_NULL_INPUTSTREAM_ERROR, "NET_NULL_INPUTSTREAM_ERROR");
		}
		ArrayList<BaseEntity> datas = new ArrayList<BaseEntity>();
		JSONObject jobject = null;
		String jsonStr = StringUtils.converStreamToString(input);
		L.i("msg", "jsonStr = " + jsonStr);
		try {
			jobject = new JSONObject(jsonStr);
			int ret = jobject.getInt("ret");
			if (ret != ERROR_CODE_SUCCESS) {
				String msg = jobject.getString("msg");
				// If an error body has no "msg" key, getString throws and the caller sees
				// JSON_PARSE_ERROR instead of the server status. An empty "msg" is replaced by the
				// fallback text.
				if (TextUtils.isEmpty(msg)) {
					msg = "Default Error Message!";
				}
				throw new ServiceException(ret, msg);
			}
			return datas;
		} catch (JSONException e) {
			throw new ServiceException(ErrorCode.JSON_PARSE_ERROR, "");
		}
	}
}
