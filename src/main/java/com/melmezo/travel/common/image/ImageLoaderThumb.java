/*
 * Downloads one image over HTTP GET, decodes it, scales it and passes the bitmap to its observers.
 * It is a Runnable so a task manager can run it off the caller's thread, and the constructor's
 * observer gets the result in update.
 */
package com.melmezo.travel.common.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melmezo.travel.service.net.BaseHttpGetConnector;
import com.melmezo.travel.service.net.HttpGetConnector;
import com.melmezo.travel.service.request.BaseGetRequest;

import java.io.InputStream;
import java.util.Observable;
import java.util.Observer;

/**
 * 
 * 在图片列表中，加载缩小图片进入内存(thumb)
 * 
 * 
 */
public class ImageLoaderThumb extends Observable implements Runnable {

	private String imageUrl;

	@SuppressWarnings("unused")
	private ImageLoaderThumb() {
	}

	/**
	 * 
	 * 构造函数，最终的图片数据会返回到观察者角色中，在update方法中处理内存化的图片数据
	 * 
	 * @param imageUrl
	 *            图片的url
	 */
	public ImageLoaderThumb(String imageUrl, Observer observer) {
		this.addObserver(observer);
		this.imageUrl = imageUrl;
	}

	/**
	 * 
	 * 执行方法，通知所有的观察者角色进行相应的处理
	 */
	@Override
	public void run() {

		// 使用http方式访问
		BaseGetRequest httpRequest = new ImageRequest(imageUrl);
		BaseHttpGetConnector connector = new HttpGetConnector(httpRequest);
		InputStream in = connector.getGetResponse();
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		// A failed decode returns without notifying, so observers get no callback.
		if (bitmap == null) {
			return;
		}

		// 缩放图片
		int maxWidth = 200;
		int maxHeight = 200;
		int bitWidth = bitmap.getWidth();
		int bitHeight = bitmap.getHeight();
		float widthRatio = 1;
		float heightRatio = 1;
		float ratio = 1;

		// The ratio changes only when both sides exceed 200, and the chosen side makes the shorter
		// side 200. For 400x800, widthRatio 0.5 beats heightRatio 0.25, so the ratio is 2 and the
		// result is 200x400. Otherwise the ratio stays 1 and the size is kept.
		if (bitWidth > maxWidth && bitHeight > maxHeight) {
			widthRatio = (float) maxWidth / bitWidth;
			heightRatio = (float) maxHeight / bitHeight;
			if (widthRatio > heightRatio) {
				ratio = (float) bitWidth / maxWidth;
			} else {
				ratio = (float) bitHeight / maxHeight;
			}
		}

		bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitWidth / ratio),
				(int) (bitHeight / ratio), false);

		this.setChanged();
		this.notifyObservers(bitmap);
	}

}
