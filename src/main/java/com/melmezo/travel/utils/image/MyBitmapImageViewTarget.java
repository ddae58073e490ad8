package com.melmezo.travel.utils.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * Glide target that gives the ImageView its scale type only when the bitmap arrives, so the
 * placeholder keeps the view's own scale type, and then tells the listener, if one is set.
 */
public class MyBitmapImageViewTarget extends BitmapImageViewTarget {

	/**
	 * Told of every bitmap put into the view; with a thumbnail request that is the thumbnail first,
	 * then the full image.
	 */
	public interface OnImageLoadFinishListener {
		void onImageLoadFinish(Bitmap bitmap);
	}

	/** May be null. */
	public OnImageLoadFinishListener onImageLoadFinishListener;

	private final ImageView.ScaleType scaleType;

	public MyBitmapImageViewTarget(ImageView view, ImageView.ScaleType scaleType) {
		super(view);
		this.scaleType = scaleType;
	}

	@Override
	public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
		// Set before super so the bitmap is drawn with the new scale type. A null type leaves the
		// view's own.
		if (scaleType != null) {
			getView().setScaleType(scaleType);
		}
		super.onResourceReady(resource, glideAnimation);
		// Called after super, so the view already shows the bitmap. The field is read on each
		// call, so a listener set after the load began is still told.
		if (onImageLoadFinishListener != null) {
			onImageLoadFinishListener.onImageLoadFinish(resource);
		}
	}
}
