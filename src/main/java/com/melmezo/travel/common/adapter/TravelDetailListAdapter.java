/*
 * Turns a list of RecordEntity records into list rows, picking one of ten layouts (day, place,
 * restaurant, hotel, tip, photo, text, voice, video, end) from each record's integer type. For the
 * owner (isself), tapping a day row's date opens a picker; dateSetListener then checks the
 * neighbouring day records in the local RecordDAO database, moves every record of that day to the
 * new date, and asks the hosting activity to reload. Photo rows let the user toggle a like: the
 * row changes at once, HttpTaskManager runs the server call, and the result is posted back through
 * the Handler to update the entity and its database row. setIsself and setIsBrowser must be called
 * before rows are built, since getView reads them on every call, and some paths cast the context
 * to a specific activity.
 */
package com.melmezo.travel.common.adapter;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melmezo.travel.R;
import com.melmezo.travel.activity.CommentActivity;
import com.melmezo.travel.activity.MinePhotoCommentActivity;
import com.melmezo.travel.activity.MineTravelDetailSimpleActivity;
import com.melmezo.travel.activity.PlaceAddCommentActivity;
import com.melmezo.travel.activity.TravelDetailSimpleActivity;
import com.melmezo.travel.common.image.ImageLoadView;
import com.melmezo.travel.common.voice.VoicePlayer;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.service.dao.RecordDAO;
import com.melmezo.travel.service.entity.RecordEntity;
import com.melmezo.travel.service.net.HttpTaskManager;
import com.melmezo.travel.utils.DensityUtil;
import com.melmezo.travel.utils.ImageUtils;
import com.melmezo.travel.utils.L;
import com.melmezo.travel.utils.StringUtils;
import com.melmezo.travel.utils.ToastUtil;
import com.melmezo.travel.views.StarLinearView;
import com.melmezo.travel.views.VoiceButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 
 * @类描述  详情listview的adapter 
 *
 */
public class TravelDetailListAdapter extends BaseAdapter {
	public static EditText infoEditText;
	public static TextView infoTextView;
	/**
	 * Holds the total computed by calculateHeight; stays 0 until that method runs.
	 */
	private int displayHeight = 0;
	private boolean bootom;
	/**
	 * The day record whose date picker is open; the date click handler sets it and dateSetListener
	 * reads it.
	 */
	private RecordEntity recordEntity;
	private ArrayList<RecordEntity> recordList;
	private Context context;
	private boolean IsBrowser;
	private RecordDAO recordDAO;
	private CommonPreferenceDAO preferenceDAO;
	private boolean isself;
	private int windowWidth;
	private Handler mHandler;
	protected HttpTaskManager httpManager = HttpTaskManager.getInstance();
	private TravelService service = new TravelService();
	
	/**
	 * Keeps the caller's list by reference, so setDataSource and addItems change that same list.
	 * The screen width is read once here and later sizes photo rows.
	 */
	public TravelDetailListAdapter(Context context,ArrayList<RecordEntity> recordList,Handler mHandler) {
		this.context = context;
		this.recordList = recordList;
		this.mHandler=mHandler;
		recordDAO=new RecordDAO(context);
		preferenceDAO=new CommonPreferenceDAO(context);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		windowWidth = wm.getDefaultDisplay().getWidth();
	}
	public void setIsself(boolean isself){
		this.isself=isself;
	}
	public void setIsBrowser(boolean IsBrowser){
		this.IsBrowser=IsBrowser;
	}
	
	/**
	 * Empties the shown list, then appends dataList followed by a new entity of type 10, which
	 * getView inflates as the end row. The caller's dataList itself gains that marker.
	 */
	public void setDataSource(ArrayList<RecordEntity> dataList) {
		recordList.clear();
		RecordEntity entity=new RecordEntity();
		entity.setRecordType(10);
		dataList.add(entity);
		
		addItems(dataList);
	}
	
	/**
	 * Appends without adding an end marker, so rows added after setDataSource come after the type
	 * 10 row.
	 */
	public void addItems(ArrayList<RecordEntity> moreList) {
		recordList.addAll(moreList);
	}
	
	public ArrayList<RecordEntity> getDataSource() {
		return recordList;
	}
	
	@Override
	public int getCount() {
		return recordList.size();
	}

	/**
	 * Returns the position, not the record; read the record with getDataSource().get(position).
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Builds every row again with getView and measures it with measure(0, 0), which passes
	 * UNSPECIFIED specs so each row takes its natural size. It then adds 42 dp per row, converted
	 * by DensityUtil.dip2px. For example, three rows of 100 px each, with 42 dp at 84 px, give 3 *
	 * (100 + 84) = 552.
	 */
	public void calculateHeight() {
		int loopSize = getCount();
		int totalHeight = 0;
		
		for (int i = 0; i <loopSize; i++) {
			View listItem = getView(i, null, null);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight() + DensityUtil.dip2px(context, 42);
		}
		
		displayHeight = totalHeight;
	}
	
	public int getDisplayHeight() {
		return displayHeight;
	}
	
	@SuppressLint("NewApi") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final RecordEntity entity = recordList.get(position);
		int recordType = entity.getRecordType();
		// convertView is never reused: each known type inflates a fresh layout. A type outside 1
		// to 10 returns the convertView that was passed in, which may be null.
		switch (recordType) {
		case 1:
			convertView = LayoutInflater.from(context).inflate(R.layout.travel_detail_list_item_day, null);
			 TextView dayTextView = (TextView)convertView.findViewById(R.id.dayTextView);
			 TextView dateTextView = (TextView)convertView.findViewById(R.id.dateTextView);
			 
			 // Counts days from the first record in the list, so that record is expected to hold
			 // the starting day. A day three days after it gives dayDiff 3, shown as day 4.
			 int result = StringUtils.dayDiff(recordList.get(0).getDay(), entity.getDay()) + 1;
		     dayTextView.setText("第" + result + "天");
		     dateTextView.setText(entity.getDay());
		    
		     convertView.getBottom();
		     convertView.getLayoutParams();
		     // Only the owner gets a tappable date. The tapped entity is stored so that
		     // dateSetListener knows which day record to move.
		     if(isself){
		    		dateTextView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							recordEntity = entity;
							// convertYYMMDDtoSeconds gives seconds, so the value is multiplied by
							// a long 1000 to get milliseconds without int overflow. Date.getYear
							// counts from 1900 and getMonth is zero-based, which matches the month
							// argument DatePickerDialog expects.
							Date date = new Date(StringUtils.convertYYMMDDtoSeconds(recordEntity.getDay()) * 1000L);
							new DatePickerDialog(context, dateSetListener, date.getYear() + 1900, date.getMonth(), date.getDate()).show();
						}
					});
		    	}
			break;
		case 2:
			 convertView = LayoutInflater.from(context).inflate(R.layout.travel_detail_list_item_place, null);
		     final TextView placeTextView = (TextView)convertView.findViewById(R.id.placeTextView);
		     TextView placeDescriptionTextView = (TextView)convertView.findViewById(R.id.placeDescriptionTextView);
		     StarLinearView placeStarView = (StarLinearView)convertView.findViewById(R.id.placeStarView);
		     
		     placeTextView.setText(entity.getPlaceName());
		     placeDescriptionTextView.setText(entity.getInfo());
		     
		     Button placeCommentButton = (Button)convertView.findViewById(R.id.palceCommentButton);
		     
		     // The owner sees the comment button, but it is hidden again below whenever the place
		     // already has a positive rating.
		     if (isself) {
		    	 placeCommentButton.setVisibility(View.VISIBLE);
		    	 placeCommentButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, PlaceAddCommentActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("recordId", entity.getId());
						context.startActivity(intent);
					}
				});
		     }
		     
		     String placeEvaluateString = entity.getEvaluate();
		     // evaluate must hold an integer string; Integer.valueOf throws on null or non-numeric
		     // text. Stars appear only for values above 0.
		     int placeEvaluate = Integer.valueOf(placeEvaluateString);
		     
		     if (placeEvaluate > 0) {
		    	 placeStarView.setVisibility(View.VISIBLE);
		    	 placeCommentButton.setVisibility(View.GONE);
		    	 placeStarView.setEvaluate(placeEvaluate);
		     } else {
		    	 placeStarView.setVisibility(View.GONE);
		     }
			 
			break;
		case 3:
			convertView = LayoutInflater.from(context).inflate(R.layout.travel_detail_list_item_restaurant, null);
		     TextView restaurantTitleTextView = (TextView)convertView.findViewById(R.id.restaurantTitleTextView);
		     TextView restaurantDescriptionTextView = (TextView)convertView.findViewById(R.id.restaurantDescriptionTextView);
		     StarLinearView restaurantStarView = (StarLinearView)convertView.findViewById(R.id.restaurantStarView);
		     
		     restaurantTitleTextView.setText(entity.getPlaceName());
		     restaurantDescriptionTextView.setText(entity.getInfo());
		     
		     String restaurantEvaluateString = entity.getEvaluate();
		     int restaurantEvaluate = Integer.valueOf(restaurantEvaluateString);
		     
		     if (restaurantEvaluate > 0) {
		    	 restaurantStarView.setVisibility(View.VISIBLE);
		    	 restaurantStarView.setEvaluate(restaurantEvaluate);
		     } else {
		    	 restaurantStarView.setVisibility(View.GONE);
		     }
			break;
		case 4:
			convertView = LayoutInflater.from(context).inflate(R.layout.travel_detail_list_item_hotel, null);
		     TextView hotelTileTextView = (TextView)convertView.findViewById(R.id.hotelTitleTextView);
		     TextView hotelDescriptionTextView = (TextView)convertView.findViewById(R.id.hotelDescriptionTextView);
		     StarLinearView hotelStarView = (StarLinearView)convertView.findViewById(R.id.hotelStarView);
		     
		     hotelTileTextView.setText(entity.getPlaceName());
		     hotelDescriptionTextView.setText(entity.getInfo());
		     
		     String hotelEvaluateString = entity.getEvaluate();
		     int hotelEvaluate = Integer.valueOf(hotelEvaluateString);
		     
		     if (hotelEvaluate > 0) {
		    	 hotelStarView.setVisibility(View.VISIBLE);
		    	 hotelStarView.setEvaluate(hotelEvaluate);
		     } else {
		    	 hotelStarView.setVisibility(View.GONE);
		     }
			break;
		case 5:
			convertView = LayoutInflater.from(context).inflate(R.layout.travel_detail_list_item_tip, null);
		     TextView tipTileTextView = (TextView)convertView.findViewById(R.id.tipTitleTextView);
		     TextView tipDescriptionTextView = (TextView)convertView.findViewById(R.id.tipDescriptionTextView);
		     StarLinearView tipStarView = (StarLinearView)convertView.findViewById(R.id.tipStarView);
		     
		     tipTileTextView.setText(entity.getPlaceName());
		     tipDescriptionTextView.setText(entity.getInfo());
		     
		     String tipEvaluateString = entity.getEvaluate();
		     int tipEvaluate = Integer.valueOf(tipEvaluateString);
		     
		     if (tipEvaluate > 0) {
		    	 tipStarView.setVisibility(View.VISIBLE);
		    	 tipStarView.setEvaluate(tipEvaluate);
		     } else {
		    	 tipStarView.setVisibility(View.GONE);
		     }
			break;
		case 6:
			convertView = LayoutInflater.from(context).inflate(R.layout.travel_detail_list_item_photo, null);
			
		     ImageLoadView imageLoadView = (ImageLoadView)convertView.findViewById(R.id.browserItemImageLoadView);
		     
		     final LinearLayout zanItemLinears=(LinearLayout) convertView.findViewById(R.id.zanItemLinears);
		     
		     final LinearLayout commentItemLinears=(LinearLayout) convertView.findViewById(R.id.commentItemLinears);
		     final ImageView zanItemImageView=(ImageView) convertView.findViewById(R.id.zanItemImageView);
		     ImageView commentItemImageView=(ImageView) convertView.findViewById(R.id.commentItemImageView);
		     final TextView zanItemTextView=(TextView) convertView.findViewById(R.id.zanItemTextView);
		     infoTextView=(TextView) convertView.findViewById(R.id.infoTextView);
		     TextView commentItemTextView=(TextView) convertView.findViewById(R.id.commentItemTextView);
		     
		     zanItemTextView.setText(entity.getRecommendCount()+"");
		     commentItemTextView.setText(entity.getCommentCount()+"");
		     
		     //副标题点击时间
		     if (!isself) {
		    	 if (!TextUtils.isEmpty(entity.getInfo())) {
					infoTextView.setText(entity.getInfo());
					infoTextView.setVisibility(View.VISIBLE);
				}
		     } else {
		    	 if (TextUtils.isEmpty(entity.getInfo())) {
					infoTextView.setText(R.string.pingjia);
					infoTextView.setVisibility(View.VISIBLE);
				} else {
					infoTextView.setText(entity.getInfo());
					infoTextView.setVisibility(View.VISIBLE);
				}
		     }
		     
		     if (isself) {
		    	 infoTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, MinePhotoCommentActivity.class);
						intent.putExtra("recordId", entity.getId());
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				});
		     }
		     
		     //点赞处理
		    L.d("xiaoding", "entity.getZaned() ... ="+entity.getZaned());
			 // zaned 0 shows the unliked icon; any other value shows the liked one.
			 if (entity.getZaned() == 0)
				zanItemImageView.setImageResource(R.drawable.zan0);
			 else
				zanItemImageView.setImageResource(R.drawable.zan4);
			 
		     // In browser mode the comment and like areas get no listeners. A record with state 1
		     // only shows a toast instead of opening comments or sending a like.
		     if (!IsBrowser) {
		    	 commentItemLinears.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(entity.getState()==1){
								ToastUtil.show(context, R.string.unsync_comment_tip);
							}else{
								Intent intent = new Intent(context, CommentActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra("recordId", entity.getId());
								context.startActivity(intent);
							}
						}
					});
		     }

		     if (!IsBrowser) {
		    	 zanItemLinears.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View v) {
							if(entity.getState()==1){
								ToastUtil.show(context, R.string.unsync_zan_tip);
							}else{
								// Without a login, the context is cast to
								// TravelDetailSimpleActivity to show its login dialog, so this
								// path needs the adapter to be built with that activity.
								if(preferenceDAO.isLogined()){
									// Blocks repeat taps while the request is pending; the finally
									// block re-enables the area.
									zanItemLinears.setClickable(false);
									// Changes only the display, not the entity. For example, count
									// 5 and not liked shows 6; a liked record with count 0 stays
									// at 0 because of the guard.
									int zanSum=entity.getRecommendCount();
									if(entity.getZaned()==0){
										zanItemImageView.setImageResource(R.drawable.zan4);
										zanSum+=1;
									}else{
										zanItemImageView.setImageResource(R.drawable.zan0);
										if(zanSum>0)
											zanSum-=1;
									}
									zanItemTextView.setText(zanSum+"");
									
									httpManager.submit(new Runnable(){
										@Override
										public void run() {
											try{
												// Runs on an HttpTaskManager thread. A return of 1
												// is treated as liked after the call, and any other
												// value as not liked. View and entity changes are
												// posted to mHandler rather than made on this
												// thread.
												final int ret = service.invokeZan(preferenceDAO.getSessionId(), entity.getTravelId(), entity.getId());
												mHandler.post(new Runnable() {
													@Override
													public void run() {
														// Starts again from the entity's stored values, not
														// the ones shown, so the saved count moves by
														// exactly one. The new state is then written to the
														// entity and to its database row, matched by id.
														int zanSum=entity.getRecommendCount();
														int haszan=entity.getZaned();
														if(ret==1){
															zanItemImageView.setImageResource(R.drawable.zan4);
															haszan=1;
															zanSum+=1;
														}else{
															zanItemImageView.setImageResource(R.drawable.zan0);
															haszan=0;
															if(zanSum>0)
																zanSum-=1;
														}
														entity.setZaned(haszan);
														entity.setRecommendCount(zanSum);
														zanItemTextView.setText(entity.getRecommendCount()+"");
														recordDAO.update(entity, "id = ? ", new String[]{entity.getId()});
													}
												});
											}catch(Exception e){
												// On any exception, the icon and count are restored
												// from the entity, which is still unchanged, undoing
												// what the tap showed.
												mHandler.post(new Runnable() {
													@Override
													public void run() {
														Toast.makeText(context, R.string.network_bad, Toast.LENGTH_SHORT).show();
														if(entity.getZaned()==1){
															zanItemImageView.setImageResource(R.drawable.zan4);
														}else{
															zanItemImageView.setImageResource(R.drawable.zan0);
														}
														zanItemTextView.setText(entity.getRecommendCount()+"");
													}
												});
											}finally{
												zanItemLinears.setClickable(true);
											}
										}
									});
								}else{
									((TravelDetailSimpleActivity)context).showLoginDialog();
								}
							}
						}
					});
		     }


			 
			 //语音按钮处理
			 final VoiceButton voiceButton=(VoiceButton) convertView.findViewById(R.id.detailItemVoiceBtn);
			 // The voice button is shown only when the record has a voice value. The player
			 // callbacks swap the icon and run the play animation for the reported total time.
			 if(TextUtils.isEmpty(entity.getVoice())){
				 voiceButton.setVisibility(ImageView.GONE);
			 }else{
				 voiceButton.setVisibility(ImageView.VISIBLE);
				 voiceButton.setClickable(true);
				 voiceButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						VoicePlayer.getInstance().play(entity.getVoice(), new VoicePlayer.VoicePlayCallback() {
							@Override
							public void onVoiceStopCallback() {
								voiceButton.setImageResource(R.drawable.yuyin);
								voiceButton.stopPlayAnimation();
							}
							@Override
							public void onVoiceStartCallback(long totalTime) {
								voiceButton.setImageResource(R.drawable.voice_pause);
								voiceButton.startPlayAnimation(totalTime);
							}
							@Override
							public void onTimeChange(long second) {
								
							}
						});
					}
				 });
			 }
			 
		     try {
		    	 // A width or height of 0 is treated as the screen width, so the image counts as
		    	 // square and the division below never divides by zero.
		    	 if(entity.getWidth() == 0) {
		    		 entity.setWidth(windowWidth);
		    	 }
		    	 if (entity.getHeight() == 0) {
		    		 entity.setHeight(windowWidth);
		    	 }
		    	 
		    	 // Keeps the aspect ratio at the screen width minus 20 dp, multiplying before
		    	 // dividing to keep integer precision. Example: screen 1080, 20 dp = 40 px, image
		    	 // 800x600 gives 600 * 1040 / 800 = 780, and the view is 780 + 40 = 820 px tall.
		    	 int imageHeight = entity.getHeight() * (windowWidth - DensityUtil.dip2px(context, 20)) / entity.getWidth();
		         RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, imageHeight + DensityUtil.dip2px(context, 20));
		         imageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		         imageLoadView.setLayoutParams(imageLayoutParams);
		         
		         // Builds the image request for the screen width via ImageUtils.converImageUrl.
		         // Any exception in this block leaves the placeholder background instead.
		         String imageUrl = ImageUtils.converImageUrl(windowWidth,windowWidth,"f",entity.getPic());
		         imageLoadView.setImageUrl(imageUrl, mHandler);
		     } catch (Exception e) {
		         imageLoadView.setBackgroundResource(R.drawable.home_list_image_bg);
		     }
			break;
		case 7:
			convertView = LayoutInflater.from(context).inflate(R.layout.travel_detail_list_item_text, null);
		     TextView browserTextView = (TextView)convertView.findViewById(R.id.browserItemTextView);
		     browserTextView.setText(entity.getInfo());
			break;
		// Voice and video records inflate their layouts with no data bound.
		case 8:
			convertView = LayoutInflater.from(context).inflate(R.layout.travel_detail_list_item_voice, null);
			break;
		case 9:
			convertView = LayoutInflater.from(context).inflate(R.layout.travel_detail_list_item_video, null);
			break;
			
		// The end row that setDataSource appends.
		case 10:	
			convertView = LayoutInflater.from(context).inflate(R.layout.travel_detail_list_item_end, null);
			break;
		default:
			break;
		}
		
		return convertView;
	};
	
	/**
	 * Formats the chosen date as yyyy-MM-dd, whose fixed width makes string comparison follow date
	 * order. Nothing happens if the date is unchanged.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH, monthOfYear);
			c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String selectedDate = sdf.format(c.getTime());
			
			if (!recordEntity.getDay().equals(selectedDate)) {
				// Finds the nearest earlier day record of the same travel by row, skipping records
				// with state 3. If that record's day is later than the chosen date, the change is
				// refused; the next query checks the following day the same way.
				RecordEntity recordEntityMinDay = recordDAO.getOne(null, "travelId = ? and type='day' and row < ? and state <> ? order by row desc", new String[]{recordEntity.getTravelId(), ""+recordEntity.getRow(), "3"});
				
				if((recordEntityMinDay != null) && ((recordEntityMinDay.getDay()).compareTo(selectedDate) > 0)){
					ToastUtil.show(context, "时间不能早于前一天");
					return;
				} else {
					RecordEntity recordEntityMaxDay = recordDAO.getOne(null, "travelId = ? and type='day' and row > ? and state <> ? order by row asc", new String[]{recordEntity.getTravelId(), ""+recordEntity.getRow(), "3"});
					if ((recordEntityMaxDay != null) && ((recordEntityMaxDay.getDay()).compareTo(selectedDate) < 0)) {
						ToastUtil.show(context, "时间不能晚于后一天");
						return;
					}
				}
				
				// Moves every record of the travel that shares the old day string, the day record
				// included, to the new date. Each one is marked with state 2 unless its state is
				// 1, which is kept.
				ArrayList<RecordEntity> updateRecords = recordDAO.query(null, "travelId = ? and day = ?", new String[] {recordEntity.getTravelId(), recordEntity.getDay()}, null);
				for (RecordEntity updateRecordEntity : updateRecords) {
					updateRecordEntity.setDay(selectedDate);
					if (updateRecordEntity.getState() != 1) {
						updateRecordEntity.setState(2);
					}
					recordDAO.update(updateRecordEntity, "id = ?", new String[] {updateRecordEntity.getId()});
				}
				
				// After updateTravel, the context is cast to MineTravelDetailSimpleActivity to
				// reload, so owner mode needs that activity as host.
				recordDAO.updateTravel(recordEntity.getTravelId());
				
				((MineTravelDetailSimpleActivity)context).refreshFromDb();
			}
		}
	};
	
	/**
	 * Opens the same picker preset to today. dateSetListener reads recordEntity, so it must
	 * already hold a day record when a date is picked here.
	 */
	private View.OnClickListener editDayListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			new DatePickerDialog(context, dateSetListener,
					Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).show();
		}
	};
	
	public void setBottom(Boolean bootom,int Pos ){
		this.bootom=bootom;
		this.Pos=Pos;
	}
	private int Pos;
}
