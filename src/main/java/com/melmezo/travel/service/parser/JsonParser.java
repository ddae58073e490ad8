/*
 * Parses the whole response body into a JSONObject and returns it without checking "ret", so
 * callers read the status themselves. Text that does not parse becomes JSON_PARSE_ERROR.
 */
package com.melmezo.travel.service.parser;

import com.melmezo.travel.service.exception.ErrorCode;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.utils.StringUtils;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返回原始JSON对象的解析器
 *
 */
public class JsonParser {
	public JSONObject executeToObject(InputStream input)
			throws ServiceException {
		String jsonStr = StringUtils.converStreamToString(input);
		try {
			return new JSONObject(jsonStr);
		} catch (JSONException e) {

			throw new ServiceException(ErrorCode.JSON_PARSE_ERROR, "");
		}

	}

}
