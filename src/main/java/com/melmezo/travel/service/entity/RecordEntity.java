/*
 * Holds one timeline item as mutable fields and maps its string type to and from a small integer
 * code through the TYPES table. getRecordType searches the table by value and setRecordType
 * indexes it, so both depend on the table's order; inserting or reordering an entry shifts every
 * code after it. Several string fields start at "0" or "" instead of null, so readers can use them
 * before any setter runs.
 */
package com.melmezo.travel.service.entity;

import java.io.Serializable;

/**
 * One item of a travel timeline: a day, a place, a photo, a text...
 */
public class RecordEntity extends BaseEntity implements Serializable {
	/**
	 * Fixed so that Java serialization does not compute a class id from the fields, which keeps
	 * serialized records readable after compatible field additions.
	 */
	private static final long serialVersionUID = 1L;
	/** the stored type of each record type code */
	private static final String[] TYPES = { "", "day", "place", "restaurant", "hotel", "tip", "photo", "text", "voice", "video", "end" };
	private boolean checked;
	private int commentCount;
	private int commented;
	private String cTime;
	private String day;
	private int duration;
	/**
	 * Read back as a string even when it was set from an int through the overload below.
	 */
	private String evaluate = "0";
	private int height;
	private String id;
	private String info = "";
	/**
	 * Coordinates are strings that start at "0", so a record without a position reports "0" and
	 * "0" rather than null.
	 */
	private String lat = "0";
	private int layout;
	private String lng = "0";
	private String localId;
	private String name;
	private String pic;
	private String placeId = "0";
	private String placeName = "";
	private int pos;
	private int recommendCount;
	private int row;
	private int state;
	private int status;
	private String time;
	private String travelId;
	private String type;
	private String userId;
	private String video;
	private int videoDuration;
	private String voice;
	private int width;
	private int zaned;

	public boolean getChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getCommented() {
		return commented;
	}

	public void setCommented(int commented) {
		this.commented = commented;
	}

	public String getcTime() {
		return cTime;
	}

	public void setcTime(String cTime) {
		this.cTime = cTime;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getEvaluate() {
		return evaluate;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public int getLayout() {
		return layout;
	}

	public void setLayout(int layout) {
		this.layout = layout;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getLocalId() {
		return localId;
	}

	public void setLocalId(String localId) {
		this.localId = localId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getPlaceId() {
		return placeId;
	}

	public void setPlaceId(String placeId) {
		this.placeId = placeId;
	}

	public String getPlaceName() {
		return placeName;
	}

	public void setPlaceName(String placeName) {
		this.placeName = placeName;
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public int getRecommendCount() {
		return recommendCount;
	}

	public void setRecommendCount(int recommendCount) {
		this.recommendCount = recommendCount;
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTravelId() {
		return travelId;
	}

	public void setTravelId(String travelId) {
		this.travelId = travelId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public int getVideoDuration() {
		return videoDuration;
	}

	public void setVideoDuration(int videoDuration) {
		this.videoDuration = videoDuration;
	}

	public String getVoice() {
		return voice;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getZaned() {
		return zaned;
	}

	public void setZaned(int zaned) {
		this.zaned = zaned;
	}

	public void setEvaluate(String evaluate) {
		this.evaluate = evaluate;
	}

	/**
	 * Stores the decimal text of the number: 4 becomes "4" and -1 becomes "-1", so both overloads
	 * feed the same string field.
	 */
	public void setEvaluate(int evaluate) {
		this.evaluate = String.valueOf(evaluate);
	}

	/**
	 * The type seen as the adapters' code: 1 day, 2 place, 3 restaurant, 4 hotel, 5 tip, 6 photo, 7 text,
	 * 8 voice, 9 video, 10 the local end of a list (never stored); 0 for any other type.
	 */
	public int getRecordType() {
		// Starts at 1, skipping the empty entry; the match is exact and case sensitive, so "photo"
		// gives 6, while "Photo", a null type or an unknown name all fall through to 0.
		for (int i = 1; i < TYPES.length; i++) {
			if (TYPES[i].equals(type)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Sets the type by its code.
	 */
	public void setRecordType(int recordType) {
		// No range check: codes 0 to 10 pick an entry, with 0 giving the empty type, and any other
		// value throws ArrayIndexOutOfBoundsException. Round trip: setRecordType(6) stores
		// "photo", and getRecordType then returns 6.
		this.type = TYPES[recordType];
	}
}
