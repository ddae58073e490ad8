/*
 * Holds one recorded point of a travel's locus (its position, altitude, creation time and travel
 * id), all as unchecked strings.
 */
package com.melmezo.travel.service.entity;

/**
 * A point of a travel locus.
 */
public class TravelLocusEntity extends BaseEntity {
	private String altitude;
	private String cTime;
	private String id;
	/**
	 * Latitude, longitude and altitude are text, so they must be parsed before any distance or
	 * elevation arithmetic, and a null field fails that parse.
	 */
	private String lat;
	private String lng;
	private String travelId;

	public String getAltitude() {
		return altitude;
	}

	public void setAltitude(String altitude) {
		this.altitude = altitude;
	}

	public String getcTime() {
		return cTime;
	}

	public void setcTime(String cTime) {
		this.cTime = cTime;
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

	public String getTravelId() {
		return travelId;
	}

	public void setTravelId(String travelId) {
		this.travelId = travelId;
	}
}
