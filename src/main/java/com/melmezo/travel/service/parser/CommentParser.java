/*
 * Parses the reply to a single-comment call into a one-element list of CommentEntity, after the
 * shared ret and msg check. Required keys are read with getString and optional ones with
 * optString, so only the required keys can fail the parse.
 */
package com.melmezo.travel.service.parser;

import android.text.TextUtils;

import com.melmezo.travel.service.entity.CommentEntity;
import com.melmezo.travel.service.exception.ErrorCode;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.utils.L;
import com.melmezo.travel.utils.StringUtils;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentParser extends BaseParser {

	@Override
	public ArrayList<CommentEntity> executeToObject(InputStream inputStream)
			throws ServiceException {
		ArrayList<CommentEntity> list = new ArrayList<CommentEntity>();
		CommentEntity entity = null;
		// 将输入流转换为字符串
		String jsonStr = StringUtils.converStreamToString(inputStream);
		L.i("msg", "jsonStr = " + jsonStr);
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
			// 获取数据
			JSONObject entityObj = jsonObject
						.getJSONObject("comment");
				entity = new CommentEntity();
				entity.setId(entityObj.getString("id"));
				entity.setTravelId(entityObj.optString("travelId"));
				entity.setRecordId(entityObj.optString("recordId"));
				entity.setUserId(entityObj.getString("userId"));
				entity.setCommentId(entityObj.optString("commentId"));
				entity.setStatus(entityObj.getString("status"));
				entity.setcTime(entityObj.getString("cTime"));
				entity.setContent(entityObj.getString("content"));
				entity.setVoice(entityObj.optString("voice"));
				entity.setReplyId(entityObj.getString("replyId"));
				entity.setHfUserId(entityObj.getString("hfUserId"));
				entity.setDevice(entityObj.optString("device"));
				entity.setUserName(entityObj.optString("userName"));
				entity.setUserFace(entityObj.optString("userFace"));
				list.add(entity);
		} catch (JSONException e) {
			throw new ServiceException(ErrorCode.JSON_PARSE_ERROR,
					"");
		}
		return list;
	}

}
