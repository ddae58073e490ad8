package com.melmezo.travel.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melmezo.travel.utils.image.SingleImageLoader;

import java.util.Observable;
import java.util.Observer;

public class ImageLoadView extends ImageView implements Observer {
	
	private Context context;
	private String imageUrl;
	private ImageCacheManager cacheManager;
	private Handler mHandler;

	public ImageLoadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public ImageLoadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public ImageLoadView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	private void init() {
		this.cacheManager = ImageCacheManager.getInstance(context);
	}
	
	/**
	 * Loading is handed to SingleImageLoader on the UI thread that Glide needs: at once when called
	 * there, else through the handler, so that a worker thread may call this too. The handler is
	 * not stored.
	 */
	public void setImageUrl(final String url, Handler handler) {
		Runnable load = new Runnable() {

			@Override
			public void run() {
				SingleImageLoader.getInstance().setNormalImage(ImageLoadView.this, url);
			}
		};
		if (Looper.myLooper() == handler.getLooper()) {
			load.run();
		} else {
			handler.post(load);
		}
	}
	
	@Override
	public void update(Observable observable, Object data) {
		cacheManager.put(imageUrl, (Bitmap)data);
		observable.deleteObservers();
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (imageUrl.equals(ImageLoadView.this.getTag())) {
					setImageBitmap(cacheManager.get(imageUrl));
				}
				
			}
			
		});
		 
	}
	
	
}
