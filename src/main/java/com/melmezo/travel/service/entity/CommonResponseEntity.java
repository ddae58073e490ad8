package com.melmezo.travel.service.entity;

/**
 * The single value of a plain response: a new travel id, the default background.
 */
public class CommonResponseEntity extends BaseEntity {
	/**
	 * result is kept as text whatever it holds, such as a travel id.
	 */
	private String result;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
