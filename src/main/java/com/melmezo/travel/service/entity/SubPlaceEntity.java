/*
 * Holds one place suggestion as strings with no checks. Only id, lat, lng and title have getters;
 * the other six fields can be set but not read back through this class.
 */
package com.melmezo.travel.service.entity;

/**
 * A place suggestion.
 */
public class SubPlaceEntity extends BaseEntity {
	private String aliasId;
	private String dis;
	private String fulltitle;
	private String id;
	/**
	 * Coordinates are strings, so they must be parsed before any distance or map arithmetic, and a
	 * null value fails that parse.
	 */
	private String lat;
	private String lng;
	private String parentId;
	private String pinyin;
	private String pinyin_s;
	private String title;

	public void setAliasId(String aliasId) {
		this.aliasId = aliasId;
	}

	public void setDis(String dis) {
		this.dis = dis;
	}

	public void setFulltitle(String fulltitle) {
		this.fulltitle = fulltitle;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public void setPinyin_s(String pinyin_s) {
		this.pinyin_s = pinyin_s;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
