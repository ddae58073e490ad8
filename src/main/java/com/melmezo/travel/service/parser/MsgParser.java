/*
 * Parses a private message list. Once "ret" passes, each object in the "msgs" array becomes a
 * MsgEntity with sixteen string fields, appended in array order. "userName" and "userFace" are
 * required as well as the keys listed above. An element lacking any of the sixteen keys fails the
 * whole response with JSON_PARSE_ERROR.
 */
package com.melmezo.travel.service.parser;

import android.text.TextUtils;

import com.melmezo.travel.service.entity.MsgEntity;
import com.melmezo.travel.service.exception.ErrorCode;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.utils.StringUtils;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私信的解析器
 *
 */
public class MsgParser extends BaseParser {
	@Override
	public ArrayList<MsgEntity> executeToObject(InputStream input)
			throws ServiceException {
		ArrayList<MsgEntity> datas = new ArrayList<MsgEntity>();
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
			/**
			 * id, fromUserId, toUserId, title, content, voice, status, cTime,
			 * mTime, lastReadTime, replyId ,sendbox, inbox, type
			 */

			JSONArray jsonArray = jobject.getJSONArray("msgs");
			int size = jsonArray.length();
			for (int i = 0; i < size; ++i) {
				// getString converts non-string values, so a numeric "status" of 1 is stored as
				// the text "1".
				JSONObject msgObj = jsonArray.getJSONObject(i);
				MsgEntity entity=new MsgEntity();
				entity.setId(msgObj.getString("id"));
				entity.setFromUserId(msgObj.getString("fromUserId"));
				entity.setToUserId(msgObj.getString("toUserId"));
				entity.setTitle(msgObj.getString("title"));
				entity.setContent(msgObj.getString("content"));
				entity.setVoice(msgObj.getString("voice"));
				entity.setStatus(msgObj.getString("status"));
				entity.setcTime(msgObj.getString("cTime"));
				entity.setmTime(msgObj.getString("mTime"));
				entity.setLastReadTime(msgObj.getString("lastReadTime"));
				entity.setReplyId(msgObj.getString("replyId"));
				entity.setSendbox(msgObj.getString("sendbox"));
				entity.setInbox(msgObj.getString("inbox"));
				entity.setType(msgObj.getString("type"));
				entity.setUserName(msgObj.getString("userName"));
				entity.setUserFace(msgObj.getString("userFace"));
				datas.add(entity);
			}
			return datas;
		} catch (JSONException e) {

			throw new ServiceException(ErrorCode.JSON_PARSE_ERROR, "");
		}
	}

}
