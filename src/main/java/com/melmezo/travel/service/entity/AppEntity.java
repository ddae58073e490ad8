/*
 * Holds one app's fields as the strings given to its setters. Nothing is parsed or checked, and
 * each getter returns the stored value, or null until its setter runs.
 */
package com.melmezo.travel.service.entity;

/**
 * A recommended app.
 */
public class AppEntity extends BaseEntity {
	/**
	 * appurl and url are separate fields, and setting one leaves the other as it was.
	 */
	private String appurl;
	private String id;
	private String info;
	private String name;
	private String pic;
	private String status;
	private String url;

	public void setAppurl(String appurl) {
		this.appurl = appurl;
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

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
