/*
 * A share screen that sends a travel album's cover image and an editable caption to one chosen
 * social platform. onCreate wires the views, reads the intent extras (travel id, user name, title,
 * image URL), loads the matching travel row, and hides the WeChat button unless that row exists
 * and is synced. onResume re-reads the bound shares and the saved selection from ShareBindManager
 * each time the screen returns to the foreground. share_selected holds the single chosen platform
 * button, which clickShareBind toggles and shareSubmit dispatches on: sina and qq go through the
 * Umeng ShareAction web share, while renren and douban post through bindManager on a worker
 * thread. The WeChat button skips selection and shares to moments at once.
 */
package com.melmezo.travel.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melmezo.travel.R;
import com.melmezo.travel.common.image.ImageLoadView;
import com.melmezo.travel.common.share.Share;
import com.melmezo.travel.common.share.ShareBindManager;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.service.dao.TravelDAO;
import com.melmezo.travel.service.entity.TravelEntity;
import com.melmezo.travel.utils.ConnectedState;
import com.melmezo.travel.utils.ImageUtils;
import com.melmezo.travel.utils.L;
import com.melmezo.travel.utils.ToastUtil;
import com.melmezo.travel.views.ImageEdittext;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.ByteArrayOutputStream;

public class ShareActivity extends BaseActivity implements View.OnClickListener {

	private ImageView back;
	private ImageView submit;
	private ImageLoadView shareimg;
	private ImageView share_sina;
	private ImageView share_qq;
	private ImageView share_renren;
	private ImageView share_douban;
	private ImageView share_weixin;
	private ImageEdittext share_edit;
	private String travelId;
	private String travelTitle;
	private String userName;
	private String pic;


	/**
	 * A quarter of the display width in pixels; winheight copies it so the preview is square, e.g.
	 * a 1080 px wide display gives a 270×270 preview.
	 */
	private int winwidth;
	private int winheight;
	/**
	 * The platform button currently chosen, or null; shareSubmit compares it by reference against
	 * the four button fields to pick the route.
	 */
	private ImageView share_selected;
	/**
	 * Shown before sending; it is dismissed by the worker for renren and douban, or by the Umeng
	 * onStart callback for the other platforms.
	 */
	private ProgressDialog pd;

	/**
	 * Bound share records, refreshed from bindManager in onResume; clickShareBind treats null as
	 * unbound, but only for renren and douban.
	 */
	private Share sinashare;
	private Share qqshare;
	private Share renrenshare;
	private Share doubanshare;
	private TravelEntity travelEntity;

	private ShareBindManager bindManager;
	private CommonPreferenceDAO cpd;

	private static final int THUMB_SIZE = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);
		initView();
		// initView must run first because getExtras writes into share_edit and shareimg;
		// setShareWeixin must follow getExtras because it reads travelEntity.
		getExtras();
		setShareWeixin();
	}



	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("onresume");
		setOpenShare();
	}

	private void initView() {
		WindowManager wm = (WindowManager) (this
				.getSystemService(Context.WINDOW_SERVICE));
		winwidth = wm.getDefaultDisplay().getWidth() / 4;
		winheight = winwidth;

		back = (ImageView) findViewById(R.id.share_back);
		submit = (ImageView) findViewById(R.id.share_submit);
		shareimg = (ImageLoadView) findViewById(R.id.share_img);
		share_sina = (ImageView) findViewById(R.id.share_sina);
		share_qq = (ImageView) findViewById(R.id.share_qq);
		share_renren = (ImageView) findViewById(R.id.share_renren);
		share_douban = (ImageView) findViewById(R.id.share_douban);
		share_weixin = (ImageView) findViewById(R.id.share_weixin);
		share_edit = (ImageEdittext) findViewById(R.id.share_edit);

		RelativeLayout.LayoutParams shareimgLayout = new RelativeLayout.LayoutParams(
				winwidth, winheight);
		// Margins are raw pixels, not dp.
		shareimgLayout.setMargins(20, 40, 0, 0);
		shareimg.setLayoutParams(shareimgLayout);
		shareimg.setImageResource(R.drawable.home_list_image_bg);

		back.setOnClickListener(ShareActivity.this);
		submit.setOnClickListener(ShareActivity.this);
		share_sina.setOnClickListener(ShareActivity.this);
		share_qq.setOnClickListener(ShareActivity.this);
		share_renren.setOnClickListener(ShareActivity.this);
		share_douban.setOnClickListener(ShareActivity.this);
		share_weixin.setOnClickListener(ShareActivity.this);

		bindManager = new ShareBindManager(ShareActivity.this);
		cpd = new CommonPreferenceDAO(ShareActivity.this);

	}

	private void getExtras() {
		Intent intent = getIntent();
		travelId = intent.getStringExtra("travelId");
		userName = intent.getStringExtra("travelUserName");
		travelTitle = intent.getStringExtra("travelTitle");
		// Without a travelId, travelEntity stays null, so setShareWeixin hides the WeChat button
		// and shareToWX does nothing.
		if(travelId != null){
			travelEntity = new TravelDAO(this).getOne(null, "id = ?",
					new String[] {travelId});
		}
		// pic is the single image URL used for the preview, the Umeng thumbnail and the renren and
		// douban uploads.
		pic = ImageUtils.converImageUrl(720, 2000, "f",
				intent.getStringExtra("travelImg"));
		// String concatenation turns a missing extra into the literal text "null" in the caption.
		share_edit.setText("'" + userName + "'的旅行纪念册照片很赞，快来欣赏TA的旅行纪念册："
				+ travelTitle);

		shareimg.setImageUrl(pic, mHandler);
	}

	/**
	 * 没有游记或是本地数据时，隐藏分享到微信按钮
	 */
	private void setShareWeixin() {
		// Ids starting with "local_" are the rows that shareToWX reports as not yet synced.
		if(travelEntity == null || travelEntity.getId().startsWith("local_")){
			share_weixin.setVisibility(View.GONE);
		}else{
			share_weixin.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置用户已经绑定的分享
	 */
	private void setOpenShare() {
		sinashare = bindManager.getBindShare(ShareBindManager.SHARE_SINA);
		qqshare = bindManager.getBindShare(ShareBindManager.SHARE_QQ);
		renrenshare = bindManager.getBindShare(ShareBindManager.SHARE_RENREN);
		doubanshare = bindManager.getBindShare(ShareBindManager.SHARE_DOUBAN);
		// Each setOpenShareImg call sets share_selected only when its type matches, so if no type
		// matches, share_selected keeps whatever value it had before.
		int selectedType = bindManager.getSelectedShare();
		setOpenShareImg(selectedType==ShareBindManager.SHARE_SINA, R.drawable.share_bind_sina,
				R.drawable.share_bind_not_sina, share_sina);
		setOpenShareImg(selectedType==ShareBindManager.SHARE_QQ, R.drawable.share_bind_qq,
				R.drawable.share_bind_not_qq, share_qq);
		setOpenShareImg(selectedType==ShareBindManager.SHARE_RENREN, R.drawable.share_bind_renren,
				R.drawable.share_bind_not_renren, share_renren);
		setOpenShareImg(selectedType==ShareBindManager.SHARE_DOUBAN, R.drawable.share_bind_douban,
				R.drawable.share_bind_not_douban, share_douban);
	}

	/**
	 * 用于设置绑定分享图片
	 */
	private void setOpenShareImg(final boolean isOpen, int bindImageId, int notBindImageid,
			ImageView img) {
		if (isOpen) {
			img.setImageResource(bindImageId);
			share_selected = img;
		} else {
			img.setImageResource(notBindImageid);
		}
	}

	private void clickShareBind(Share share, int shareType, final ImageView img,
			int bindId, int notBindId) {
		// Unbound renren or douban taps start OAuth instead of selecting the button; sina and qq
		// can be selected while unbound because they share through ShareAction.
		if (share == null&&(shareType==ShareBindManager.SHARE_RENREN || shareType==ShareBindManager.SHARE_DOUBAN)) {
			bindManager.openShareOAuth(shareType, true);
		} else {
			// All four icons are reset first, so at most one button shows the bound image
			// afterwards.
			share_renren.setImageResource(R.drawable.share_bind_not_renren);
			share_qq.setImageResource(R.drawable.share_bind_not_qq);
			share_sina.setImageResource(R.drawable.share_bind_not_sina);
			share_douban.setImageResource(R.drawable.share_bind_not_douban);
			// Tapping the already selected button deselects it and leaves share_selected null.
			if (img != share_selected) {
				img.setImageResource(bindId);
				share_selected = img;
			} else {
				img.setImageResource(notBindId);
				share_selected = null;
			}
			// Runs after both selecting and deselecting, always with the tapped type.
			bindManager.saveBindShareData(shareType);
		}
	}

	private void shareSubmit() {
		if (share_selected != null) {
			pd = ProgressDialog.show(this, "正在发送....", null);
			// The send runs on httpManager's executor, off the UI thread.
			httpManager.submit(new Runnable() {
				@Override
				public void run() {
					try {
						if (share_selected == share_sina) {
							// Sina and qq only start the Umeng share here; their outcome arrives
							// later through the UMShareListener in getShareObject.
							getShareObject(SHARE_MEDIA.SINA);
						} else if (share_selected == share_qq) {
							getShareObject(SHARE_MEDIA.QZONE);
						} else if (share_selected == share_renren) {
							boolean ifRenRenSuccess = bindManager.sendContentWithPic(
									ShareBindManager.SHARE_RENREN, share_edit.getText().toString(),
									pic);
							// The dialog is dismissed and the screen finished whether or not the
							// post succeeded; only the toast depends on the result.
							pd.dismiss();
							if(ifRenRenSuccess){
								// The toast needs the UI thread; this runs on the worker.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(ShareActivity.this, "人人分享成功！",Toast.LENGTH_LONG).show();
									}
								});
							}
							finish();
						} else if (share_selected == share_douban) {
							boolean ifDoubanSuccess = bindManager.sendContentWithPic(
									ShareBindManager.SHARE_DOUBAN, share_edit
									.getText().toString(), pic);
							pd.dismiss();
							if(ifDoubanSuccess){
								// The toast needs the UI thread; this runs on the worker.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(ShareActivity.this, "豆瓣分享成功！",Toast.LENGTH_LONG).show();
									}
								});
							}
							finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		} else {
			Toast.makeText(this, "请绑定第三方分享账号！", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			finish();
		} else if (v == submit) {
			shareSubmit();
		} else if (v == share_sina) {
			clickShareBind(sinashare, ShareBindManager.SHARE_SINA, share_sina,
					R.drawable.share_bind_sina, R.drawable.share_bind_not_sina);
		} else if (v == share_qq) {
			clickShareBind(qqshare, ShareBindManager.SHARE_QQ, share_qq,
					R.drawable.share_bind_qq, R.drawable.share_bind_not_qq);
		} else if (v == share_renren) {
			clickShareBind(renrenshare, ShareBindManager.SHARE_RENREN,
					share_renren, R.drawable.share_bind_renren,
					R.drawable.share_bind_not_renren);
		} else if (v == share_douban) {
			clickShareBind(doubanshare, ShareBindManager.SHARE_DOUBAN,
					share_douban, R.drawable.share_bind_douban, R.drawable.share_bind_not_douban);
		} else if(v == share_weixin){
			shareToWX();
		}
	}

	private void shareToWX() {
		// Both values are needed; if either is missing, the tap has no effect.
		if(travelId != null && travelEntity != null){
			// The checks run in order: status, then sync, then network; only a row with status
			// "2", a non-local id and a connection gets shared.
			if(!travelEntity.getStatus().equals("2")){
				ToastUtil.show(this.getApplicationContext(), R.string.private_share_tip);
			}else if(travelEntity.getId().startsWith("local_")){
				ToastUtil.show(this.getApplicationContext(), R.string.unsync_share_tip);
			}else if(!ConnectedState.isConnected(this.getApplicationContext())){
				ToastUtil.show(this.getApplicationContext(), R.string.network_bad);
			}else{
				// The dialog is dismissed by the onStart callback in getShareObject.
				pd = ProgressDialog.show(this, "正在发送....", null);
				getShareObject(SHARE_MEDIA.WEIXIN_CIRCLE);
			}
		}

	}

	/**
	 * Builds a web-link share whose page path ends in travelId, with pic as the thumbnail and the
	 * edited caption, then launches it on the given platform.
	 */
	private void getShareObject(SHARE_MEDIA media) {

		UMImage image = new UMImage(this,pic);//网络图片

		//压缩格式设置
		image.compressStyle = UMImage.CompressStyle.SCALE;//大小压缩
		image.compressFormat = Bitmap.CompressFormat.PNG;


		UMWeb web = new UMWeb("http://www.sharesite.example/travel/" + travelId);
		String shareTitle = share_edit.getText().toString();
		web.setThumb(image);  //缩略图
		web.setTitle(shareTitle);//标题
		// The caption serves as both the title and the description.
		web.setDescription(shareTitle);//描述

		new ShareAction(this).setPlatform(media)
				.withMedia(web)
				.setCallback(new UMShareListener() {
					@Override
					public void onStart(SHARE_MEDIA share_media) {
						pd.dismiss();
					}

					@Override
					public void onResult(SHARE_MEDIA share_media) {
						if(share_media == SHARE_MEDIA.SINA){
							Toast.makeText(ShareActivity.this, "微博分享成功！",Toast.LENGTH_LONG).show();
						}
						else if(share_media == SHARE_MEDIA.QZONE){
							Toast.makeText(ShareActivity.this, "QQ空间分享成功！",Toast.LENGTH_LONG).show();
						}
						else if(share_media == SHARE_MEDIA.WEIXIN_CIRCLE){
							Toast.makeText(ShareActivity.this, "微信朋友圈分享成功！",Toast.LENGTH_LONG).show();
						}
						// Every successful result closes the screen, but only sina, qzone and
						// moments get a toast.
						finish();
					}

					@Override
					public void onError(SHARE_MEDIA share_media, Throwable throwable) {
						// Errors and cancels are only logged; the screen stays open.
						L.d("tagError", throwable.toString());
					}

					@Override
					public void onCancel(SHARE_MEDIA share_media) {
						L.d("tagError", "cancel");
					}
				})
				.share();
	}

	/**
	 * Static helper that encodes a bitmap as JPEG at quality 90; when needRecycle is true the
	 * bitmap is recycled after encoding, so the caller must not use it afterwards.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, output);
		if (needRecycle) {
			bmp.recycle();
		}

		// The byte array is taken before the stream is closed, so the close step cannot affect the
		// result.
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
