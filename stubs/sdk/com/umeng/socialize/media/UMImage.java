/*
 * Stand-in for the Umeng social share SDK's image (com.umeng.socialize.media.UMImage): an image by
 * URL with the compression settings the real SDK would apply before sending. The stand-in keeps
 * them only.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
	public enum CompressStyle {
		SCALE
	}

	public CompressStyle compressStyle;
	public Bitmap.CompressFormat compressFormat;

	private final String url;

	public UMImage(Context context, String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		return "UMImage[" + url + "]";
	}
}
