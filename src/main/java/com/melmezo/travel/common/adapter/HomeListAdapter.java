/*
 * Lists travel entries, each showing a cover image, title, date with day and photo counts, nonzero
 * engagement counts and an author line. The cover is sized to the screen width read at
 * construction, with a matching image URL built through ImageUtils. Tapping the author area opens
 * UserHomeActivity for that entry's user, and the avatar is loaded through SingleImageLoader.
 */
package com.melmezo.travel.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmezo.travel.R;
import com.melmezo.travel.activity.UserHomeActivity;
import com.melmezo.travel.common.image.ImageLoadView;
import com.melmezo.travel.service.entity.TravelEntity;
import com.melmezo.travel.utils.ImageUtils;
import com.melmezo.travel.utils.StringUtils;
import com.melmezo.travel.utils.image.SingleImageLoader;

import java.util.ArrayList;

public class HomeListAdapter extends BaseAdapter {
	private Context context;
	private Handler handler;
	private static float scale;
	/**
	 * Captured once in the constructor, so later width changes are not reflected in image sizes.
	 */
	private int windowWidth;
	private ArrayList<TravelEntity> travelList;

	private HomeListAdapter() {
	}

	public HomeListAdapter(Context context, ArrayList<TravelEntity> travelList,
			Handler handler) {
		this.context = context;
		this.travelList = travelList;
		this.handler = handler;
		scale = context.getResources().getDisplayMetrics().density;
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		windowWidth = wm.getDefaultDisplay().getWidth();
	}

	@Override
	public int getCount() {
		return travelList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the TravelEntity; callers use getDataSource to reach
		// entries.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Appends in place to the list passed to the constructor; no notifyDataSetChanged is called
	 * here.
	 */
	public void addItems(ArrayList<TravelEntity> moreList){
		travelList.addAll(moreList);
	}
	
	/**
	 * If dataList is the same object as travelList, clear() empties it before addItems copies, and
	 * the list ends up empty.
	 */
	public void setDataSource(ArrayList<TravelEntity> dataList){
		travelList.clear();
		addItems(dataList);
	}
	
	public ArrayList<TravelEntity> getDataSource(){
		return travelList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row and holder are inflated on every call; convertView is not reused, so no
		// earlier row state carries over.
		ViewHolder holder = new ViewHolder();

		View view = LayoutInflater.from(context).inflate(
				R.layout.home_list_item, null);
		holder.imageLoadView = (ImageLoadView) view
				.findViewById(R.id.userHomeListItemImageLoadView);
		holder.titleTextView = (TextView) view.findViewById(R.id.title);
		holder.timeCountTextView = (TextView) view.findViewById(R.id.time);
		holder.extraTextView = (TextView) view.findViewById(R.id.extra);
		holder.authorTextView = (TextView) view.findViewById(R.id.authorTextView);
		holder.authorLayout = view.findViewById(R.id.authorLayout);
		holder.head = (ImageView) view.findViewById(R.id.head);

		final TravelEntity entity = travelList.get(position);

		// The cover is windowWidth minus 20 pixels wide at roughly a 3:2 ratio. For example, with
		// windowWidth 1080 the width is 1060 and the height is 1060*2/3+1 = 706+1 = 707 under
		// integer division.
		int height = (windowWidth - 20) * 2 / 3 + 1;
		String imageUrl = ImageUtils.converImageUrl(windowWidth - 20, height, "f", entity.getCover());

		holder.imageLoadView.setImageUrl(imageUrl, handler);

		holder.titleTextView.setText(entity.getTitle());

		// For example, dayCount 3 and photoCount 25 give "3天 25图".
		String countString = new StringBuffer()
				.append(entity.getDayCount())
				.append("天 ")
				.append(entity.getPhotoCount())
				.append("图").toString();

		holder.timeCountTextView
				.setText(StringUtils.convertSecondsToYYMMDDString(Long.valueOf(entity.getcTime()) * 1000l) + " " + countString);
		
		// A count is dropped only when its getter returns exactly the string "0". For example,
		// read "12", recommend "0" and comment "4" give "12浏览 4评论".
		String extraString = new StringBuffer()
				.append("0".equals(entity.getReadCount()) ? "" : entity.getReadCount() + "浏览 ")
				.append("0".equals(entity.getRecommendCount()) ? "" : entity.getRecommendCount() + "称赞 ")
				.append("0".equals(entity.getCommentCount()) ? "" : entity.getCommentCount() + "评论")
				.toString();
		
		holder.extraTextView.setText(extraString);
		
		holder.authorLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UserHomeActivity.class);
				// UserHomeActivity receives the author's id under the extra key "userId".
				intent.putExtra("userId", entity.getUserId());
				context.startActivity(intent);
			}
		});
		holder.authorTextView.setText("by " + entity.getUserName());
		
		//设置头像
		SingleImageLoader.getInstance().setHeadImage(holder.head, entity.getUserFace());
		return view;
	}

	private class ViewHolder {
		public ImageLoadView imageLoadView;
		public TextView titleTextView;
		public TextView timeCountTextView;
		public TextView extraTextView;
		public TextView authorTextView;
		public View authorLayout;
		public ImageView head;
	}
}
