/*
 * Shows a floating plus button that fans out three action buttons, their labels and an arc, and
 * folds them back in. Every tap first settles which travel is current: the last edited id if it
 * still belongs to the login user, else that user's newest travel. If neither exists, the create
 * screen opens and the tap goes no further. The visibility of arcV is the only open/closed flag.
 * plusV is made unclickable while its rotation runs and becomes clickable again when the rotation
 * ends. plusShadow appears while the menu is open, so a tap on it closes the menu.
 */
package com.melmezo.travel.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.melmezo.travel.R;
import com.melmezo.travel.activity.AddPhotoListActivity;
import com.melmezo.travel.activity.AddTextActivity;
import com.melmezo.travel.activity.CameraActivity;
import com.melmezo.travel.activity.CreateTravelActivity;
import com.melmezo.travel.activity.MineTravelDetailSimpleActivity;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.service.dao.TravelDAO;
import com.melmezo.travel.service.entity.TravelEntity;

import java.io.Serializable;
import java.util.Set;

public class CommonPlusxView extends RelativeLayout{
	/**
	 * Length in milliseconds of the rotation and fade animations built in code.
	 */
	private static final long ANI_DURATION = 300;
	/**
	 * One listener serves every clickable child and routes by view id in onClickItem.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			onClickItem(v);
		}
	};

	public CommonPlusxView(Context context) {
		super(context);
		initView();
	}
	public CommonPlusxView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	public CommonPlusxView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	/**
	 * Inflates into this layout itself, so the ids below are found on this view; hides() runs
	 * first so the menu starts closed.
	 */
	private void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.common_plusx, this);
		hides();
		
		findViewById(R.id.plusV).setOnClickListener(mOnClickListener);
		
		findViewById(R.id.paizhaoV).setOnClickListener(mOnClickListener);
		findViewById(R.id.guijiV).setOnClickListener(mOnClickListener);
		findViewById(R.id.wenziV).setOnClickListener(mOnClickListener);
		
		findViewById(R.id.plusShadow).setOnClickListener(mOnClickListener);
	}
	private  void hides() {
		findViewById(R.id.paizhaoTV).setVisibility(GONE);
		findViewById(R.id.guijiTV).setVisibility(GONE);
		findViewById(R.id.wenziTV).setVisibility(GONE);
		
		findViewById(R.id.paizhaoV).setVisibility(GONE);
		findViewById(R.id.guijiV).setVisibility(GONE);
		findViewById(R.id.wenziV).setVisibility(GONE);
		findViewById(R.id.arcV).setVisibility(GONE);
	}
	private void shows() {
		findViewById(R.id.arcV).setVisibility(VISIBLE);
		findViewById(R.id.paizhaoV).setVisibility(VISIBLE);
		findViewById(R.id.guijiV).setVisibility(VISIBLE);
		findViewById(R.id.wenziV).setVisibility(VISIBLE);
		
		findViewById(R.id.paizhaoTV).setVisibility(VISIBLE);
		findViewById(R.id.guijiTV).setVisibility(VISIBLE);
		findViewById(R.id.wenziTV).setVisibility(VISIBLE);
	}
	@SuppressLint("NewApi")
	public void onClickItem(View v) {
		// The travel lookup runs for every id, including plusV and plusShadow, so for a user with
		// no travel the menu never opens and the create screen starts instead.
		Context c = getContext();
		
		CommonPreferenceDAO dao = new CommonPreferenceDAO(c);
		TravelEntity tp = null;
		// An empty stored id skips this lookup and leaves tp null, which leads to the
		// newest-travel query below.
		if(!TextUtils.isEmpty(dao.getLastEditTravelId())){
			tp = new TravelDAO(c).getOne(null, "id = ?", new String[]{dao.getLastEditTravelId()});
		}
		// A stored travel owned by another user is treated like a missing one, so switching
		// accounts does not reuse the previous account's travel.
		if(tp == null || !tp.getUserId().equals(dao.getLoginUserId())){
			tp = new TravelDAO(c).getOne(null, "userId = ? order by cTime desc", new String[]{dao.getLoginUserId()});
			if (tp == null) {
				c.startActivity(new Intent(c, CreateTravelActivity.class));
				return;
			}
			// The found id is saved so the next tap resolves it directly by id.
			dao.setLastEditTravelId(tp.getId());
		}
		
		Intent intent = null;
		switch (v.getId()) {
		case R.id.plusShadow:
			onInAnimaiton();
			break;
		case R.id.paizhaoV:
			intent = new Intent(getContext(),AddPhotoListActivity.class);
			// With no pictures set, the extra is left out rather than sent. The Set must be a
			// Serializable implementation such as HashSet, or the cast fails.
			if (localPictureUrls != null) {
				intent.putExtra("localPictureUrls",(Serializable) localPictureUrls);
			}
			getContext().startActivity(intent);
			break;
		case R.id.guijiV:
			intent = new Intent(getContext(),CameraActivity.class);
			getContext().startActivity(intent);
			break;
		case R.id.wenziV:
			intent = new Intent(getContext(),AddTextActivity.class);
			// Both values are read from static fields of MineTravelDetailSimpleActivity at click
			// time, so they carry whatever that activity last stored.
			intent.putExtra("position", MineTravelDetailSimpleActivity.Rowposition);
			intent.putExtra("isMineEdit", MineTravelDetailSimpleActivity.isMineEdit);
			getContext().startActivity(intent);
			break;
		case R.id.plusV:
			// Blocks repeat taps until the rotation listener makes it clickable again, so open and
			// close animations cannot overlap.
			v.setClickable(false);
			if (findViewById(R.id.arcV).getVisibility() == View.VISIBLE) {
				onInAnimaiton();
			} else {
				onOutAnimaiton();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Opens the menu: plusV turns from 0 to 45 degrees about its centre and the arc fades in. Each
	 * item shares one XML animation with its label, so both move together.
	 */
	private void onOutAnimaiton() {
		View plusV = findViewById(R.id.plusV);
		RotateAnimation ani0 = new RotateAnimation(0,45,RotateAnimation.RELATIVE_TO_SELF,0.5f,RotateAnimation.RELATIVE_TO_SELF,0.5f);
		// Fill-after keeps the 45 degree turn on screen after the animation ends; the closing
		// rotation starts from 45.
		ani0.setFillAfter(true);
		ani0.setDuration(ANI_DURATION);
		
		View paizhaoV = findViewById(R.id.paizhaoV);
		TranslateAnimation ani1 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,0,TranslateAnimation.RELATIVE_TO_SELF,0,TranslateAnimation.RELATIVE_TO_PARENT,0.1f,TranslateAnimation.RELATIVE_TO_SELF,0);
		ani1.setFillAfter(true);
		ani1.setDuration(ANI_DURATION);
		
		View guijiV = findViewById(R.id.guijiV);
		TranslateAnimation ani2 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT,0.2f,TranslateAnimation.RELATIVE_TO_SELF,0,TranslateAnimation.RELATIVE_TO_PARENT,0.1f,TranslateAnimation.RELATIVE_TO_SELF,0);
		ani2.setFillAfter(true);
		ani2.setDuration(ANI_DURATION);
		
		View wenziV = findViewById(R.id.wenziV);
		TranslateAnimation ani3 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT,-0.2f,TranslateAnimation.RELATIVE_TO_SELF,0,TranslateAnimation.RELATIVE_TO_PARENT,0.1f,TranslateAnimation.RELATIVE_TO_SELF,0);
		ani3.setFillAfter(true);
		ani3.setDuration(ANI_DURATION);
		
		AlphaAnimation ani4 = new AlphaAnimation(0, 1);
		ani4.setFillAfter(true);
		ani4.setDuration(ANI_DURATION);
		
		View arcV = findViewById(R.id.arcV);
		final View paizhaoTV = findViewById(R.id.paizhaoTV);
		final View guijiTV = findViewById(R.id.guijiTV);
		final View wenziTV = findViewById(R.id.wenziTV);
		// shows() runs at the start so the items are visible while they fly out, and again at the
		// end, which is also where plusV becomes clickable.
		ani0.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				shows();
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				shows();
				
				findViewById(R.id.plusV).setClickable(true);
			}
		}); 
		
		Animation ani_middle = AnimationUtils.loadAnimation(getContext(), R.anim.plus_middle_out);
		Animation ani_left = AnimationUtils.loadAnimation(getContext(), R.anim.plus_left_out);
		Animation ani_right = AnimationUtils.loadAnimation(getContext(), R.anim.plus_right_out);
		
		plusV.startAnimation(ani0);
		paizhaoV.startAnimation(ani_middle);
		guijiV.startAnimation(ani_left);
		wenziV.startAnimation(ani_right);
		
		arcV.startAnimation(ani4);
		paizhaoTV.startAnimation(ani_middle);
		guijiTV.startAnimation(ani_left);
		wenziTV.startAnimation(ani_right);
		
		// Shown last so taps outside the items hit the shadow, which closes the menu.
		findViewById(R.id.plusShadow).setVisibility(VISIBLE);
	}
	/**
	 * Set by the host before the photo item is tapped; null means nothing is passed on.
	 */
	private Set<String> localPictureUrls;
	public void setLocalPictureUrls(Set<String> localPictureUrls) {
		this.localPictureUrls = localPictureUrls;
	}
	
	/**
	 * Closes the menu by reversing the opening: the rotation goes from 45 back to 0 and the arc
	 * fades from 1 to 0.
	 */
	private void onInAnimaiton() {
		View plusV = findViewById(R.id.plusV);
		RotateAnimation ani0 = new RotateAnimation(45,0,RotateAnimation.RELATIVE_TO_SELF,0.5f,RotateAnimation.RELATIVE_TO_SELF,0.5f);
		ani0.setFillAfter(true);
		ani0.setDuration(ANI_DURATION);
		
		View paizhaoV = findViewById(R.id.paizhaoV);
		TranslateAnimation ani1 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,0,TranslateAnimation.RELATIVE_TO_SELF,0,TranslateAnimation.RELATIVE_TO_SELF,0,TranslateAnimation.RELATIVE_TO_PARENT,0.1f);
		ani1.setFillAfter(true);
		ani1.setDuration(ANI_DURATION);
		
		View guijiV = findViewById(R.id.guijiV);
		TranslateAnimation ani2 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,0,TranslateAnimation.RELATIVE_TO_PARENT,0.2f,TranslateAnimation.RELATIVE_TO_SELF,0,TranslateAnimation.RELATIVE_TO_PARENT,0.1f);
		ani2.setFillAfter(true);
		ani2.setDuration(ANI_DURATION);
		
		View wenziV = findViewById(R.id.wenziV);
		TranslateAnimation ani3 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,0,TranslateAnimation.RELATIVE_TO_PARENT,-0.2f,TranslateAnimation.RELATIVE_TO_SELF,0,TranslateAnimation.RELATIVE_TO_PARENT,0.1f);
		ani3.setFillAfter(true);
		ani3.setDuration(ANI_DURATION);
		
		AlphaAnimation ani4 = new AlphaAnimation(1,0);
		ani4.setFillAfter(true);
		ani4.setDuration(ANI_DURATION);
		
		View arcV = findViewById(R.id.arcV);
		final View paizhaoTV = findViewById(R.id.paizhaoTV);
		final View guijiTV = findViewById(R.id.guijiTV);
		final View wenziTV = findViewById(R.id.wenziTV);
		ani0.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// Labels are left unclickable after closing. plusV is made clickable again even
				// when the close came from plusShadow or close() rather than from plusV.
				hides();
				findViewById(R.id.plusV).setClickable(true);
				paizhaoTV.setClickable(false);
				guijiTV.setClickable(false);
				wenziTV.setClickable(false);
			}
		}); 
		
		Animation ani_middle = AnimationUtils.loadAnimation(getContext(), R.anim.plus_middle_in);
		Animation ani_left = AnimationUtils.loadAnimation(getContext(), R.anim.plus_left_in);
		Animation ani_right = AnimationUtils.loadAnimation(getContext(), R.anim.plus_right_in);
		
		plusV.startAnimation(ani0);
		paizhaoV.startAnimation(ani_middle);
		guijiV.startAnimation(ani_left);
		wenziV.startAnimation(ani_right);
		
		arcV.startAnimation(ani4);
		paizhaoTV.startAnimation(ani_middle);
		guijiTV.startAnimation(ani_left);
		wenziTV.startAnimation(ani_right);
		
		// The items are hidden right away as well as in the end callback, and the shadow is hidden
		// with them.
		hides();
		findViewById(R.id.plusShadow).setVisibility(GONE);
	}
	
	/**
	 * Checks the arc first, so calling this on a closed menu does nothing instead of playing the
	 * close animation.
	 */
	public void close() {
		if (findViewById(R.id.arcV).getVisibility() == View.VISIBLE) {
			onInAnimaiton();
		}
	}
}
