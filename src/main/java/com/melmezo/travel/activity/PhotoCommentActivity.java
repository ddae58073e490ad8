/*
 * Shows a swipeable full-screen browser over the photo list owned by whichever list screen opened
 * it, chosen by the "type" extra. Selecting a page makes that photo current, sets the like icon
 * from its liked flag, and near the end of the list fetches the next page in the background and
 * appends it on the UI thread. The comment box and like button first check login. Liking runs on a
 * worker thread and posts the icon change back through mHandler. onResume gives the adapter the
 * list and reselects the saved position, so initView must have run first.
 */
package com.melmezo.travel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melmezo.travel.R;
import com.melmezo.travel.common.adapter.CommentAdapter;
import com.melmezo.travel.common.adapter.PhotoBrowserPageAdapter;
import com.melmezo.travel.common.adapter.ZansUserGridAdapter;
import com.melmezo.travel.common.image.ImageLoadView;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.service.entity.PhotoEntity;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.utils.DensityUtil;
import com.melmezo.travel.utils.ImageUtils;
import com.melmezo.travel.utils.L;
import com.melmezo.travel.utils.ToastUtil;

import java.util.ArrayList;

public class PhotoCommentActivity extends BaseActivity {

	private TextView commentListCountTextView;
	private ListView commentListView;
	private CommentAdapter commentAdapter;
	private EditText commentEdit;
	private TextView commentTextView;
	private ImageButton voiceButton;
	private LinearLayout commentLinear;
	private LinearLayout shareLinear;
	private TextView commentCountTextView;
	private TextView zanCountTextView;
	private LinearLayout zanLinear;
	private TextView zanGridCountTextView;
	private GridView zanUserGridView;
	private ZansUserGridAdapter zanAdapter;
	private ViewPager browserViewPager;
	private PhotoBrowserPageAdapter browserPagerAdapter;
	private TravelService service;
	/**
	 * Position of the selected page, written by onPageSelected and read by onResume and the
	 * loaders. Being static, it holds one value for every instance of this screen.
	 */
	public static int index;
	// guards against starting a second page load while one is running
	private static boolean isLoading = false;
	private PhotoEntity currentEntity;
	private View headerView;
	private ImageLoadView loadView;
	private LinearLayout zanBottomLinear;
	private ImageView zanBottomImageView;
	private CommonPreferenceDAO preferenceDAO;
	private ImageButton zanCountImageButton;
	/**
	 * Points to the list screen's own static list, not a copy, so adds and replacements here
	 * change that screen's data too.
	 */
	public ArrayList<PhotoEntity> photoList;
	private int fromType;
	private String photoId;
	public static final int PLACE_PHOTO = 1;
	public static final int USER_PHOTO = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_browser);
		preferenceDAO = new CommonPreferenceDAO(this);
		service = new TravelService();
		photoId = getIntent().getStringExtra("photoId");
		index = getIntent().getIntExtra("index",0);
		// A missing extra counts as PLACE_PHOTO, and any value other than PLACE_PHOTO takes the
		// user photo path.
		fromType = getIntent().getIntExtra("type",PLACE_PHOTO);
		if(fromType==PLACE_PHOTO){
			photoList = PlacePhotoActivity.photoList;
		}else {
			photoList = UserPhotoActivity.photoList;
		}
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page view tagged with the current position is redrawn only if the pager currently
		// holds such a view.
		View res=browserViewPager.findViewWithTag(index);
		if(res!=null){
			res.invalidate();
		}
		browserPagerAdapter.setDataSource(photoList);
		browserPagerAdapter.notifyDataSetChanged();
		browserViewPager.setCurrentItem(index);
		// Called by hand because ViewPager does not report a selection when the item is already
		// current. Without this call currentEntity stays unset on first show and the like icon and
		// preload check would not run.
		listener.onPageSelected(index);
	}
	
	private void initView() {
		commentEdit = (EditText) findViewById(R.id.commentEditText);
		zanBottomLinear = (LinearLayout) findViewById(R.id.zanBottomLinear);
		zanBottomImageView = (ImageView) findViewById(R.id.zanBottomImageView);
		browserViewPager = (ViewPager) findViewById(R.id.browserViewPager);
		// The adapter starts with an empty list; onResume supplies the real one.
		browserPagerAdapter = new PhotoBrowserPageAdapter(this,new ArrayList<PhotoEntity>(),mHandler,zanBottomImageView,fromType);
		// ViewPager raises limits below 1 to 1, so one page on each side is still kept alive.
		browserViewPager.setOffscreenPageLimit(0);
		browserViewPager.setAdapter(browserPagerAdapter);
		browserViewPager.setOnPageChangeListener(listener);
		findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		commentEdit.setOnClickListener(commentListener);
		zanBottomLinear.setOnClickListener(zanListener);
		zanBottomImageView.setOnClickListener(zanListener);
	}

	private ViewPager.OnPageChangeListener listener=new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int i, float v, int i1) {

		}

		@Override
		public void onPageSelected(int i) {
			index = i;
			// A zaned value of 0 means not liked and shows zan5. Any other value shows zan6, the
			// icon a successful like also sets.
			currentEntity = photoList.get(i);
			if(currentEntity.getZaned()==0){
				zanBottomImageView.setImageResource(R.drawable.zan5);
			}else{
				zanBottomImageView.setImageResource(R.drawable.zan6);
			}
			// Example: with 20 photos, selecting index 18 or 19 starts a load because 18 >= 20 -
			// 2. A list of two or fewer photos starts a load on every selection.
			if(index>=photoList.size()-2){//可以预加载
				loadMoreData();
			}
		}

		@Override
		public void onPageScrollStateChanged(int i) {

		}
	};

	/**
	 * Does nothing while a load is running, so fast swipes near the end start at most one request
	 * at a time.
	 */
	private void loadMoreData(){
		if(!isLoading){
			isLoading = true;
			httpManager.submit(new Runnable() {
				@Override
				public void run() {
					try {
						final ArrayList<PhotoEntity> morePhotoList;
						if(fromType==PLACE_PHOTO){
							// The page counter lives on the list screen and is incremented only
							// after the call, so a failed request asks for the same page again.
							morePhotoList = service.invokePlacePhotos(PlacePhotoActivity.placeId,PlacePhotoActivity.countPerPage,PlacePhotoActivity.currentPage + 1);
							PlacePhotoActivity.currentPage++;
						}else{
							morePhotoList = service.invokeWallPhotos(UserPhotoActivity.userId,UserPhotoActivity.countPerPage,UserPhotoActivity.currentPage + 1);
							UserPhotoActivity.currentPage++;
						}
						// The list is shared by reference with the list screen, so appended photos
						// also show up there. The append and the notify are both posted to the UI thread.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								photoList.addAll(morePhotoList);
								browserPagerAdapter.setDataSource(photoList);
								browserPagerAdapter.notifyDataSetChanged();
							}
						});
					}catch(ServiceException se){

					} catch (Exception e) {
						// This runs on a worker thread, so the toast goes through mHandler.
						ToastUtil.threadShow(getApplicationContext(),mHandler,R.string.network_bad);
					}finally{
						// Cleared on success and on failure, so the next selection near the end
						// can try again.
						isLoading = false;
					}
				}
			});
		}

	}

	private View.OnClickListener commentListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!preferenceDAO.isLogined()){
				showDialog(LOGIN_DIALOG);
			}else{
				// The flag is flipped on each tap rather than set.
				currentEntity.setNeedRefresh(!currentEntity.getNeedRefresh());
				Intent intent = new Intent(PhotoCommentActivity.this,PhotoReplyActivity.class);
				intent.putExtra("photoId", currentEntity.getId());
				startActivity(intent);
			}
		}
	};
	
	private View.OnClickListener zanListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (!preferenceDAO.isLogined()){
				showDialog(LOGIN_DIALOG);
			}else{
				httpManager.submit(new Runnable() {
					
					@Override
					public void run() {
						try{
							// currentEntity is read when the task runs, not when the button was
							// tapped.
							final int ret = service.invokePhotoZan(preferenceDAO.getSessionId(),currentEntity.getId());
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									// A return of 1 means the like was added and 2 means it was
									// removed; any other value leaves the icon as it is.
									if(ret == 1){//点赞成功
										zanBottomImageView.setImageResource(R.drawable.zan6);
									}else if(ret == 2){//取消点赞成功
										zanBottomImageView.setImageResource(R.drawable.zan5);
									}
									// Runs for every result so the pages redraw with the photo's
									// current state.
									browserPagerAdapter.notifyDataSetChanged();
								}
							});
						}catch(Exception e){
							mHandler.post(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(), R.string.network_bad, Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				});
			}
		}
	};

	/**
	 * Reloads the current photo with the session id and puts the first returned entry into the
	 * shared list at index. A null or empty result leaves the list unchanged. index is read on the
	 * worker thread, so it is the position current at that moment.
	 */
	private void initData() {
		httpManager.submit(new Runnable() {
			
			@Override
			public void run() {
				final ArrayList<PhotoEntity> remotePhotoList = service.invokePhoto(preferenceDAO.getSessionId(),currentEntity.getId());
				if(remotePhotoList!=null&&remotePhotoList.size()!=0){
					currentEntity = remotePhotoList.get(0);
					photoList.set(index,currentEntity);
					L.e("initdata", currentEntity.getId());
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							browserPagerAdapter.setDataSource(photoList);
							browserPagerAdapter.notifyDataSetChanged();
						}
					});
				}
			}
		});
	}

	/**
	 * Fills the count labels, main image, comment list and liker grid from currentEntity. When the
	 * adapters hold entries, the shown counts come from them rather than from the entity's count
	 * fields.
	 */
	private void updateContent(){
		commentCountTextView.setText(""+currentEntity.getCommentCount());
		zanCountTextView.setText(""+currentEntity.getRecommendCount());
		String imageUrl = ImageUtils.converImageUrl(currentEntity.getImagePath(), "b");
		loadView.setImageUrl(imageUrl,mHandler);
		commentAdapter.setDataSource(currentEntity.getCommentList());
		commentAdapter.notifyDataSetChanged();
		// With no comments the header is hidden and the count is forced to 0. The list view is
		// only made visible in the other branch.
		if(commentAdapter.getCount()==0){
			commentListCountTextView.setVisibility(View.GONE);
			commentCountTextView.setText("0");
		}else{
			commentListCountTextView.setVisibility(View.VISIBLE);
			commentListView.setVisibility(View.VISIBLE);
			commentListCountTextView.setText("评论过  "+commentAdapter.getCount());
			commentCountTextView.setText(" "+commentAdapter.getCount());
		}
		
		zanAdapter.setDataSource(currentEntity.getZanList());
		zanAdapter.notifyDataSetChanged();
		// With no likers both the label and the grid are hidden and the grid is not resized.
		if(zanAdapter.getCount()==0){
			zanGridCountTextView.setVisibility(View.GONE);
			zanUserGridView.setVisibility(View.GONE);
		}else{
			zanGridCountTextView.setVisibility(View.VISIBLE);
			zanUserGridView.setVisibility(View.VISIBLE);
			zanCountTextView.setText(" "+zanAdapter.getCount());
			zanGridCountTextView.setText("称赞过  "+zanAdapter.getCount());
			invalidateZanUserGrid();
		}
	}
	/**
	 * Sets the grid height so every row shows, at 40dp per row of 8 cells.
	 */
	private void invalidateZanUserGrid(){
		final int col = 8;
		// Rounds up: 17 likers give (17 + 7) / 8 = 3 rows, 16 give 2 and 1 gives 1.
		int row = (zanAdapter.getCount()+col-1)/col;
		ViewGroup.LayoutParams layoutParams = zanUserGridView.getLayoutParams();
		layoutParams.height = (DensityUtil.dip2px(getApplicationContext(), 40))*row;
		zanUserGridView.setLayoutParams(layoutParams);
	}
}
