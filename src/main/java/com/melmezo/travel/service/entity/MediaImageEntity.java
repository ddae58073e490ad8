/*
 * Keeps one image's path, dates, size, location and title as set. Number fields start at zero and
 * strings at null, and nothing is converted or checked.
 */
package com.melmezo.travel.service.entity;

/**
 * An image of the device media store.
 */
public class MediaImageEntity extends BaseEntity {
	private String data;
	/**
	 * The three dates are raw longs stored as passed in. This class fixes no unit, so callers must
	 * agree on one.
	 */
	private long dateAdded;
	private long dateModified;
	private long dateTaken;
	private int height;
	/**
	 * id is an int here, unlike the string ids of the other entities.
	 */
	private int id;
	/**
	 * Unset latitude and longitude read as 0.0, the same as a real point at 0,0, so a zero pair
	 * doesn't prove that a location was recorded.
	 */
	private double latitude;
	private double longitude;
	private int orientation;
	private String title;
	private int width;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public long getDateAdded() {
		return dateAdded;
	}

	public void setDateAdded(long dateAdded) {
		this.dateAdded = dateAdded;
	}

	public long getDateModified() {
		return dateModified;
	}

	public void setDateModified(long dateModified) {
		this.dateModified = dateModified;
	}

	public long getDateTaken() {
		return dateTaken;
	}

	public void setDateTaken(long dateTaken) {
		this.dateTaken = dateTaken;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
