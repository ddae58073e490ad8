/*
 * Reads a reply and returns its ret value as a count; for example, {"ret":3} gives 3.
 */
package com.melmezo.travel.service.parser;

import com.melmezo.travel.service.exception.ErrorCode;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.utils.StringUtils;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckMsgParser {

	public int executeToObject(InputStream inputStream)
			throws ServiceException {
		// 将输入流转换为字符串
		String jsonStr = StringUtils.converStreamToString(inputStream);
		int count = 0;
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// Because finally returns, the ServiceException from the catch never leaves the
			// method, so malformed JSON or a missing ret yields 0.
			count = jsonObject.getInt("ret");
		} catch (JSONException e) {
			throw new ServiceException(ErrorCode.JSON_PARSE_ERROR,
					"");
		} finally {
			// 出错时返回当前值，异常不向外抛出
			return count;
		}
	}

}
