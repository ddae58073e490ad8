/*
 * Turns a RecordEntity into the multipart POST that uploads one travel record. executeToEntity
 * first checks five required fields, then copies each entity value into a text part, and attaches
 * picture and voice files when their paths are set. The entity is read when the method runs, not
 * in the constructor, so changes made to it after construction are what get sent.
 */
package com.melmezo.travel.service.request;

import android.text.TextUtils;

import com.melmezo.travel.service.entity.RecordEntity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class AddRecordRequest extends BasePostRequest {
	private String sessionId;
	/**
	 * Supplies every part through its getters; it must be non-null before executeToEntity runs,
	 * because the first check calls a getter on it.
	 */
	private RecordEntity entity;

	/**
	 * private default constructor.
	 */
	private AddRecordRequest() {

	}

	/**
	 * constructor.
	 */
	public AddRecordRequest(String sessionId, RecordEntity entity) {
		this.sessionId = sessionId;
		this.entity = entity;
	}

	/**
	 * An empty or null travelId, userId, type, time or day stops the build before any HttpPost
	 * exists. It throws UnsupportedEncodingException with the message "NullPointerException", the
	 * one checked exception this method declares.
	 */
	@Override
	public HttpPost executeToEntity() throws UnsupportedEncodingException {
		// 判断必要字段
		if (TextUtils.isEmpty(entity.getTravelId())) {
			throw new UnsupportedEncodingException("NullPointerException");
		}
		// 判断必要字段
		if (TextUtils.isEmpty(entity.getUserId())) {
			throw new UnsupportedEncodingException("NullPointerException");
		}
		// 判断必要字段
		if (TextUtils.isEmpty(entity.getType())) {
			throw new UnsupportedEncodingException("NullPointerException");
		}
		// 判断必要字段
		if (TextUtils.isEmpty(entity.getTime())) {
			throw new UnsupportedEncodingException("NullPointerException");
		}
		// 判断必要字段
		if (TextUtils.isEmpty(entity.getDay())) {
			throw new UnsupportedEncodingException("NullPointerException");
		}

		HttpPost httpPost = new HttpPost(TRAVEL517_API_ADDRECORDS);
		MultipartEntity multiEntity = new MultipartEntity();
		multiEntity.addPart("sessionId", new StringBody(sessionId));
		// Prefixing "" turns each getter result, numeric or not, into its text form; a null value
		// becomes the four-letter text null.
		multiEntity.addPart("travelId",
				new StringBody("" + entity.getTravelId()));
		multiEntity
				.addPart("userId", new StringBody("" + entity.getUserId()));
		multiEntity.addPart("type", new StringBody("" + entity.getType()));
		multiEntity.addPart("row", new StringBody("" + entity.getRow()));
		multiEntity.addPart("layout", new StringBody("" + entity.getLayout()));
		multiEntity.addPart("pos", new StringBody("" + entity.getPos()));
		multiEntity.addPart("time", new StringBody("" + entity.getTime()));
		multiEntity.addPart("day", new StringBody("" + entity.getDay()));
		// info and placeName are passed without the prefix and with UTF-8, so non-ASCII text keeps
		// its characters.
		multiEntity.addPart("info",
				new StringBody(entity.getInfo(), Charset.forName("UTF-8")));
		multiEntity.addPart("lat", new StringBody("" + entity.getLat()));
		multiEntity.addPart("lng", new StringBody("" + entity.getLng()));
		multiEntity
				.addPart("placeId", new StringBody("" + entity.getPlaceId()));
		multiEntity.addPart("placeName",
				new StringBody(entity.getPlaceName(), Charset.forName("UTF-8")));
		multiEntity
				.addPart("duration", new StringBody("" + entity.getDuration()));
		multiEntity.addPart("videoDuration", new StringBody(""
				+ entity.getVideoDuration()));
		// name is always sent as an empty part, whatever the entity holds.
		multiEntity.addPart("name", new StringBody(""));
		multiEntity.addPart("width", new StringBody("" + entity.getWidth()));
		multiEntity.addPart("height", new StringBody("" + entity.getHeight()));
		multiEntity
				.addPart("evaluate", new StringBody("" + entity.getEvaluate()));
		multiEntity.addPart("commentCount", new StringBody(""
				+ entity.getCommentCount()));
		multiEntity.addPart("recommendCount", new StringBody(""
				+ entity.getRecommendCount()));
		multiEntity.addPart("zaned", new StringBody("" + entity.getZaned()));
		multiEntity.addPart("commented", new StringBody("" + entity.getCommented()));
		// Picture and voice files are attached only when their paths are non-empty; a record
		// without media sends text parts only.
		if(!TextUtils.isEmpty(entity.getPic())) {
			multiEntity.addPart("pic", new FileBody(new File(entity.getPic())));
		}
		if(!TextUtils.isEmpty(entity.getVoice())) {
			// 录音文件
			multiEntity.addPart("voice", new FileBody(new File(entity.getVoice())));
			// With a voice file present, duration is appended a second time, so the body carries
			// two parts of that name with the same value.
			multiEntity.addPart("duration",
					new StringBody("" + entity.getDuration()));
		}
		
		
		httpPost.setEntity(multiEntity);
		return httpPost;
	}
}
