/*
 * Builds a multipart POST that saves edits to one record. The constructor keeps the session id and
 * a RecordEntity. executeToEntity refuses an entity without an id, copies the entity's properties
 * into text parts, and adds the voice recording as a file part only under the condition below.
 * Nothing is sent here; the returned HttpPost is only assembled.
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

/**
 * 编辑一条纪录
 * 
 */
public class EditRecordRequest extends BasePostRequest {
	private RecordEntity entity;
	private String sessionId;

	@SuppressWarnings("unused")
	private EditRecordRequest() {

	}

	public EditRecordRequest(String sessionId, RecordEntity entity) {
		this.sessionId = sessionId;
		this.entity = entity;
	}

	@Override
	public HttpPost executeToEntity() throws UnsupportedEncodingException {
		// A null or "" id stops the method before any request exists, and the failure is raised as
		// the checked exception the method already declares.
		if (TextUtils.isEmpty(entity.getId())) {
			throw new UnsupportedEncodingException("NullPointerException");
		}
		HttpPost httpPost = new HttpPost(TRAVEL517_API_EDITRECORD);
		MultipartEntity multipartEntity = new MultipartEntity();

		// Like most parts here, this uses the one-argument StringBody constructor, which gets no
		// explicit UTF-8 charset.
		multipartEntity.addPart("sessionId", new StringBody(
				sessionId));

		// Prefixing "" turns each getter result into text. A number such as 3 becomes "3", and a
		// null object becomes the literal text "null".
		multipartEntity.addPart("recordId", new StringBody(""
				+ entity.getId()));
		multipartEntity.addPart("type", new StringBody(""
				+ entity.getType()));
		multipartEntity.addPart("row", new StringBody(""
				+ entity.getRow()));
		multipartEntity.addPart("layout", new StringBody(""
				+ entity.getLayout()));
		multipartEntity.addPart("pos", new StringBody(""
				+ entity.getPos()));
		multipartEntity.addPart("time", new StringBody(""
				+ entity.getTime()));
		multipartEntity.addPart("day", new StringBody(""
				+ entity.getDay()));
		// info and placeName are the only text parts built with an explicit UTF-8 charset, which
		// matters for text outside ASCII.
		multipartEntity.addPart("info", new StringBody(entity
				.getInfo(), Charset.forName("UTF-8")));

		// lat
		multipartEntity.addPart("lat", new StringBody(""
				+ entity.getLat()));
		// lng
		multipartEntity.addPart("lng", new StringBody(""
				+ entity.getLng()));
		// PlaceId
		multipartEntity.addPart("placeId", new StringBody(""
				+ entity.getPlaceId()));
		// PlaceName
		multipartEntity.addPart("placeName",
				new StringBody(entity.getPlaceName(), Charset.forName("UTF-8")));

		// Name
		multipartEntity.addPart("name", new StringBody(""
				+ entity.getName()));
		multipartEntity.addPart("name", new StringBody(""
				+ entity.getName()));
		// width
		multipartEntity.addPart("width", new StringBody(""
				+ entity.getWidth()));
		// height
		multipartEntity.addPart("height", new StringBody(""
				+ entity.getHeight()));

		// evalaute
		multipartEntity.addPart("evaluate", new StringBody(""
				+ entity.getEvaluate()));
		// commentCount
		multipartEntity.addPart("commentCount", new StringBody(""
				+ entity.getCommentCount()));
		// recommendCount
		multipartEntity.addPart("recommendCount",
				new StringBody("" + entity.getRecommendCount()));
		// zaned
		multipartEntity.addPart("zaned", new StringBody(""
				+ entity.getZaned()));
		multipartEntity.addPart("commented", new StringBody(""
				+ entity.getCommented()));
		// voice, only when it is a local file
		if (!TextUtils.isEmpty(entity.getVoice())&&!entity.getVoice().startsWith("/Public")) {
			// FileBody reads the file when the entity is written out, not here, so the path must
			// still exist when the request is actually sent.
			multipartEntity.addPart("voice", new FileBody(
					new File(entity.getVoice())));
			// duration is only sent together with a voice file. For example, "/sdcard/a.amr" adds
			// both parts, while an empty path or "/Public/a.amr" leaves both out.
			multipartEntity.addPart("duration", new StringBody(""
					+ entity.getDuration()));
		}

		// MultipartEntity supplies its own multipart content type and boundary, so no Content-Type
		// header is set by hand.
		httpPost.setEntity(multipartEntity);
		return httpPost;
	}
}
