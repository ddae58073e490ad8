/*
 * Stores a contact's name, number and photo as set. The Bitmap is held by reference, which keeps
 * the caller's image alive as long as the entity.
 */
package com.melmezo.travel.service.entity;

import android.graphics.Bitmap;

/**
 * A phone contact.
 */
public class PhoneContactsEntity extends BaseEntity {
	private String name;
	private String number;
	private Bitmap photo;

	public void setName(String name) {
		this.name = name;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setPhoto(Bitmap photo) {
		this.photo = photo;
	}
}
