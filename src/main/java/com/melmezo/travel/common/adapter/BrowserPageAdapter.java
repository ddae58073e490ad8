/*
 * Builds one ViewPager page per travel record, choosing a layout by the record's numeric type and
 * filling it from that record. The pager asks instantiateItem for the page at a position; the
 * inflated view is added to the pager and returned as its own key, which isViewFromObject matches
 * by identity and destroyItem later removes. The record list is state shared by getCount and every
 * page build. The screen width is read once, at construction, to size photo requests.
 */
package com.melmezo.travel.common.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmezo.travel.R;
import com.melmezo.travel.service.entity.RecordEntity;
import com.melmezo.travel.utils.ImageUtils;
import com.melmezo.travel.utils.StringUtils;
import com.melmezo.travel.utils.image.SingleImageLoader;
import com.melmezo.travel.views.StarLinearView;

import java.util.ArrayList;

public class BrowserPageAdapter extends PagerAdapter {

	private Context context;
	private ArrayList<RecordEntity> recordList;
	/**
	 * Screen width in pixels, taken at construction and not refreshed afterwards, used as both
	 * sides of the requested photo size.
	 */
	private int windowWidth;
	private Handler mHandler;

	public BrowserPageAdapter(Context context, ArrayList<RecordEntity> recordList, Handler mHandler) {
		this.context = context;
		this.recordList = recordList;
		this.mHandler = mHandler;

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		windowWidth = wm.getDefaultDisplay().getWidth();
	}

	@Override
	public int getCount() {
		return recordList.size();
	}

	/**
	 * The list held before is emptied first, so anything else holding that same list object also
	 * sees it empty; the new list is then kept by reference. Pages already built are not rebuilt
	 * here, but getCount reads the new list's size from then on.
	 */
	public void setDataSource(ArrayList<RecordEntity> recordList) {
		this.recordList.clear();
		this.recordList = recordList;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the page view itself as the key, so a view belongs to a key only
		// when they are the same object.
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View view = null;
		// position must fall within recordList, or get throws IndexOutOfBoundsException.
		RecordEntity entity = recordList.get(position);
		int recordType = entity.getRecordType();
		// Each type value from 1 to 9 picks its own layout; the place, restaurant, hotel and tip
		// cases fill a title, a description and an optional star row the same way.
		switch (recordType) {
		// 旅行记录新增时候的天分隔线
		case 1:
			view = LayoutInflater.from(context).inflate(R.layout.browser_pager_item_day, null);
			TextView dayTextView = (TextView) view.findViewById(R.id.dayTextView);
			TextView dateTextView = (TextView) view.findViewById(R.id.dateTextView);
			// The day number counts from the first record in the list, which is taken as the start
			// day: a dayDiff of 0 shows day 1, and a dayDiff of 2 shows day 3.
			int result = StringUtils.dayDiff((recordList.get(0)).getDay(), entity.getDay()) + 1;
			dayTextView.setText("第" + result + "天");
			dateTextView.setText(entity.getDay());
			break;
		// 地点
		case 2:
			view = LayoutInflater.from(context).inflate(R.layout.browser_pager_item_place, null);
			TextView placeTextView = (TextView) view.findViewById(R.id.placeTextView);
			TextView placeDescriptionTextView = (TextView) view.findViewById(R.id.placeDescriptionTextView);
			StarLinearView placeStarView = (StarLinearView) view.findViewById(R.id.placeStarView);
			placeTextView.setText(entity.getPlaceName());
			placeDescriptionTextView.setText(entity.getInfo());
			// The evaluate string must parse as an integer, or valueOf throws
			// NumberFormatException; zero or less hides the star row.
			int placeEvaluate = Integer.valueOf(entity.getEvaluate());
			if (placeEvaluate > 0) {
				placeStarView.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) placeDescriptionTextView.getLayoutParams();
				// Layout margins are in pixels: the larger top margin leaves room for the visible
				// star row above the description, and the smaller one in the else branch is used
				// when that row is gone.
				p.topMargin = 75;
				placeDescriptionTextView.setLayoutParams(p);
				placeStarView.setEvaluate(placeEvaluate);
			} else {
				placeStarView.setVisibility(View.GONE);
				RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) placeDescriptionTextView.getLayoutParams();
				p.topMargin = 15;
				placeDescriptionTextView.setLayoutParams(p);
			}

			break;
		case 3:
			view = LayoutInflater.from(context).inflate(R.layout.browser_pager_item_restaurant, null);
			TextView restaurantTitleTextView = (TextView) view.findViewById(R.id.restaurantTitleTextView);
			TextView restaurantDescriptionTextView = (TextView) view
			        .findViewById(R.id.restaurantDescriptionTextView);
			StarLinearView restaurantStarView = (StarLinearView) view.findViewById(R.id.restaurantStarView);
			restaurantTitleTextView.setText(entity.getPlaceName());
			restaurantDescriptionTextView.setText(entity.getInfo());
			int restaurantEvaluate = Integer.valueOf(entity.getEvaluate());
			if (restaurantEvaluate > 0) {
				restaurantStarView.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) restaurantDescriptionTextView.getLayoutParams();
				p.topMargin = 75;
				restaurantDescriptionTextView.setLayoutParams(p);
				restaurantStarView.setEvaluate(restaurantEvaluate);
			} else {
				restaurantStarView.setVisibility(View.GONE);
				RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) restaurantDescriptionTextView.getLayoutParams();
				p.topMargin = 15;
				restaurantDescriptionTextView.setLayoutParams(p);
			}
			break;
		case 4:
			view = LayoutInflater.from(context).inflate(R.layout.browser_pager_item_hotel, null);
			TextView hotelTileTextView = (TextView) view.findViewById(R.id.hotelTitleTextView);
			TextView hotelDescriptionTextView = (TextView) view.findViewById(R.id.hotelDescriptionTextView);
			StarLinearView hotelStarView = (StarLinearView) view.findViewById(R.id.hotelStarView);
			hotelTileTextView.setText(entity.getPlaceName());
			hotelDescriptionTextView.setText(entity.getInfo());
			int hotelEvaluate = Integer.valueOf(entity.getEvaluate());
			if (hotelEvaluate > 0) {
				hotelStarView.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) hotelDescriptionTextView.getLayoutParams();
				p.topMargin = 75;
				hotelDescriptionTextView.setLayoutParams(p);
				hotelStarView.setEvaluate(hotelEvaluate);
			} else {
				hotelStarView.setVisibility(View.GONE);
				RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) hotelDescriptionTextView.getLayoutParams();
				p.topMargin = 15;
				hotelDescriptionTextView.setLayoutParams(p);
			}
			break;
		case 5:
			view = LayoutInflater.from(context).inflate(R.layout.browser_pager_item_tip, null);
			TextView tipTileTextView = (TextView) view.findViewById(R.id.tipTitleTextView);
			TextView tipDescriptionTextView = (TextView) view.findViewById(R.id.tipDescriptionTextView);
			StarLinearView tipStarView = (StarLinearView) view.findViewById(R.id.tipStarView);
			tipTileTextView.setText(entity.getPlaceName());
			tipDescriptionTextView.setText(entity.getInfo());
			int tipEvaluate = Integer.valueOf(entity.getEvaluate());
			if (tipEvaluate > 0) {
				tipStarView.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) tipDescriptionTextView.getLayoutParams();
				p.topMargin = 75;
				tipDescriptionTextView.setLayoutParams(p);
				tipStarView.setEvaluate(tipEvaluate);
			} else {
				tipStarView.setVisibility(View.GONE);
				RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) tipDescriptionTextView.getLayoutParams();
				p.topMargin = 15;
				tipDescriptionTextView.setLayoutParams(p);
			}
			break;
		case 6:
			view = LayoutInflater.from(context).inflate(R.layout.browser_pager_item_photo, null);
			ImageView imageLoadView = (ImageView) view.findViewById(R.id.browserItemImageLoadView);
			// Requests a square image as wide as the screen, shown scaled to fit inside the page
			// without cropping.
			String imageUrl = ImageUtils.converImageUrl(windowWidth, windowWidth, "f",
			        entity.getPic());
			SingleImageLoader.getInstance().setNormalImage(imageLoadView, imageUrl, ImageView.ScaleType.FIT_CENTER);
			break;
		case 7:
			view = LayoutInflater.from(context).inflate(R.layout.browser_pager_item_text, null);
			final TextView browserTextView = (TextView) view.findViewById(R.id.browserItemTextView);
			browserTextView.setText(entity.getInfo());
			break;
		case 8:
			// Voice and video pages show only their layout; nothing from the record is bound to
			// them.
			view = LayoutInflater.from(context).inflate(R.layout.browser_pager_item_voice, null);
			break;
		case 9:
			view = LayoutInflater.from(context).inflate(R.layout.browser_pager_item_video, null);
			break;
		}
		((ViewPager) container).addView(view);
		return view;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}
}
