/*
 * Turns a response into a one-element list that holds the top-level "bg" string inside a
 * CommonResponseEntity. It first checks "ret": a non-success status throws ServiceException with
 * that status and the server's "msg".
 */
package com.melmezo.travel.service.parser;

import android.text.TextUtils;

import com.melmezo.travel.service.entity.CommonResponseEntity;
import com.melmezo.travel.service.exception.ErrorCode;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.utils.StringUtils;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求默认背景的解析器
 *
 */

public class DefaultBgParser extends BaseParser {
	@Override
	public ArrayList<CommonResponseEntity> executeToObject(InputStream input)
			throws ServiceException {
		ArrayList<CommonResponseEntity> datas = new ArrayList<CommonResponseEntity>();
		JSONObject jobject = null;
		String jsonStr = StringUtils.converStreamToString(input);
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
			// "bg" is read only after the status check passes, so an error body without "bg" still
			// reports the server status. On success, a missing "bg" fails as JSON_PARSE_ERROR.
			String bgstring=jobject.getString("bg");
			CommonResponseEntity entity=new CommonResponseEntity();
			entity.setResult(bgstring);
			datas.add(entity);
			return datas;
		} catch (JSONException e) {

			throw new ServiceException(ErrorCode.JSON_PARSE_ERROR, "");
		}
	}
}
