/*
 * Shows a bottom pop-up with four share targets. A tap shares a web link for the current travel
 * through the Umeng ShareAction API, then closes the pop-up. The link, title and thumbnail come
 * from travelId, userName, travelTitle and imageUrl, so the setters must be called before a tap.
 * Each share's result, error or cancel is reported in a toast that names the platform.
 */
package com.melmezo.travel.views;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.melmezo.travel.R;
import com.melmezo.travel.utils.DensityUtil;
import com.melmezo.travel.utils.ImageUtils;
import com.melmezo.travel.utils.ToastUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareDialog extends BottomPopDialog implements View.OnClickListener {

	private String imageUrl;
	private String travelId;
	private String userName;
	private String travelTitle;

	private Activity activity;

	public ShareDialog(Context context, Window window, Handler handler) {
		// The context must be an Activity, since it is cast here and later used to start shares
		// and show toasts.
		activity = (Activity) context;

		View share_view = LayoutInflater.from(context).inflate(R.layout.share_view, null);
		share_view.findViewById(R.id.sinaSinaLinearLayout).setOnClickListener(this);
		share_view.findViewById(R.id.shareQQLinearLayout).setOnClickListener(this);
		share_view.findViewById(R.id.shareWXLinearLayout).setOnClickListener(this);
		share_view.findViewById(R.id.shareWXFdLinearLayout).setOnClickListener(this);

		// Fills the dialog field held by BottomPopDialog with a 190 dp tall window holding the
		// inflated view.
		dialog = new BottomPopUpWindow(share_view, window, DensityUtil.dip2px(context, 190), handler);
	}

	public void setImageUrl(String imageUrl) {
		// Stores the result of converImageUrl with the fixed arguments 720, 2000 and "f", so
		// getImageUrl returns the converted URL rather than the one passed in.
		this.imageUrl = ImageUtils.converImageUrl(720, 2000, "f", imageUrl);
	}

	public String getImageUrl() {
		return this.imageUrl;
	}

	public String getTravelId() {
		return travelId;
	}

	public void setTravelId(String travelId) {
		this.travelId = travelId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getTravelTitle() {
		return travelTitle;
	}

	public void setTravelTitle(String travelTitle) {
		this.travelTitle = travelTitle;
	}

	@Override
	public void onClick(View v) {
		// The link, thumbnail and title are built the same way for all four targets, and only SINA
		// also gets a description and text; dismiss runs whatever was tapped.
		UMWeb web = new UMWeb(getShareUrl());
		web.setThumb(new UMImage(activity, imageUrl));
		web.setTitle(getContent());
		switch (v.getId()) {
		case R.id.shareWXFdLinearLayout:
			new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener).withMedia(web)
					.share();
			break;
		case R.id.shareWXLinearLayout:
			new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener).withMedia(web)
					.share();
			break;
		case R.id.sinaSinaLinearLayout:
			web.setDescription(getContent());
			new ShareAction(activity).setPlatform(SHARE_MEDIA.SINA).setCallback(umShareListener).withMedia(web)
					.withText(getContent()).share();
			break;
		case R.id.shareQQLinearLayout:
			new ShareAction(activity).setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener).withMedia(web).share();
			break;

		default:
			break;
		}
		dismiss();
	}

	private String getShareUrl() {
		// Joins a fixed site address with travelId; a null id appears as the text "null".
		return "http://www.tripsite.example/travel/" + travelId;
	}

	private String getContent() {
		// Puts userName in quotes inside fixed text followed by travelTitle; null values appear as
		// "null".
		return "'" + userName + "'的旅行纪念册照片很赞，快来欣赏TA的旅行纪念册：" + travelTitle;
	}

	/**
	 * Created by a field initializer, so it exists before the constructor body runs and before any
	 * share starts; each callback only shows a toast.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onStart(SHARE_MEDIA share_media) {
		}

		@Override
		public void onResult(SHARE_MEDIA share_media) {
			String platform = getPlatformName(share_media);
			ToastUtil.show(activity, activity.getString(R.string.detail_share_success, platform));
		}

		@Override
		public void onError(SHARE_MEDIA share_media, Throwable throwable) {
			String platform = getPlatformName(share_media);
			ToastUtil.show(activity, activity.getString(R.string.detail_share_fail, platform));
		}

		@Override
		public void onCancel(SHARE_MEDIA share_media) {
			String platform = getPlatformName(share_media);
			ToastUtil.show(activity, activity.getString(R.string.detail_share_cancel, platform));
		}
	};

	private String getPlatformName(SHARE_MEDIA shareMedia) {
		int res_id = 0;
		// Maps the four share constants used above to their display-name resources for the toasts.
		switch (shareMedia) {
		case WEIXIN:
			res_id = R.string.detail_share_WX;
			break;
		case WEIXIN_CIRCLE:
			res_id = R.string.detail_share_WXFd;
			break;
		case SINA:
			res_id = R.string.detail_share_sina;
			break;
		case QQ:
			res_id = R.string.detail_share_QQ;
			break;
		default:
			break;
		}

		return activity.getResources().getString(res_id);
	}
}
