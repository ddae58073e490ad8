/*
 * Holds one destination's data as plain strings behind getters and setters, with no checks or
 * conversions, so every field stays null until its setter runs.
 */
package com.melmezo.travel.service.entity;

/**
 * A destination of the places grid.
 */
public class PlaceEntity extends BaseEntity {
	private String cover;
	private String evaluate;
	private String id;
	/**
	 * The photo and travel counts are strings, not numbers, so a caller that needs arithmetic or
	 * sorting must parse them, and parsing a null or non-numeric value fails.
	 */
	private String photoCount;
	private String title;
	private String travelCount;

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getEvaluate() {
		return evaluate;
	}

	public void setEvaluate(String evaluate) {
		this.evaluate = evaluate;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPhotoCount() {
		return photoCount;
	}

	public void setPhotoCount(String photoCount) {
		this.photoCount = photoCount;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTravelCount() {
		return travelCount;
	}

	public void setTravelCount(String travelCount) {
		this.travelCount = travelCount;
	}
}
