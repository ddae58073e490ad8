/*
 * Holds the update on offer: its version string, address and size.
 */
package com.melmezo.travel.service.entity;

/**
 * The version on offer.
 */
public class VersionEntity extends BaseEntity {
	/**
	 * Size is an int, so it reads 0 until set.
	 */
	private int size;
	private String url;
	private String version;

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
