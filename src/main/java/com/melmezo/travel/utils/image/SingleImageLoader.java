/*
 * Loads remote images into ImageViews through Glide, using one shared loader reached by
 * getInstance. Calls that take no host pass the TravelApplication object to Glide.with, so those
 * loads are not bound to a screen's lifecycle. The overloads that take a Fragment, Activity or
 * Context hand that host to Glide.with and then share buildGlide. The bitmap paths write into a
 * MyBitmapImageViewTarget built with the chosen scale type.
 */
package com.melmezo.travel.utils.image;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.ViewPropertyAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.melmezo.travel.R;
import com.melmezo.travel.TravelApplication;

/**
 * Single Image Loader
 */
public class SingleImageLoader {

    /**
     * Volatile, so a thread that sees a non-null value in the unlocked check in getInstance also
     * sees a fully built object.
     */
    private static volatile SingleImageLoader singleImageLoader = null;

    private SingleImageLoader() {
    }

    /**
     * Double-checked locking: the outer check skips the lock once the loader exists, and the inner
     * check under the lock stops two threads that both saw null from each creating one.
     */
    public static SingleImageLoader getInstance() {
        if (singleImageLoader == null) {
            synchronized (SingleImageLoader.class) {
                if (singleImageLoader == null) {
                    singleImageLoader = new SingleImageLoader();
                }
            }
        }
        return singleImageLoader;
    }

    /**
     * Uses the fixed list-image placeholder and the loading error drawable, center-cropped, with
     * no thumbnail or fade.
     */
    public void setNormalImage(ImageView imageView, String imageUrl) {

        Glide.with(TravelApplication.getInstance())
                .load(imageUrl)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL) // cache both original & resized image
                .placeholder(R.drawable.home_list_image_bg)
                .error(R.drawable.loading_bg)
                .into(new MyBitmapImageViewTarget(imageView, ImageView.ScaleType.CENTER_CROP));
    }

    /**
     * Same request as the two-argument version, but the caller picks the scale type given to the
     * target.
     */
    public void setNormalImage(ImageView imageView, String imageUrl, ImageView.ScaleType scale) {

        Glide.with(TravelApplication.getInstance())
                .load(imageUrl)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL) // cache both original & resized image
                .placeholder(R.drawable.home_list_image_bg)
                .error(R.drawable.loading_bg)
                .into(new MyBitmapImageViewTarget(imageView, scale));
    }

    /**
     * The caller supplies its own bitmap target, so it can handle the result itself; the
     * placeholder and error drawables match the other normal-image calls.
     */
    public void setNormalImage(String imageUrl, BitmapImageViewTarget target) {

        Glide.with(TravelApplication.getInstance())
                .load(imageUrl)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL) // cache both original & resized image
                .placeholder(R.drawable.home_list_image_bg)
                .error(R.drawable.loading_bg)
                .into(target);
    }

    /**
     * The same drawable serves as placeholder and error image, so a failed avatar load looks the
     * same as one still loading.
     */
    public void setHeadImage(ImageView imageView, String imageUrl) {

        Glide.with(TravelApplication.getInstance())
                .load(imageUrl)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL) // cache both original & resized image
                .placeholder(R.drawable.head_sculpture)
                .error(R.drawable.head_sculpture)
                .into(new MyBitmapImageViewTarget(imageView, ImageView.ScaleType.CENTER_CROP));
    }


    /**
     * Defaults the scale to CENTER_CROP and, through the next overload, the listener to null.
     */
    public void setImage(ImageView imageView, String imageUrl, int loading_normal, int loading_error) {
        setImage(imageView, imageUrl, loading_normal, loading_error, ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * One animator shared by every animated load, since the loader is a single instance; it resets
     * alpha to 0 each time Glide calls it, so every view fades in fully over 500 ms.
     */
    ViewPropertyAnimation.Animator animationObject = new ViewPropertyAnimation.Animator() {
        @Override
        public void animate(View view) {

            view.setAlpha(0f);
            ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
            fadeAnim.setDuration(500);
            fadeAnim.start();

        }
    };

    public void setImage(ImageView imageView, String imageUrl, int loading_normal, int loading_error, ImageView.ScaleType scale) {
        setImage(imageView, imageUrl, loading_normal, loading_error, scale, null);
    }

    /**
     * The listener is set on the target before the request starts, and may be null when reached
     * from the shorter overloads. thumbnail(0.2f) first shows a copy at 20% of full size, so a
     * 1000-pixel-wide image shows a 200-pixel preview until the full bitmap arrives.
     */
    public void setImage(ImageView imageView, String imageUrl, int loading_normal, int loading_error, ImageView.ScaleType scale, MyBitmapImageViewTarget.OnImageLoadFinishListener onImageLoadFinishListener) {

        MyBitmapImageViewTarget myBitmapTarget = new MyBitmapImageViewTarget(imageView, scale);
        myBitmapTarget.onImageLoadFinishListener = onImageLoadFinishListener;

        Glide.with(TravelApplication.getInstance())
                .load(imageUrl)
                .asBitmap()
                .thumbnail(0.2f)
                .diskCacheStrategy(DiskCacheStrategy.ALL) // cache both original & resized image
                .placeholder(loading_normal)
                .error(loading_error)
                .animate(animationObject)
                .into(myBitmapTarget);

    }

    /**
     * Passing the support Fragment to Glide.with ties the request to that fragment's lifecycle.
     */
    public void setImage(Fragment fragment, ImageView imageView, String uri, int loading_normal, int loading_error, boolean centerCrop) {
        RequestManager requestManager = Glide.with(fragment);
        buildGlide(requestManager, imageView, uri, loading_normal, loading_error, centerCrop);
    }

    /**
     * Overload for the framework Fragment class, which Glide.with accepts separately from the
     * support one.
     */
    public void setImage(android.app.Fragment fragment, ImageView imageView, String uri, int loading_normal, int loading_error, boolean centerCrop) {
        RequestManager requestManager = Glide.with(fragment);
        buildGlide(requestManager, imageView, uri, loading_normal, loading_error, centerCrop);
    }

    public void setImage(FragmentActivity fragmentActivity, ImageView imageView, String uri, int loading_normal, int loading_error, boolean centerCrop) {
        RequestManager requestManager = Glide.with(fragmentActivity);
        buildGlide(requestManager, imageView, uri, loading_normal, loading_error, centerCrop);
    }

    public void setImage(Activity activity, ImageView imageView, String uri, int loading_normal, int loading_error, boolean centerCrop) {
        RequestManager requestManager = Glide.with(activity);
        buildGlide(requestManager, imageView, uri, loading_normal, loading_error, centerCrop);
    }

    /**
     * FragmentActivity is tested before Activity because it is a subclass; in the other order
     * every FragmentActivity would take the Activity branch. Any other context, such as the
     * application, takes the generic overload.
     */
    public void setImage(Context context, ImageView imageView, String uri, int loading_normal, int loading_error, boolean centerCrop) {
        RequestManager requestManager;
        if (context instanceof FragmentActivity) {
            requestManager = Glide.with((FragmentActivity) context);
        } else if (context instanceof Activity) {
            requestManager = Glide.with((Activity) context);
        } else {
            requestManager = Glide.with(context);
        }

        buildGlide(requestManager, imageView, uri, loading_normal, loading_error, centerCrop);
    }

    /**
     * Same as the host overloads, but bound to the application object, so no screen's lifecycle
     * affects the load.
     */
    public void setImage(ImageView imageView, String imageUrl, int loading_normal, int loading_error, boolean centerCrop) {
        RequestManager requestManager;
        requestManager = Glide.with(TravelApplication.getInstance());
        buildGlide(requestManager, imageView, imageUrl, loading_normal, loading_error, centerCrop);
    }

    /**
     * The crop mode is applied first and the shared settings after it. dontAnimate shows the
     * result with no transition. The image goes straight into the ImageView rather than a custom
     * target, so no load listener is involved.
     */
    private void buildGlide(RequestManager requestManager, ImageView imageView, String imageUrl, int loading_normal, int loading_error, boolean centerCrop) {
        DrawableRequestBuilder<String> builder;
        if (centerCrop) {
            builder = requestManager
                    .load(imageUrl)
                    .centerCrop();
        } else {
            builder = requestManager
                    .load(imageUrl)
                    .fitCenter();
        }

        builder.diskCacheStrategy(DiskCacheStrategy.ALL) // cache both original & resized image
                .placeholder(loading_normal)
                .error(loading_error)
                .dontAnimate()
                .into(imageView);
    }
}
