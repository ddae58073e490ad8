/*
 * RecordEntity extended with a boolean flag and a photo count, and built by copying an existing
 * record.
 */
package com.melmezo.travel.service.entity;

public class PlaceRecordEntity extends RecordEntity {
	private static final long serialVersionUID = -3417221447778602835L;
	private boolean flag = false;
	private int photoNum = 0;

	/**
	 * Copies each listed field from e through its setter. A field added to RecordEntity but not
	 * listed here stays at its default in the copy. flag and photoNum are not taken from e, so
	 * they start at false and 0.
	 */
	public PlaceRecordEntity(RecordEntity e) {
		setId(e.getId());
		setLocalId(e.getLocalId());
		setTravelId(e.getTravelId());
		setUserId(e.getUserId());
		setPlaceId(e.getPlaceId());
		setPlaceName(e.getPlaceName());
		setDay(e.getDay());
		setTime(e.getTime());
		setInfo(e.getInfo());
		setcTime(e.getcTime());
		setLat(e.getLat());
		setLng(e.getLng());
		setType(e.getType());
		setRow(e.getRow());
		setLayout(e.getLayout());
		setPos(e.getPos());
		setEvaluate(e.getEvaluate());
		setRecordType(e.getRecordType());
		setState(e.getState());
	}

	public boolean getFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public int getPhotoNum() {
		return photoNum;
	}

	public void setPhotoNum(int photoNum) {
		this.photoNum = photoNum;
	}

}
