/*
 * Shows a user's travel notes as list rows built from the caller's TravelEntity list: a cover
 * image, the title, a date and a line with the day and photo counts. The constructor reads the
 * screen width once, and getView uses it to size the cover image it requests. addItems and
 * setDataSource change the same list object that was passed in, and neither one tells the view
 * that the data changed.
 */
package com.melmezo.travel.common.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melmezo.travel.R;
import com.melmezo.travel.common.image.ImageLoadView;
import com.melmezo.travel.service.entity.TravelEntity;
import com.melmezo.travel.utils.ImageUtils;
import com.melmezo.travel.utils.StringUtils;

import java.util.ArrayList;

/**
 * @Title: UserHomeBonceListAdapter
 * @Description: 用户个人主页游记列表视图
 */
public class UserHomeBonceListAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<TravelEntity> travelList;
	private Handler handler;

	private int windowWidth;
	
	
	public UserHomeBonceListAdapter(Context context, ArrayList<TravelEntity> items, Handler handler) {
		super();
		this.context = context;
		this.travelList = items;
		this.handler = handler;

		/* 获取手机窗口宽度 */
		WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
		// The width is read once, so later rotations or size changes do not change the image size
		// that getView requests.
		windowWidth = wm.getDefaultDisplay().getWidth();
	}

	@Override
	public int getCount() {
		return travelList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the entity; the entity for a row comes from
		// getDataSource().get(position).
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addItems(ArrayList<TravelEntity> items) {
		travelList.addAll(items);
	}

	public void setDataSource(ArrayList<TravelEntity> items) {
		travelList.clear();
		addItems(items);
	}

	public ArrayList<TravelEntity> getDataSource() {
		return travelList;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every call inflates a new row and ignores convertView, so no row view is ever reused.
		View selectview = LayoutInflater.from(context).inflate(R.layout.user_home_list_item, null);
		
		ImageLoadView imageLoadView = (ImageLoadView) selectview.findViewById(R.id.userHomeListItemImageLoadView);
		TextView titleTextView = (TextView) selectview.findViewById(R.id.title);
		TextView timeTextView = (TextView) selectview.findViewById(R.id.time);
		TextView extraTextView = (TextView) selectview.findViewById(R.id.extra);
		
		TravelEntity travel = travelList.get(position);
		
		int distance = 20;
		int width = windowWidth - distance;
		// Keeps a 3:2 width-to-height ratio: a 1080 px window gives width 1060 and height
		// 1060*2/3+1 = 706+1 = 707.
		int height = width * 2 / 3 + 1;
		
		
		String imageUrl = ImageUtils.converImageUrl(width, height, "f", travel.getCover());
		imageLoadView.setImageUrl(imageUrl, handler);
		titleTextView.setText(travel.getTitle());
		// The stored time is multiplied by 1000 to turn seconds into the milliseconds the
		// formatter takes.
		timeTextView.setText(StringUtils.convertSecondsToYYMMDDString(Long.valueOf(travel.getcTime())*1000));
		
		StringBuffer extraSb = new StringBuffer();
		// With 3 days and 12 photos this builds "3天 12图".
		extraSb.append(travel.getDayCount()).append("天 ").append(travel.getPhotoCount()).append("图");
		
		extraTextView.setText(extraSb.toString());
		
		return selectview;
		
	}
	
}
