/*
 * Converts a notification list reply into NotifyEntity objects, each of which may carry a
 * RecordEntity. After the "ret" check, each element of "notifys" is read with strict getString
 * calls for its own fields. "title" and "pic" are copied only when present. The nested "record" is
 * parsed in its own try block, so a broken or absent record leaves that notification without one
 * instead of failing the list. Status is set to "0" locally, whatever the server sent.
 */
package com.melmezo.travel.service.parser;

import android.text.TextUtils;

import com.melmezo.travel.service.entity.NotifyEntity;
import com.melmezo.travel.service.entity.RecordEntity;
import com.melmezo.travel.service.exception.ErrorCode;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.utils.StringUtils;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *收到的通知列表解析器
 */

public class NotifyParser extends BaseParser {
	@Override
	public ArrayList<NotifyEntity> executeToObject(InputStream input)
			throws ServiceException {
		ArrayList<NotifyEntity> datas = new ArrayList<NotifyEntity>();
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
			JSONArray jsonArray = jobject.getJSONArray("notifys");
			int size = jsonArray.length();
			for (int i = 0; i < size; ++i) {
				JSONObject notifyobj = jsonArray.getJSONObject(i);
				NotifyEntity entity=new NotifyEntity();
				entity.setId(notifyobj.getString("id"));
				entity.setFromUserId(notifyobj.getString("fromUserId"));
				entity.setToUserId(notifyobj.getString("toUserId"));
				entity.setAction(notifyobj.getString("action"));
				entity.setRecordId(notifyobj.getString("recordId"));
				entity.setCommentId(notifyobj.getString("commentId"));
				entity.setInfo(notifyobj.getString("info"));
				entity.setcTime(notifyobj.getString("cTime"));
				entity.setStatus("0");
				// has() is checked first, so a notification without "title" or "pic" keeps
				// whatever the entity holds by default instead of aborting the parse.
				if(notifyobj.has("title")){
				entity.setTitle(notifyobj.getString("title"));
				}
				if(notifyobj.has("pic")){
				entity.setPic(notifyobj.getString("pic"));
				}
				// These two reads sit outside the inner try, so a missing "userName" or "userFace"
				// still fails the whole response with JSON_PARSE_ERROR.
				entity.setUserName(notifyobj.getString("userName"));
				entity.setUserFace(notifyobj.getString("userFace"));
				// 关联的记录可能缺失，缺失时忽略
				try{
				// setRecord is the last step of this block, so a record that throws partway is
				// dropped whole and never attached half-filled.
				RecordEntity recordEntity=new RecordEntity();
				JSONObject recordObj=notifyobj.getJSONObject("record");
				recordEntity.setId(recordObj.getString("id"));
				recordEntity.setTravelId(recordObj.getString("travelId"));
				recordEntity.setUserId(recordObj.getString("userId"));
				recordEntity.setPlaceId(recordObj.getString("placeId"));
				recordEntity.setPlaceName(recordObj.getString("placeName"));
				recordEntity.setDay(recordObj.getString("day"));
				recordEntity.setTime(recordObj.getString("time"));
				recordEntity.setInfo(recordObj.getString("info"));
				recordEntity.setPic(recordObj.getString("pic"));
				recordEntity.setVoice(recordObj.getString("voice"));
				// Numeric fields are fetched as text and passed through Integer.valueOf, so
				// "duration" given as "12" or 12 both give 12. A non-numeric value throws
				// NumberFormatException, which neither JSONException catch handles, so it leaves
				// the method.
				recordEntity.setDuration(Integer.valueOf(recordObj.getString("duration")));
				recordEntity.setVideo(recordObj.getString("video"));
				recordEntity.setVideoDuration(Integer.valueOf(recordObj.getString("videoDuration")));
				recordEntity.setName(recordObj.getString("name"));
				recordEntity.setcTime(recordObj.getString("cTime"));
				recordEntity.setWidth(Integer.valueOf(recordObj.getString("width")));
				recordEntity.setHeight(Integer.valueOf(recordObj.getString("height")));
				recordEntity.setLat(recordObj.getString("lat"));
				recordEntity.setLng(recordObj.getString("lng"));
				recordEntity.setType(recordObj.getString("type"));
				recordEntity.setRow(Integer.valueOf(recordObj.getString("row")));
				recordEntity.setLayout(Integer.valueOf(recordObj.getString("layout")));
				recordEntity.setPos(Integer.valueOf(recordObj.getString("pos")));
				recordEntity.setEvaluate(Integer.valueOf(recordObj.getString("evaluate")));
				recordEntity.setCommentCount(Integer.valueOf(recordObj.getString("commentCount")));
				recordEntity.setRecommendCount(Integer.valueOf(recordObj.getString("recommendCount")));
				recordEntity.setStatus(Integer.valueOf(recordObj.getString("status")));
				recordEntity.setId(recordObj.getString("id"));
				entity.setRecord(recordEntity);
				}catch(JSONException e){
				}
				// The notification is added whether or not its record parsed.
				datas.add(entity);
			}
			return datas;
		} catch (JSONException e) {

			throw new ServiceException(ErrorCode.JSON_PARSE_ERROR, "");
		}
	}
}
