/*
 * Lists the travels of one place under a header row for the place itself. Position 0 is the header
 * with the place cover, title and photo count, and every later position maps to travelList at
 * position minus one. Both kinds of row are inflated anew on each getView call, and their click
 * listeners open the place's photo screen or the author's home screen with an id extra.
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
import com.melmezo.travel.activity.PlacePhotoActivity;
import com.melmezo.travel.activity.UserHomeActivity;
import com.melmezo.travel.common.image.ImageLoadView;
import com.melmezo.travel.service.entity.PlaceEntity;
import com.melmezo.travel.service.entity.TravelEntity;
import com.melmezo.travel.utils.ImageUtils;
import com.melmezo.travel.utils.StringUtils;
import com.melmezo.travel.utils.image.SingleImageLoader;

import java.util.ArrayList;

public class PlaceListAdapter extends BaseAdapter {
	private ArrayList<TravelEntity> travelList;
	private Context context;
	private Handler handler;
	private int windowWidth;
	/**
	 * Place shown in the header row; it is read on each bind of position 0.
	 */
	private PlaceEntity placeEntity;
	private PlaceListAdapter(){	
	}
	public PlaceListAdapter(Context context, ArrayList<TravelEntity> travelList,
			PlaceEntity entity, Handler handler) {
		super();
		this.context = context;
		this.travelList = travelList;
		this.handler = handler;
		placeEntity = entity;
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		windowWidth = wm.getDefaultDisplay().getWidth();
	}

	@Override
	public int getCount() {
		 // One more than the travel count to make room for the header at position 0; with an empty
		 // list the header still shows.
		 return travelList.size()+1;
	}

	@Override
	public Object getItem(int position) {
		 return position;
	}

	@Override
	public long getItemId(int position) {
		 return position;
	}
	public void addItems(ArrayList<TravelEntity> moreList)
	{
		travelList.addAll(moreList);
	}
	public void setDataSource(ArrayList<TravelEntity> dataList){
		travelList.clear();
		addItems(dataList);
	}
	public ArrayList<TravelEntity> getDataSource(){
		return travelList;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView;
		// The header is never recycled; its views are looked up locally and not kept in a holder.
		if(position==0){
			itemView=LayoutInflater.from(context).inflate(R.layout.place_list_header_item, null);
			ImageLoadView headerImageLoadView=(ImageLoadView)itemView.findViewById(R.id.placeListHeaderImageLoadView);
			TextView headerTitleTextView=(TextView)itemView.findViewById(R.id.placeListHeaderTitleTextView);
			TextView headerPictureCountTextView=(TextView) itemView.findViewById(R.id.placeListHeaderPictureCountTextView);
			
			// Cover requested at half the screen width for its height, so 1080 px wide gives 1080
			// by 540.
			int  height=windowWidth/2;
			String imageUrl=ImageUtils.converImageUrl(windowWidth,height,"f",placeEntity.getCover());
			headerImageLoadView.setImageUrl(imageUrl, handler);
			headerTitleTextView.setText(placeEntity.getTitle());
			// The count is compared as a string, so only exactly "0" hides it; INVISIBLE keeps its
			// space in the layout.
			if(!placeEntity.getPhotoCount().equals("0")){
				headerPictureCountTextView.setText(new StringBuffer().append("共").append(placeEntity.getPhotoCount()).append("张照片"));
				headerPictureCountTextView.setVisibility(View.VISIBLE);
			}else{
				headerPictureCountTextView.setVisibility(View.INVISIBLE);
			}
			// Tapping the count opens PlacePhotoActivity with this place's id as the "placeId"
			// extra.
			headerPictureCountTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, PlacePhotoActivity.class);
					intent.putExtra("placeId", placeEntity.getId());
					context.startActivity(intent);
				}
			});
		}else{
			// The holder here only groups look-ups for this bind and is not stored with setTag,
			// because each travel row is inflated fresh.
			ViewHolder holder=new ViewHolder();
			itemView=LayoutInflater.from(context).inflate(R.layout.home_list_item, null);
			holder.imageLoadView=(ImageLoadView)itemView.findViewById(R.id.userHomeListItemImageLoadView);
			holder.titleTextView=(TextView)itemView.findViewById(R.id.title);
			holder.timeCountTextView=(TextView)itemView.findViewById(R.id.time);
			holder.extraTextView=(TextView)itemView.findViewById(R.id.extra);
			holder.authorTextView=(TextView)itemView.findViewById(R.id.authorTextView);
			holder.authorLayout=itemView.findViewById(R.id.authorLayout);
			holder.head=(ImageView)itemView.findViewById(R.id.head);
			// Shifted by one because position 0 is taken by the header.
			final TravelEntity entity=travelList.get(position-1);
			// A 3:2 image, 20 px narrower than the screen: 1080 wide gives (1060)*2/3+1 = 706+1 =
			// 707.
			int height=(windowWidth-20)*2/3+1;
			String imageUrl=ImageUtils.converImageUrl(windowWidth-20,height,"f",entity.getCover());
			holder.imageLoadView.setImageUrl(imageUrl, handler);
			holder.titleTextView.setText(entity.getTitle());
			String countString=new StringBuffer().append(entity.getDayCount()).append("天 ")
					.append(entity.getPhotoCount()).append("图").toString();
			// cTime is parsed as seconds and scaled to milliseconds; Long.valueOf throws
			// NumberFormatException if it is not numeric.
			holder.timeCountTextView.setText(StringUtils.convertSecondsToYYMMDDString(Long.valueOf(entity.getcTime())*1000L)+" "+countString);
			// Each of read, recommend and comment counts is left out when it equals "0", so all
			// zeros give an empty line.
			String extraString=new StringBuffer()
			.append("0".equals(entity.getReadCount())?"":entity.getReadCount()+"浏览 ")
			.append("0".equals(entity.getRecommendCount())?"":entity.getRecommendCount()+"称赞 ")
			.append("0".equals(entity.getCommentCount())?"":entity.getCommentCount()+"评论")
			.toString();
			holder.extraTextView.setText(extraString);
			// entity is final so this listener can capture it; the tap opens UserHomeActivity with
			// the author's id as "userId".
			holder.authorLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, UserHomeActivity.class);
					intent.putExtra("userId", entity.getUserId());
					context.startActivity(intent);
				}
			});
			holder.authorTextView.setText("by "+entity.getUserName());
			// The avatar is loaded through the shared SingleImageLoader instance rather than the
			// adapter's handler.
			SingleImageLoader.getInstance().setHeadImage(holder.head, entity.getUserFace());
		}
		return itemView;
	}
	private class ViewHolder{
		public TextView titleTextView;
		public TextView timeCountTextView;
		public TextView extraTextView;
		public ImageLoadView imageLoadView;
		public TextView authorTextView;
		public View authorLayout;
		public ImageView head;
	}
}
