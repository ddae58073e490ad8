/*
 * Shows a thumbnail for a URL: a cached thumb is set at once, otherwise an ImageLoaderThumb is
 * submitted to HttpTaskManager with this view as its observer. When the loader notifies, update
 * caches the bitmap and posts to the caller's Handler. The post sets the bitmap only if the view's
 * tag still holds that URL, so a view reused for another URL ignores older results.
 */
package com.melmezo.travel.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melmezo.travel.service.net.HttpTaskManager;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class ImageLoadThumbView extends ImageView implements Observer {
	
	private Context context;

	private ImageCacheManager cacheManager;
	
	private String imageUrl;
	
	private Handler mHandler;

	/**
	 * Maps each pending loader, by identity, to its URL so update can tell which request finished;
	 * it is synchronized because update is called from the thread running the loader.
	 */
	private final Map<Object, String> loaderUrls = Collections
			.synchronizedMap(new IdentityHashMap<Object, String>());

	public ImageLoadThumbView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public ImageLoadThumbView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public ImageLoadThumbView(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	/**
	 * 初始化图片缓存管理器
	 */
	private void init() {
		cacheManager = ImageCacheManager.getInstance(context);
	}
	
	public void setImageUrl(String imageUrl, Handler handler) {
		if (imageUrl != null) {
			this.imageUrl = imageUrl;
			this.mHandler = handler;
			// The tag records the URL this view currently wants, and the posted runnable in update
			// checks it before showing a result.
			this.setTag(imageUrl);
			Bitmap bitmap = cacheManager.getThumb(imageUrl);
			if (bitmap != null && this.getTag() != null && this.getTag().equals(imageUrl)) {
				this.setImageBitmap(bitmap);
			}
			else {
				HttpTaskManager taskManager = HttpTaskManager.getInstance();
				ImageLoaderThumb loader = new ImageLoaderThumb(imageUrl, this);
				loaderUrls.put(loader, imageUrl);
				taskManager.submit(loader);
			}
		}
	}
	

	@Override
	public void update(Observable observable, Object data) {
		// Removing the entry stops the map from growing, and deleteObservers then drops the
		// loader's link to this view.
		final String url = loaderUrls.remove(observable);
		cacheManager.put(url, (Bitmap) data);
		observable.deleteObservers();
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (url.equals(ImageLoadThumbView.this.getTag())) {
					ImageLoadThumbView.this
							.setImageBitmap(cacheManager.getThumb(url));
				}
			}

		});
	}

}
