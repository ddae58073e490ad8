/*
 * Parses a comment-list reply into CommentEntity objects, one for each element of the comments
 * array, in array order. After the shared ret and msg check, every element must carry all fourteen
 * keys, since each is read with getString. content is also passed through StringUtils.br2nl before
 * it is stored.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentsParser extends BaseParser {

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
			// A non-1 ret stops parsing before the array is touched. For example, ret 2 with an
			// empty msg throws code 2 with the default message.
			if (errorCode != ERROR_CODE_SUCCESS) {
				String errorMessage = jsonObject.getString("msg");
				if (TextUtils.isEmpty(errorMessage)) {
					errorMessage = DEFAULT_ERROR_MESSAGE;
				}
				throw new ServiceException(errorCode, errorMessage);
			}
			// 获取数据列表
			JSONArray jsonArray = jsonObject.getJSONArray("comments");
			int count = jsonArray.length();
			for (int i = 0; i < count; i++) {
				JSONObject entityObj = jsonArray.getJSONObject(i);
				entity = new CommentEntity();
				entity.setId(entityObj.getString("id"));
				entity.setTravelId(entityObj.getString("travelId"));
				entity.setRecordId(entityObj.getString("recordId"));
				entity.setUserId(entityObj.getString("userId"));
				entity.setCommentId(entityObj.getString("commentId"));
				entity.setStatus(entityObj.getString("status"));
				entity.setcTime(entityObj.getString("cTime"));
				entity.setContent(StringUtils.br2nl(entityObj.getString("content")));
				entity.setVoice(entityObj.getString("voice"));
				entity.setReplyId(entityObj.getString("replyId"));
				entity.setHfUserId(entityObj.getString("hfUserId"));
				entity.setDevice(entityObj.getString("device"));
				entity.setUserName(entityObj.getString("userName"));
				entity.setUserFace(entityObj.getString("userFace"));
				list.add(entity);
			}
		} catch (JSONException e) {
			throw new ServiceException(ErrorCode.JSON_PARSE_ERROR,
					"");
		}
		return list;
	}

}
