/*
 * Shows one travel: a cover page with author and date that flips to the list of its records, and a
 * map side that marks the travel's places and can replay the route leg by leg. The travel is read
 * from TravelDAO when cached; otherwise initTravel fetches and saves it first. initData may then
 * fetch the records on a worker, save them, and post the list, navigation and map updates to the
 * UI thread through mHandler. initMap turns the saved records into lists indexed by marker, which
 * playback walks with the shared cursors markWhere and indexposition. Playback is a chain: a
 * drawing worker posts red segments, showPic shows the place, and after two seconds hidePicDelay
 * starts the next leg while isPlaying and isDraw hold.
 */
package com.melmezo.travel.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.melmezo.travel.R;
import com.melmezo.travel.common.adapter.NavigationListAdapter;
import com.melmezo.travel.common.adapter.TravelDetailListAdapter;
import com.melmezo.travel.common.image.ImageLoadView;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.service.dao.RecordDAO;
import com.melmezo.travel.service.dao.TravelDAO;
import com.melmezo.travel.service.dao.UserDAO;
import com.melmezo.travel.service.entity.RecordEntity;
import com.melmezo.travel.service.entity.TravelEntity;
import com.melmezo.travel.service.entity.UserEntity;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.utils.DisplayNextView;
import com.melmezo.travel.utils.FileDownLoader;
import com.melmezo.travel.utils.Flip3dAnimation;
import com.melmezo.travel.utils.ImageUtils;
import com.melmezo.travel.utils.L;
import com.melmezo.travel.utils.StringUtils;
import com.melmezo.travel.utils.ToastUtil;
import com.melmezo.travel.utils.image.SingleImageLoader;
import com.melmezo.travel.views.LoadingDialog;
import com.melmezo.travel.views.NavigationDialog;
import com.melmezo.travel.views.ShareDialog;
import com.melmezo.travel.views.StarLinearView;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;

/**
 * UI-thread handlers and the worker threads started by the drawing methods both read most of these
 * fields; map changes from the workers are posted back through mHandler.
 */
public class TravelDetailSimpleActivity extends BaseActivity {

	/**
	 * Radius used by the spherical formulas below; DistanceOfTwoPoints returns distances in the
	 * same unit as this value.
	 */
	private static final double EARTH_RADIUS = 6378137.0; 
	
	private TravelDAO travelDAO;
	private RecordDAO recordDAO;
	private UserDAO userDAO;
	private CommonPreferenceDAO preferenceDAO;
	private TravelService service;
	
	/**
	 * The travel being shown, loaded from travelDAO in onCreate or fetched by initTravel; many
	 * handlers read it, so they must not run before it is set.
	 */
	private TravelEntity entity;
	/**
	 * Taken from the intent; every record query in this class filters on it.
	 */
	private String travelId;
	private ShareDialog shareDialog;
	private TextView detail_author_time_count_TextView;
	private TextView detail_browser_comment_zan_TextView;
	private TextView detail_title_TextView;
	private MapView mapView;
	private FrameLayout mapframlayout;
	/**
	 * Marker objects actually placed on the map, rebuilt on each addAllMarkToMap call.
	 */
	private ArrayList<Marker> markerList;
	/**
	 * Holds only records whose recordType is 1 or 2. It is handed to the navigation adapter, and
	 * navigation item clicks index into it by position.
	 */
	ArrayList<RecordEntity> RecordnavigationList;
	/**
	 * Shared builder that addAllMarkToMap keeps adding points to; it is created once in onCreate,
	 * so points from earlier calls stay inside later camera fits.
	 */
	private LatLngBounds.Builder bounds ;
	/**
	 * Info panel for the current place during playback; showPic fills it, and hidePic or
	 * hidePicDelay hide it.
	 */
	private LinearLayout ll_showinfo;
	private TextView tv_info;
	private ImageView cb_play;
	
	private TextView tv_placename;
	private TextView tv_time;
	private StarLinearView tv_placeStarView;
	private ImageLoadView iv_lineIMG;
	/**
	 * End point of the last red segment drawn; worker threads compute each step from it, and the
	 * posted UI runnables move it forward.
	 */
	private LatLng latlan_from;
	private ArrayList<String> pointArrayList;
	/**
	 * Markers placed in track order: initMap inserts each at the position of the track point whose
	 * time follows the record's day, so it stays empty while poinStrings is null. indexposition
	 * indexes it.
	 */
	private ArrayList<MarkerOptions> markerOptions;
	/**
	 * For each entry of markerArrayList, the index in RecordList of the record it came from;
	 * showPic uses it to find the place name, text, day and rating.
	 */
	private ArrayList<Integer> positionArrayList;
	/**
	 * Markers in record order, one per located place and one per located photo of a new place;
	 * markWhere indexes it.
	 */
	private ArrayList<MarkerOptions> markerArrayList ;
	/**
	 * Photo URL for each marker, or noPic when no photo of that place has been seen.
	 */
	private ArrayList<String> photoArrayList ;
	/**
	 * The full, unfiltered record list last given to initNavigationData, used to map a navigation
	 * pick back to a detail list row.
	 */
	ArrayList<RecordEntity> navigationList;
	/**
	 * Indexes, as strings, of photo records that directly follow a place record.
	 */
	private ArrayList<String> placephotoArrayList ;
	private int pictureindex;
	private View detail_show_ImageButton;
	/**
	 * Records as queried by initMap, ordered by row then pos; positionArrayList values index into
	 * it.
	 */
	private ArrayList<RecordEntity> RecordList;
	/**
	 * Y at touch-down; the touch listener compares later move events against this value, not
	 * against the previous move.
	 */
	private float scrollLast;
	private float scrollNow;
	private ImageButton detail_share_ImageButton;
	private ImageLoadView detail_usericon_ImageLoadView;
	private ImageLoadView detail_cover_ImageView;
	private ViewFlipper detail_root_ViewFlipper;
	private ListView detail_ListView;
	private TravelDetailListAdapter detailAdapter;
	/**
	 * The logged-in user's record; initView looks it up only in browser mode.
	 */
	private UserEntity userEntity;
	
	/**
	 * One-shot targets from the intent; jumpRecord clears each once applied, so later resumes do
	 * not repeat the jump.
	 */
	private String recordId = null;
	private String commentId = null;
	int lastHeight=0;
	/**
	 * Browser mode shows the logged-in user's name and avatar and makes initData skip the network.
	 */
	private boolean isBrowser = false;
	
	/**地图特有*/
	private AMap aMap;
	
	private ImageView popup_map_ImageButton;
	private LinearLayout popupmapLinear;
	private ImageView popup_usericon_ImageLoadView;
	private TextView popup_title_TextView;
	private ImageButton popup_navigation_ImageButton;
	private RelativeLayout popupView;
	private RelativeLayout popupbgView;

	private ListView navigationListView;
	private NavigationDialog navigationDialog;
	private NavigationListAdapter navigationAdapter;
	
	private PopupWindow popupwindow;
    /**
     * Screen width in pixels, read in onCreate; it is also the header popup's width.
     */
    private int windowWidth;
	/**
	 * Y offset of the header popup; it stays 0 until showDetaiListener measures it.
	 */
	private int statusbarHeight;
	private LoadingDialog loadingDialog;
	
	private LinearLayout commentLinear,zanLinear,shareLinear;
	private ImageView zanCountImageView;
	/**
	 * Local like state: it flips at once on tap, and the server answer then overwrites it.
	 */
	private boolean isZaned;
	
	// 翻转效果
	private boolean isFirstImage = true;
	private int index = 0;
    /**
     * Index into markerArrayList of the place playback is at; drawLine increments it after each
     * leg, and goToPoint sets it directly.
     */
    private int markWhere = 0;
	
	/**
	 * True while playback runs; every worker loop and posted draw checks it, so setting it false
	 * stops drawing at the next step.
	 */
	private boolean isPlaying = false;
	
	/**
	 * Set once showPic has filled the panel; the resume branch of btnOnclick hides the panel when
	 * it is set.
	 */
	private boolean isShowPic = false;
	
	/**
	 * When true, the next play starts from the first marker; refreshMap sets it, and starting play
	 * or goToPoint clears it.
	 */
	private boolean isfirst = true;
	/**
	 * Pausing sets this false so that a hidePicDelay already sleeping does not start the next leg.
	 */
	private boolean isDraw = true;
	/**
	 * Index into markerOptions of the current leg's start; it is set to -1 before the first leg so
	 * that hidePicDelay's increment lands on 0.
	 */
	private int indexposition = 0;
	/**
	 * Name of the last place record initMap saw, compared against the photo records that follow
	 * it.
	 */
	private String placeName= "";
	/**
	 * Marker-list entry meaning the marker has no photo; showPic skips the image for it.
	 */
	private String noPic = "noPic";
	private boolean ifHasPic = true;
	private int n=5;   //number of steps of the smooth list scroll
	/**
	 * The detail list's first visible row when a navigation pick starts its scroll; scrollPosition
	 * is the target row.
	 */
	private int first;
	private int scrollPosition;
	
	/**
	 * Builds the screen in a fixed order: bind views and lists, create adapters and DAOs, then
	 * read the intent. Without a travelId the activity finishes. With a cached travel, initView
	 * runs before initmPopupWindowView because initView sets userEntity, which the popup avatar
	 * uses in browser mode. initMap runs last and reads the records from the database. Without a
	 * cached travel, initTravel fetches it and runs the setup later on the UI thread.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.travel_detailsimple);
		/**********地图特有******************************************************/
		detail_author_time_count_TextView = (TextView) findViewById(R.id.detail_author_time_count_TextView);
		detail_browser_comment_zan_TextView = (TextView) findViewById(R.id.detail_browser_comment_zan_TextView);
		detail_title_TextView = (TextView) findViewById(R.id.detal_title_TextView);
		mapView = (MapView) findViewById(R.id.map);
		// The map view is given this activity's onCreate here and its onResume, onPause and
		// onDestroy in the lifecycle methods below.
		mapView.onCreate(savedInstanceState);
		mapframlayout = (FrameLayout)findViewById(R.id.mapframlayout);
		markerOptions = new ArrayList<MarkerOptions>();
		markerArrayList = new ArrayList<MarkerOptions>();
		photoArrayList = new ArrayList<String>();
		markerList = new ArrayList<Marker>();
		placephotoArrayList = new ArrayList<String>();
		bounds = new LatLngBounds.Builder();
		
		ll_showinfo = (LinearLayout)findViewById(R.id.ll_showinfo);
		iv_lineIMG = (ImageLoadView) findViewById(R.id.iv_lineIMG);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_info = (TextView) findViewById(R.id.tv_info);
		tv_placename = (TextView) findViewById(R.id.tv_placename);
		tv_placeStarView = (StarLinearView) findViewById(R.id.tv_placeStarView);
		cb_play = (ImageView) findViewById(R.id.map_pause);
		pointArrayList = new ArrayList<String>();
		positionArrayList = new ArrayList<Integer>();
	
		detail_show_ImageButton = findViewById(R.id.detail_show_ImageButton);
		detail_share_ImageButton = (ImageButton) findViewById(R.id.detail_share_ImageButton);
	    detail_usericon_ImageLoadView = (ImageLoadView) findViewById(R.id.detail_usericon_ImageLoadView);
		detail_cover_ImageView = (ImageLoadView) findViewById(R.id.detail_cover_ImageLoadView);
		detail_root_ViewFlipper = (ViewFlipper) findViewById(R.id.detail_root_ViewFlipper);
		detail_ListView = (ListView) findViewById(R.id.detail_ListView);
	    popup_map_ImageButton = (ImageView)findViewById(R.id.popup_map_ImageButton);
	    popupmapLinear = (LinearLayout)findViewById(R.id.popupmapLinear);
	    popupView = (RelativeLayout)findViewById(R.id.popupView);
	    popupbgView = (RelativeLayout)findViewById(R.id.popupbgView);
	    navigationListView = (ListView)findViewById(R.id.navigation_ListView);
	    RecordnavigationList = new ArrayList<RecordEntity>();
	    navigationList = new ArrayList<RecordEntity>();
	    WindowManager wm = this.getWindowManager();
        Display display = wm.getDefaultDisplay();  
        windowWidth = display.getWidth();  
	    commentLinear = (LinearLayout)findViewById(R.id.commentLinear);
	    zanLinear = (LinearLayout)findViewById(R.id.zanLinear);
	    shareLinear = (LinearLayout)findViewById(R.id.shareLinear);
	    zanCountImageView = (ImageView)findViewById(R.id.zanCountImageView);

       //adapter
        detailAdapter = new TravelDetailListAdapter(this, new ArrayList<RecordEntity>(),mHandler);
		// Both adapters start with empty lists; refreshFromDb or initData's UI-thread callback
		// fills them.
		detail_ListView.setAdapter(detailAdapter);
		navigationAdapter = new NavigationListAdapter(this, new ArrayList<RecordEntity>(),mHandler);
		navigationListView.setAdapter(navigationAdapter);
		service = new TravelService();
		travelDAO = new TravelDAO(this);
		recordDAO = new RecordDAO(this);
		userDAO = new UserDAO(this);
		preferenceDAO = new CommonPreferenceDAO(this);
		preferenceDAO.removeLatestCommentEntity();
		loadingDialog = new LoadingDialog(this);
		travelId = getIntent().getStringExtra("travelId");
		// An empty or missing travelId ends the activity, and the else branch keeps the rest of
		// setup from running.
		if (TextUtils.isEmpty(travelId)) {
			finish();
		}else {
			isBrowser = getIntent().getBooleanExtra("isBrowser", false);
			recordId = getIntent().getStringExtra("recordId");
			commentId = getIntent().getStringExtra("commentId");
			
			// A cached travel lets setup run at once; otherwise initTravel loads it from the
			// service.
			entity = travelDAO.getOne(null, "id = ?", new String[]{travelId});
			if (entity==null) {
				initTravel();
			}else {
				initView();
		    	refreshFromDb();
				initData();
		    	initNavigationview();
				initmPopupWindowView();
				initMap();
			}
		}
	}
	/**
	 * Looks up the platform's internal status_bar_height dimension by reflection and converts it
	 * to pixels. Any failure on the way, such as the class or field being absent, is printed and 0
	 * is returned, which puts the header popup at the very top.
	 */
	public static int getStatusBarHeight(Context context) {
		int statusBarHeight = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return statusBarHeight;
	}
	
	/**
	 * Opens the author's home page and keeps this screen on the back stack, unlike the cover-page
	 * avatar in initView, which also finishes this screen.
	 */
	private void goToUserHomeActivity() {
		Intent intent = new Intent(TravelDetailSimpleActivity.this, UserHomeActivity.class);
		intent.putExtra("userId", entity.getUserId());
		startActivity(intent);
	}
	
	/**
	 * Builds the header bar, a PopupWindow over the record list, and wires its controls: the
	 * navigation button toggles the side list, the avatar opens the author's home, and the map
	 * area flips between list and map. It needs entity set, and in browser mode userEntity from
	 * initView. The popup is only created here; showPopupWindow shows it later.
	 */
	public void initmPopupWindowView() { 
        // 获取自定义布局文件popview_item.xml的视图  
        View customView = getLayoutInflater().inflate(R.layout.popview_item, null,false);  
        popup_usericon_ImageLoadView = (ImageView) customView.findViewById(R.id.popup_usericon_ImageLoadView);  
        popup_title_TextView = (TextView) customView.findViewById(R.id.popup_title_TextView);  
        popup_navigation_ImageButton = (ImageButton) customView.findViewById(R.id.popup_navigation_ImageButton);
        // In browser mode the avatar is the logged-in user's and is set only when that record
        // exists; otherwise it is the travel's own user face.
        if(isBrowser){
        	if (userEntity!=null) {
    			SingleImageLoader.getInstance().setHeadImage(popup_usericon_ImageLoadView,userEntity.getFace());
        		}
        }else{
        	 SingleImageLoader.getInstance().setHeadImage(popup_usericon_ImageLoadView,entity.getUserFace());
        }
        popup_title_TextView.setText(entity.getTitle());
        popupwindow = new PopupWindow(customView, windowWidth, LayoutParams.WRAP_CONTENT);
        popupwindow.setAnimationStyle(R.style.AnimationFade);
        
        popup_navigation_ImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap while the side list is open just closes it.
				if(popupView.getVisibility()==View.VISIBLE){
					popupOut();
				}else{
					// Passes the position and record at the top of the detail list to the
					// navigation adapter before sliding the list in; the detail list must hold a
					// record at that position.
					int NavigationNowPos = detail_ListView.getFirstVisiblePosition();
					ArrayList<RecordEntity> recordList = detailAdapter.getDataSource();
					RecordEntity recordEntity = recordList.get(NavigationNowPos);
					String day=recordEntity.getDay();
					navigationAdapter.setNavigationNowPos(NavigationNowPos,recordEntity);
					navigationAdapter.notifyDataSetChanged();
					popupIn();
				}

			}
		});
        
        popup_usericon_ImageLoadView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToUserHomeActivity();
			}
		});
        popupmapLinear.setOnClickListener(new View.OnClickListener() {  
			@Override
			public void onClick(View v) {  
				L.d("xiaoding", "onClick ... isFirstImage =="+isFirstImage);
				// isFirstImage true means the list side is showing, so this branch flips to the
				// map.
				if (isFirstImage) {
					mapframlayout.setAnimationCacheEnabled(true);
					mapframlayout.setDrawingCacheEnabled(true);
					// applyRotation reads isFirstImage to choose which view to animate, so the
					// flag is toggled only after the call.
					applyRotation(0, 90);
					mapframlayout.setAnimationCacheEnabled(false);
					mapframlayout.setDrawingCacheEnabled(false);
					isFirstImage=isFirstImage?false:true;
					popup_map_ImageButton.setBackgroundResource(R.drawable.jiniance);
					// On the map side, the side list and header bar are closed, the list padding
					// added for the header is removed, and navigation is disabled.
					if(popupView.getVisibility()==View.VISIBLE){
						popupOut();
					}
					if(popupwindow!=null&&popupwindow.isShowing()){
						popupwindow.dismiss();
						detail_ListView.setPadding(0,0,0,0);
					}
					popup_navigation_ImageButton.setClickable(false);
					mapframlayout.setVisibility(View.VISIBLE);
					// The map is fetched and configured on the first flip only.
					setUpMapIfNeeded();
				} else {
					mapframlayout.setAnimationCacheEnabled(true);
					mapframlayout.setDrawingCacheEnabled(true);
					// Flipping back rotates the map frame the other way and re-enables the
					// navigation button.
					applyRotation(0, -90);
					mapframlayout.setAnimationCacheEnabled(false);
					mapframlayout.setDrawingCacheEnabled(false);
					isFirstImage=isFirstImage?false:true;
					popup_map_ImageButton.setBackgroundResource(R.drawable.xianlu_icon);
					popup_navigation_ImageButton.setClickable(true);
				}
			}
		});
	}
	
	/**
	 * Slides the side list in and fades in its backdrop; each view is made visible before its
	 * enter animation starts, while popupOut uses the reverse order.
	 */
	private void popupIn(){
		Animation animation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.left_in );
		popupView.setVisibility(View.VISIBLE);
		popupView.startAnimation(animation);
		popupbgView.setVisibility(View.VISIBLE);
		Animation animationbg = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.fade_in );
		popupbgView.startAnimation(animationbg);
	}
	
	/**
	 * Plays the exit animations and hides both views; the backdrop tap and the navigation button
	 * use it while the list is open.
	 */
	private void popupOut(){
		Animation animation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.right_out );
		popupView.startAnimation(animation);
		popupView.setVisibility(View.GONE);
		Animation animationbg = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.fade_out );
		popupbgView.startAnimation(animationbg);
		popupbgView.setVisibility(View.GONE);
	}
	
	/**
	 * Hides the side list and its backdrop at once with no animation, as after a navigation pick.
	 */
	private void editorGone(){
		popupView.setVisibility(View.GONE);
		popupbgView.setVisibility(View.GONE);
	}
    
	/**
	 * Each resume returns to the list side with the map hidden, reloads records from the database
	 * and applies any pending jump from the intent.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		isFirstImage = true;
		detail_ListView.setVisibility(View.VISIBLE);
		mapframlayout.setVisibility(View.GONE);
	 	refreshFromDb();
		jumpRecord();

	}

	/**
	 * Loads this travel's records ordered by row then pos, gives them to the detail adapter, and
	 * gives the filtered set to the navigation adapter. On first open with a cached travel it runs
	 * in onCreate and again in onResume.
	 */
	private void refreshFromDb() {
		ArrayList<RecordEntity> recordList = recordDAO.query(null, "travelId = ? order by row asc, pos asc", new String[]{travelId}, null);
		detailAdapter.setDataSource(recordList);
		detailAdapter.notifyDataSetChanged();
	    initNavigationData(recordList);
		navigationAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Applies the intent's one-shot targets. recordId is cleared only when found, so if the
	 * records are not loaded yet, the jump is retried after initData or on the next resume. For
	 * example, with records A, B, C and the recordId of B, the flipper shows child 1 and row 1 is
	 * selected. commentId opens the comment screen once and is then cleared.
	 */
	private void jumpRecord() {
        ArrayList<RecordEntity> recordList = detailAdapter.getDataSource();
        if(recordId!=null){
        int pos = -1;
        for (int i = 0; i < recordList.size(); i++) {
			if(recordId.equals(recordList.get(i).getId())){
				pos = i;
				break;
			}
		}
        if(-1!=pos)
			{
        	detail_root_ViewFlipper.setDisplayedChild(1);
        	detail_ListView.setSelection(pos);
			recordId = null;
			}
        }
        if(commentId!=null){
        	Intent intent = new Intent(TravelDetailSimpleActivity.this, TravelCommentActivity.class);
    		intent.putExtra("travelId", travelId);
    		intent.putExtra("commentId", commentId);
    		startActivity(intent);
    		commentId = null;
		}
	}
	
	/**
	 * Asks for confirmation before sharing a travel whose status is not yet 2. OK sets status 2,
	 * and also state 2 unless state is 1, then saves the travel, so shareListener opens the share
	 * dialog on the next tap. Cancel only closes the dialog.
	 */
	protected void dialog() {
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);	   
		 builder.setMessage(R.string.share_toast_content);	   
		 builder.setTitle(R.string.share_toast_title);	   
		 builder.setPositiveButton(R.string.share_toast_OK,new android.content.DialogInterface.OnClickListener() {
			 @Override	  
		 public void onClick(DialogInterface dialog, int which) {
		 
				 entity.setStatus("2");
				 if (entity.getState()!=1) {
					 entity.setState(2); 
				}
				 travelDAO.update(entity, "id = ?", new String[]{entity.getId()});
			 
			 dialog.dismiss(); 
		 
		 	}	 
			}); 
		 builder.setNegativeButton(R.string.share_toast_cancel, new android.content.DialogInterface.OnClickListener() {
			 @Override
			 public void onClick(DialogInterface dialog, int which) {
			 
				 dialog.dismiss();
			 
			 }	 
		 }); 
		 builder.create().show(); 
	} 
	
	private View.OnClickListener shareListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A travel not yet at status 2 must first be confirmed through dialog().
			if (entity!=null && !entity.getStatus().equals("2")) {
				dialog();
			}else if (entity!=null)
				{
				// The share dialog is made once and reused, so it keeps the cover, id, user name
				// and title the travel had on the first share.
				if (shareDialog == null) {
					shareDialog = new ShareDialog(TravelDetailSimpleActivity.this,getWindow(),mHandler);
					shareDialog.setImageUrl(entity.getCover());
					shareDialog.setTravelId(entity.getId());
					shareDialog.setUserName(entity.getUserName());
					shareDialog.setTravelTitle(entity.getTitle());
				}
				shareDialog.show();
			}
		}
	};
	
	/**
	 * Shows the header bar at the top, offset down by statusbarHeight, and pads the list top by 50
	 * px; every dismissal in this class sets that padding back to 0.
	 */
	private void showPopupWindow() {
        popupwindow.showAtLocation(detail_ListView, Gravity.TOP| Gravity.CENTER_HORIZONTAL,
        		0,statusbarHeight);  
        detail_ListView.setPadding(0, 50, 0, 0);
	}

	/**
	 * Wires the cover page and the list: the back buttons, share, comment and like actions, the
	 * cover image and texts, the stats line, and the list's item and touch listeners. It needs
	 * entity, and in browser mode it also loads userEntity, which initmPopupWindowView uses later.
	 */
	private void initView() {
		popupbgView.setOnClickListener(new View.OnClickListener() {;
		@Override
			public void onClick(View v) {  
				if(popupView.getVisibility()==View.VISIBLE){
				popupOut();}
		
			}}); 	    
		findViewById(R.id.detail_back_ImageButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	    detail_share_ImageButton.setOnClickListener(shareListener);
	 
	    findViewById(R.id.botLeftBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	    commentLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// State 1 blocks commenting with the unsync tip; after that check, a login is
				// required.
				if (entity.getState()==1) {
					ToastUtil.show(getApplicationContext(), R.string.unsync_comment_tip);
				}else if (!preferenceDAO.isLogined()) {
					showDialog(LOGIN_DIALOG);
				}else {
					Intent intent = new Intent(TravelDetailSimpleActivity.this, TravelCommentActivity.class);
					intent.putExtra("reply_type", 1);
					intent.putExtra("travelId", entity.getId());
					startActivity(intent);
				}
			}
		});
	    zanLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (entity.getState()==1) {
					ToastUtil.show(getApplicationContext(), R.string.unsync_zan_tip);
				}else if (!preferenceDAO.isLogined()) {
					showDialog(LOGIN_DIALOG);
				}else {
					// The icon flips at once, and the row stays unclickable until the request
					// ends, so taps are ignored meanwhile.
					if (!isZaned) {
						zanCountImageView.setImageResource(R.drawable.dianzan_hou);
					}else {
						zanCountImageView.setImageResource(R.drawable.dianzan_qian_icon);
					}
					isZaned = isZaned?false:true;
					zanLinear.setClickable(false);
					httpManager.submit(new Runnable() {
						@Override
						public void run() {
							try {
								// The server's answer decides the final state: 1 means liked and
								// any other value means not liked, replacing the icon set before
								// the request.
								final int ret = service.invokeZan(preferenceDAO.getSessionId(), travelId, "");
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										if (ret==1) {
											zanCountImageView.setImageResource(R.drawable.dianzan_hou);
											isZaned = true;
										}else {
											zanCountImageView.setImageResource(R.drawable.dianzan_qian_icon);
											isZaned = false;
										}
									}
								});
								
							} catch (Exception e) {
								// A failure only shows a toast; the icon keeps the state set
								// before the request.
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(TravelDetailSimpleActivity.this, R.string.network_bad, Toast.LENGTH_SHORT).show();
									}
								});
							} finally{
								zanLinear.setClickable(true);
							}
						}
					});
				}
			}
		});
	    shareLinear.setOnClickListener(shareListener);
	 
	    WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		int windowWidth = wm.getDefaultDisplay().getWidth();
	    // Cover height is 14/15 of the screen width, so a 1080 px wide screen gives 1008 px; the
	    // local windowWidth here shadows the field.
	    detail_cover_ImageView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, windowWidth*14/15));
		detail_cover_ImageView.setImageResource(R.drawable.home_list_image_bg);//设置大图
		
		// The placeholder stays until the cover at the URL rewritten by converImageUrl has loaded.
		String imageUrl = entity.getCover();
		int imageWidth = 400;
		int imageHeight = 400;
		imageUrl = ImageUtils.converImageUrl(imageWidth, imageHeight,"f", imageUrl);
		detail_cover_ImageView.setImageUrl(imageUrl, mHandler);
		detail_title_TextView.setText(entity.getTitle());
		detail_usericon_ImageLoadView.setImageUrl(entity.getUserFace(), mHandler);
		detail_usericon_ImageLoadView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the header popup's avatar, this one also finishes this screen.
				Intent intent = new Intent(TravelDetailSimpleActivity.this, UserHomeActivity.class);
				intent.putExtra("userId", entity.getUserId());
				startActivity(intent);
				finish();
			}
		});
		String userName = null;
		// Browser mode names the logged-in user when that record exists, otherwise the travel's
		// author; a missing name becomes empty text.
		if (isBrowser) {
			userEntity = userDAO.getOne(null, "id = ?", new String[]{preferenceDAO.getLoginUserId()});
			if (userEntity!=null) {
				userName = userEntity.getName();
			}
		}else {
			userName = entity.getUserName();
		}
		StringBuffer buffer1 = new StringBuffer();
		if (userName==null) {
			userName = "";
		}
		// cTime is in seconds and is multiplied by 1000 for the date conversion; the line ends
		// with the day and photo counts in brackets.
		String authorTimeCountText = buffer1.append(userName).append("  ")
					.append(StringUtils.convertSecondsToYYMMDDString(Long.valueOf(entity.getcTime())*1000)).append("  ")
					.append("[").append(entity.getDayCount()).append("天").append(entity.getPhotoCount()).append("图]").toString();
		detail_author_time_count_TextView.setText(authorTimeCountText);
		
		int green = getResources().getColor(R.color.main_green);
		// Only the numbers are coloured: the first label is two characters, and each later label
		// is two spaces plus two characters. With counts 12, 5 and 3, the spans cover 2 to 4, then
		// 4+4=8 to 9, then 9+4=13 to 14.
		SpannableStringBuilder builder = new SpannableStringBuilder().append("浏览").append(""+entity.getReadCount());
		int end = builder.length();
		builder.setSpan(new ForegroundColorSpan(green), 2, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		int start = end+4;
		builder.append("  称赞").append(""+entity.getRecommendCount());
		builder.setSpan(new ForegroundColorSpan(green), start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		start = builder.length()+4;
		builder.append("  评论").append(""+entity.getCommentCount());
		builder.setSpan(new ForegroundColorSpan(green), start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	detail_browser_comment_zan_TextView.setText(builder);
    	
		// Tapping the cover or the show button opens the list when it holds more than one record.
		detail_cover_ImageView.setOnClickListener(showDetaiListener);
		detail_show_ImageButton.setOnClickListener(showDetaiListener);

		detail_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				Intent intent = new Intent(TravelDetailSimpleActivity.this, BrowserActivity.class);
				intent.putExtra("travelId", entity.getId());
				intent.putExtra("index", pos);
				startActivity(intent);
			}
		});
		
		// Shows the header bar while the finger moves down from its touch-down point, and hides it
		// and removes the list padding while the finger moves up. Returning false leaves the event
		// to the list, so scrolling still works.
		detail_ListView.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View arg0, MotionEvent arg1) {
	        	int currentAction = arg1.getAction();
			        switch (currentAction) {
			        case MotionEvent.ACTION_DOWN:
			        	scrollLast = arg1.getY();
			            break;
			        case MotionEvent.ACTION_MOVE:
			        	scrollNow = arg1.getY();
			        	if(scrollNow > scrollLast){
		            		if(popupwindow!=null&&!popupwindow.isShowing()){
		            			showPopupWindow();
							}
		            	}else if(scrollNow < scrollLast){
		            		if(popupwindow!=null&&popupwindow.isShowing()){
		            			popupwindow.dismiss();
		            			detail_ListView.setPadding(0,0,0,0);
							}
		            	}
			            break;
			        default:
			            break;
			        }      

	        return false;
	    	}
		});
	}
	
	/**
	 * Fetches the records on httpManager's worker and, if any come back, saves and shows them on
	 * the UI thread. Travels with state 1, ids starting with local_, and browser mode skip the
	 * network and keep what the database holds. The loading dialog appears only when at most one
	 * record is shown already, and an empty result changes nothing.
	 */
	private void initData() {
		if(entity.getState()==1 || entity.getId().startsWith("local_") || isBrowser){
			return;
		}
		
		if (detailAdapter.getCount()<=1) {
			// Errors from showing or dismissing the loading dialog are ignored.
			try {
				loadingDialog.show();
			} catch (Exception e) {
			}
		}
		httpManager.submit(new Runnable() {
			@Override
			public void run() {
				ArrayList<RecordEntity> recordList = new ArrayList<RecordEntity>();
	    		try {
					recordList = service.invokeRecords(preferenceDAO.getSessionId(), entity.getId(), "1");
					if(recordList.size()>0){
						final ArrayList<RecordEntity> records = recordList;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// The saved records and the adapters' lists change on the UI thread
								// only, where onCreate and onResume read them. The list is saved to
								// the database before initMap runs, because initMap reads its
								// records from recordDAO, not from the adapter.
								recordDAO.insert(records);
								detailAdapter.setDataSource(records);
								initNavigationData(records);
								detailAdapter.notifyDataSetChanged();    
			            		navigationAdapter.notifyDataSetChanged();
			            		initMap();
			            		jumpRecord();
							}
						});
					}
					} catch (ServiceException e) {
						// Only a service error is reported to the user; any other exception is
						// printed and dropped.
						e.printStackTrace();
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(TravelDetailSimpleActivity.this, R.string.network_bad, Toast.LENGTH_SHORT).show();
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}finally{
						try {
							loadingDialog.dismiss();
						} catch (Exception e) {
						}
					}
				}
	    	});
	}

	/**
	 * Flips from the cover to the record list with slide-up animations when the list holds more
	 * than one record, and shows the header bar if it is hidden. statusbarHeight is measured here,
	 * before showPopupWindow uses it.
	 */
	private View.OnClickListener showDetaiListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (detailAdapter.getCount()>1) {
				detail_root_ViewFlipper.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.up_in));
			    detail_root_ViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.up_out));
			    detail_root_ViewFlipper.showNext();
				if(popupwindow!=null&&!popupwindow.isShowing()){
				  statusbarHeight = getStatusBarHeight(TravelDetailSimpleActivity.this);
				  showPopupWindow();
				}
			}
		}
	};
	
	/**
	 * Refills RecordnavigationList in place with the records whose recordType is 1 or 2, while
	 * navigationList keeps the full list. For example, records of types 1, 3, 2 give a navigation
	 * list of the first and third records. Callers pass the same list the detail adapter shows.
	 */
	private void initNavigationData(ArrayList<RecordEntity> recordList) {
		
		if(RecordnavigationList!=null)
		{
		RecordnavigationList.clear();
		}
		navigationList = recordList;
		for (int i = 0; i < recordList.size(); i++) {
		RecordEntity recordEntity = recordList.get(i);
		int recordType = recordEntity.getRecordType();
		if (recordType == 1||recordType == 2) {
			RecordnavigationList.add(recordEntity);
		}
		}
		navigationAdapter.setDataSource(RecordnavigationList);
	}
	
	/**
	 * A pick in the navigation list is matched by record id from the filtered list to its row in
	 * the full list. The detail list then moves there in n steps posted 20 ms apart, and the side
	 * list is hidden at once.
	 */
	private void initNavigationview() {
	
		navigationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
			
				RecordEntity entity = RecordnavigationList.get(arg2);
				String recordIDString = entity.getId();
				if(recordIDString!=null)
				{
				int pos = -1;
				for (int i = 0; i < navigationList.size(); i++) {
					
					if(navigationList.get(i).getId().equals(recordIDString)){
						pos = i;
						scrollPosition = pos;
						break;
					}
				}
				if(-1!=pos)
				{
					first = detail_ListView.getFirstVisiblePosition();
					// Firsttep is the absolute row distance divided by n. With first 0, target 23
					// and n 5 it is 4, so the first four posts select row 4 and the last selects
					// row 23.
					final int Firsttep = Math.abs(first - scrollPosition)/n;
				    // The worker only paces the steps with sleep; each selection is posted to the
				    // UI thread.
				    new Thread(new Runnable() {
							@Override
							public void run() {
								for(int i = 0;i<n;i++)	
								{
									if(i!=n-1)
									{
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											detail_ListView.setSelection(first+Firsttep);
										}
									});
									}else
									{
										mHandler.post(new Runnable() {
											@Override
											public void run() {
												detail_ListView.setSelection(scrollPosition);
											}
									});
								   }
									try {
										Thread.sleep(20);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}).start();
				    editorGone();
				}
			}}
		});
	}
	
	/**
	 * Runs when the travel is not cached: fetches it and saves it, then runs initView, initData,
	 * initNavigationview and initmPopupWindowView on the UI thread, and initMap follows from
	 * initData's callback when records arrive. A service error shows the travel_bad message and
	 * any other error the network message; both then finish the activity.
	 */
	private void initTravel() {
		loadingDialog.show();
		httpManager.submit(new Runnable() {
			@Override
			public void run() {
				try {
					entity = service.invokeTravel(travelId);
					travelDAO.insert(entity);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
								initView();
								initData();
								initNavigationview();
								initmPopupWindowView();
						}
					});
				} catch (ServiceException e) {
					System.out.print(e.getMessage());
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(TravelDetailSimpleActivity.this, R.string.travel_bad, Toast.LENGTH_SHORT).show();
							finish();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(TravelDetailSimpleActivity.this, R.string.network_bad, Toast.LENGTH_SHORT).show();
							finish();
						}
					});
				}finally{
					loadingDialog.dismiss();
				}
			}
		});
	}
	
	/**
	 * Public entry to the base class's login dialog.
	 */
	public void showLoginDialog() {
		showDialog(LOGIN_DIALOG);
	}
	
	/**
	 * Raw track text read by getTrackText.
	 */
	private String res = "";
	/**
	 * Track points split on spaces; initMap splits each on commas and compares field 3 with record
	 * times in seconds. While this is null, initMap puts no markers into markerOptions.
	 */
	String[] poinStrings;
	
	/**
	 * Reads the travel's track text when its path starts with /Public. A file already downloaded
	 * is read in one read sized by available(), decoded as UTF-8 and split into poinStrings;
	 * otherwise a worker downloads from the full URL and then reads and splits the same way.
	 * Exceptions on the calling thread, including one from a null track, are swallowed and leave
	 * poinStrings as it was.
	 */
	private void getTrackText()
	{
		try {
			final String traString = entity.getTrack();
			if (traString.startsWith("/Public")) 
			{
				final FileDownLoader downloader = new FileDownLoader();
				if (FileDownLoader.checkIsDownLoaded(traString)) 
				{
					String localpath = downloader.converPartUrl2LocalPath(traString);
					FileInputStream fin = new FileInputStream(localpath);
					int length = fin.available();
					byte[] buffer = new byte[length];
					fin.read(buffer);
					res = EncodingUtils.getString(buffer,"UTF-8"); 
					poinStrings = res.split(" ");
					pointArrayList.add(res.split(" ").toString());
					fin.close();
				} 
				else 
				{
					final String trackUrl = downloader.converPartUrl2AllUrl(traString, 2);
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								downloader.downLoadFileOnBackgruand(trackUrl, 2);
								FileInputStream Fin = new FileInputStream(trackUrl);
								int length = Fin.available();
								byte[] buffer = new byte[length]; 
								Fin.read(buffer);
								res = EncodingUtils.getString(buffer, "UTF-8"); 
								poinStrings = res.split(" ");
								pointArrayList.add(res.split(" ").toString());
								Fin.close();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
				// A background download of the path is requested in both branches.
				downloader.downLoadFileOnBackgruand(traString, 2);
				}
			 }catch (Exception e) {
			}
		}

		    /**
		     * Starts a 500 ms accelerating 3D flip around the list's centre that keeps its end
		     * state, with DisplayNextView receiving the current isFirstImage and both views. The
		     * list animates when isFirstImage is true, otherwise the map frame does.
		     */
		    private void applyRotation(float start, float end) {
				// 计算中心点(这里是使用view的中心作为旋转的中心点)
				final float centerX = detail_ListView.getWidth() / 2.0f;
				final float centerY = detail_ListView.getHeight() / 2.0f;

				final Flip3dAnimation rotation = new Flip3dAnimation(start, end, centerX, centerY);
				rotation.setDuration(500);
				rotation.setFillAfter(true);
				rotation.setInterpolator(new AccelerateInterpolator());
				rotation.setAnimationListener(new DisplayNextView(isFirstImage,detail_ListView, mapframlayout));

				if (isFirstImage) {
					detail_ListView.startAnimation(rotation);
				} else {
					mapframlayout.startAnimation(rotation);
				}
			}
		    
			/**
			 * Builds the playback lists from the saved records; once markers exist, later calls
			 * return at once instead of adding duplicates. Place records, and photo records of a
			 * place other than the last one, become markers when both coordinates are at least
			 * 0.01 from zero; a coordinate Double.parseDouble rejects throws out of here. Each
			 * such marker adds one entry to markerArrayList, photoArrayList and positionArrayList,
			 * so the three line up by marker index.
			 */
			private void initMap() {
				if(markerOptions.size()>0||markerArrayList.size()>0){
					return;
				}
				RecordList = recordDAO.query(null, "travelId = ? order by row asc, pos asc", new String[]{travelId},null);
				placephotoArrayList.clear();
				 int t=0;
				for(int i=0; i < RecordList.size(); i++) {
					if (RecordList.get(i).getType().equals("place")) {
						double lat = Double.parseDouble(RecordList.get(i).getLat());
						double lng = Double.parseDouble(RecordList.get(i).getLng());
						// Coordinates within 0.01 of zero count as no location; a latitude of
						// 0.005, for example, skips the record.
						if(Math.abs(lat)<0.01||Math.abs(lng)<0.01){
							continue;
						}
						placeName = RecordList.get(i).getPlaceName();
		                MarkerOptions mark = new MarkerOptions();
				        LatLng point = new LatLng(lat, lng);
				        mark.position(point);
				        mark.icon(BitmapDescriptorFactory.fromResource(R.drawable.ditu));
				        markerArrayList.add(mark);
				        photoArrayList.add(noPic);
				        positionArrayList.add(i);
				        ifHasPic = true;
				        String dayString = RecordList.get(i).getDay();
				        long timeyy = StringUtils.convertYYMMDDtoSeconds(dayString);
				        long timehh = 86400L;
				        // time is the record's day in seconds plus 86400, one day later, and is
				        // compared with field 3 of the track points.
				        long time = timeyy + timehh;
				        // The scan starts at t, the segment last matched, so records in day order
				        // move forward along the track. A time before the first point inserts at
				        // 0, and a time in [point j, point j+1) inserts at j+1. With point times
				        // 100, 200 and 300 and a time of 250, j=1 matches and the mark goes in at
				        // 2.
				        if(poinStrings!=null)
				        {
					        for (int j = t; j < poinStrings.length-1; j++) {
					        	String[] timepoint = poinStrings[j].split(",");
					        	String[] timepoint2 = poinStrings[j+1].split(",");
					        	if(j == 0 && time < Long.parseLong(timepoint[3]))
					        	{
					        		markerOptions.add(j, mark);
					        		mark.visible(true);
					        		break;
					        	}
					        	if(time>=Long.parseLong(timepoint[3])&&time<Long.parseLong(timepoint2[3]))
					        	{
					        		markerOptions.add(j+1, mark);
					        		t=j;
					        		break;
					        	}      	
							}
				        }  
				        // A photo record right after this place is noted in placephotoArrayList by
				        // its index.
				        if(i+1 < RecordList.size())
				        {
					        if (RecordList.get(i+1).getType().equals("photo")){
				        		placephotoArrayList.add(String.valueOf(i+1));
				        	}  
				        }
					}
					
					else if (RecordList.get(i).getType().equals("photo")){
						String placeNameString = RecordList.get(i).getPlaceName();
						// The first photo of the place just marked replaces that place's noPic
						// entry, so each marker shows at most one photo. ifHasPic then blocks
						// further replacements until the next marker. A photo of another place
						// gets a marker of its own.
						if(TextUtils.equals(placeNameString, placeName) && ifHasPic)
						{
							String picString = RecordList.get(i).getPic();	
							if(photoArrayList.size() > 0)
							{
								photoArrayList.remove(photoArrayList.size()-1);
							}
							photoArrayList.add(picString);
							ifHasPic = false;
						}
						else if(!TextUtils.equals(placeNameString, placeName))
						{
							double lat = Double.parseDouble(RecordList.get(i).getLat());
							double lng = Double.parseDouble(RecordList.get(i).getLng());
							if(Math.abs(lat)<0.01||Math.abs(lng)<0.01){
								continue;
							}
			                MarkerOptions mark = new MarkerOptions();
					        LatLng point = new LatLng(lat, lng);
					        mark.position(point);
					        mark.icon(BitmapDescriptorFactory.fromResource(R.drawable.ditu));
					        markerArrayList.add(mark);
							String picString = RecordList.get(i).getPic();
							photoArrayList.add(picString);
							positionArrayList.add(i);
							ifHasPic = true;
						    String dayString = RecordList.get(i).getDay();
						    long timeyy = StringUtils.convertYYMMDDtoSeconds(dayString);
						    long timehh = 86400L;
						    long time = timeyy + timehh;
						    if(poinStrings!=null)
						    {
						        for (int j = t; j < poinStrings.length-1; j++) {
						        	String[] timepoint = poinStrings[j].split(",");
						        	String[] timepoint2 = poinStrings[j+1].split(",");
						        	if(j == 0 && time < Long.parseLong(timepoint[3]))
						        	{
				        			   markerOptions.add(j, mark);
				        			   mark.visible(true);
				        			   break;
						        	}
						        	if(time>=Long.parseLong(timepoint[3])&&time<Long.parseLong(timepoint2[3]))
						        	{
						        		markerOptions.add(j+1, mark);
						        		t=j;
						        		break;
						        	}
								}
						    }
						}
						
					}
				}
				// The map toggle appears only when at least one marker was built.
				if(markerArrayList.size()>0){
					popup_map_ImageButton.setVisibility(View.VISIBLE);
					popupmapLinear.setVisibility(View.VISIBLE);
				}
			}
			/**
			 * Clears the map, adds every given marker, and joins the markers in list order with a
			 * width-10 polyline. Markers within 50 degrees of the average position on both axes go
			 * into the shared bounds; when any qualify and needBounds is set, the camera animates
			 * to fit those bounds with no padding. With equal latitudes and longitudes 120, 121,
			 * 122 and -60, the average is 75.75, so the -60 marker, 135.75 away, stays out of the
			 * bounds but not out of the line.
			 */
			private void addAllMarkToMap(ArrayList<MarkerOptions> marks,boolean needBounds){
				markerList.clear();
				aMap.clear();
				PolylineOptions line = new PolylineOptions();
				double aveLat = 0;
				double aveLng = 0;
				for(int i=0;i<marks.size();i++){
					Marker marker = aMap.addMarker(marks.get(i));
					line.add(marker.getPosition());
					markerList.add(marker);
					aveLat+=marker.getPosition().latitude;
					aveLng+=marker.getPosition().longitude;
				}
				if(marks.size()>0){
					boolean isBounds = false;
					aveLat/=marks.size();
					aveLng/=marks.size();
					for(int i=0;i<marks.size();i++){
						LatLng latLng = marks.get(i).getPosition();
						if(Math.abs((latLng.latitude-aveLat))<50 && Math.abs((latLng.longitude-aveLng))<50){
							bounds.include(latLng);
							isBounds = true;
						}
					}
					line.color(Color.parseColor("#00caf2")).width(10); 
					aMap.addPolyline(line);
						if(isBounds && needBounds){
						LatLngBounds latlngbounds = bounds.build();  
						aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latlngbounds, 0));
					}
				}
			}
		   /**
		    * Gets the map from the view on the first call only and configures it; aMap is null
		    * before the first flip to the map side.
		    */
		   private void setUpMapIfNeeded() {
		        if (aMap == null) {
		        	aMap = mapView.getMap();
		            setupMap();
		        }
		    }
			    /**
			     * Hides the zoom and compass controls. Once the map has loaded, it calls
			     * refreshMap so the markers and the fitted camera appear in the stopped state.
			     */
			    private void setupMap() {
					aMap.getMaxZoomLevel();
					
					aMap.getUiSettings().setZoomControlsEnabled(false);
					aMap.getUiSettings().setCompassEnabled(false);
					
					aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {

						@Override
						public void onCameraChangeFinish(CameraPosition cameraPosition) {
							aMap.getProjection();
						}
						
						@Override
						public void onCameraChange(CameraPosition cameraPosition) {
						}
					});
					
					aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
						@Override
						public void onMapLoaded() {
							refreshMap();
							}
						});
					}
			    /***
			     * 由起点坐标（lat1，lng1）和距离s，求纬度为lat2的点的经度
			     * */  
			    
			    public static double PointsOfDistance2(double s,double lat1,double lng1,
			    		double lat2,boolean is_bigger){        	
			    	// Returns the same longitude as PointsOfDistance with is_bigger false,
			    	// whatever is_bigger is passed.
			    	double s1 = Math.sin(s/(2*EARTH_RADIUS));
			    	double a = rad(lat1) - rad(lat2);
			    	s1 = (Math.pow(s1, 2) - Math.pow(Math.sin(a/2), 2));
			    	double m = Math.cos(rad(lat1));
			    	double n = Math.cos(rad(lat2));     	
			    	double temp = s1/(m*n);
			    	double b = -(2*Math.asin(Math.sqrt(temp)));
			    	double lat2lng = 180*(rad(lng1) - (b))/Math.PI ;
			    	return  lat2lng; 
				}
			    
			    /**
			     * Solves the haversine relation for the longitude change: sin²(s/2R) minus
			     * sin²(Δlat/2), divided by cos(lat1)cos(lat2), gives sin²(Δlng/2). The result is
			     * lng1 plus Δlng in degrees when is_bigger is false, and lng1 minus Δlng when it
			     * is true. With lat1 = lat2 = 0, lng1 = 0 and s = R·π/180, the result is 1, or -1.
			     * If s is shorter than the latitude change alone, temp is negative and the result
			     * is NaN.
			     */
			    public static double PointsOfDistance(double s,double lat1,double lng1,
						double lat2,boolean is_bigger){
					double s1 = Math.sin(s/(2*EARTH_RADIUS));
					double a = rad(lat1) - rad(lat2);
					s1 = (Math.pow(s1, 2) - Math.pow(Math.sin(a/2), 2));
					double m = Math.cos(rad(lat1));
					double n = Math.cos(rad(lat2));		
					double temp = s1/(m*n);
					double b = -(2*Math.asin(Math.sqrt(temp)));
					if(is_bigger==true){
					b = (2*Math.asin(Math.sqrt(temp)));
					}
					double lat2lng = 180*(rad(lng1) - (b))/Math.PI ;
					return  lat2lng;	
						}
			    
				/**
				 * Great-circle distance by the haversine formula, in the unit of EARTH_RADIUS;
				 * from (0,0) to (0,1) it gives 2·asin(sin(π/360))·R = R·π/180, about 111319.5.
				 */
				public static double DistanceOfTwoPoints(double lat1,
						double lng1, double lat2, double lng2) {
					double radLat1 = rad(lat1);
					double radLat2 = rad(lat2);
					double a = radLat1 - radLat2;
					double b = rad(lng1) - rad(lng2);

					double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2),
							2) + Math.cos(radLat1) * Math.cos(radLat2)
							* Math.pow(Math.sin(b / 2), 2)));
					s = s * EARTH_RADIUS;
					return s;
				}

				/**
				 * Degrees to radians; 180 gives π.
				 */
				private static double rad(double d) {
					return d * Math.PI / 180.0;
				}
				/**
				 * Chooses the direction for PointsOfDistance along a leg. It probes one step with
				 * is_bigger true, which gives a longitude not east of the start. When the
				 * destination lies east (sub_y > 0), that probe is below it, so false is returned
				 * and later steps go east. Otherwise true is returned, as also happens when the
				 * probe is NaN. From (30,120) to (31,121), for example, it returns false.
				 */
				private boolean getPositive(LatLng from_lat,LatLng to_lat,int n,double S){
				    boolean positive = true;
				    double sub_y = to_lat.longitude - from_lat.longitude;
				    double lat = from_lat.latitude;
				    double lng = from_lat.longitude;
				    double sub_x = (to_lat.latitude - from_lat.latitude)/n;
				    double x = from_lat.latitude+sub_x;
				    double y = PointsOfDistance(S, lat,  lng,  x,  positive);
				    if(sub_y>0 && (y-to_lat.longitude)<0){
				    	positive = false;
				    }else{positive = true;}
				    return positive;
			    }
		   
		/**
		 * Animates the leg from markerOptions[indexposition] to the next entry after fitting the
		 * camera to both ends with 20 px padding; a worker posts red segments to the UI thread
		 * while isPlaying holds. It needs indexposition + 1 to be a valid index and aMap to be
		 * set.
		 */
		private void DrawLinePosition() {
	
				MarkerOptions from = markerOptions.get(indexposition);
				MarkerOptions to = markerOptions.get(indexposition + 1);
				LatLngBounds.Builder bounds = new LatLngBounds.Builder();
				bounds.include(from.getPosition());
				bounds.include(to.getPosition());
				LatLngBounds latlngbounds = bounds.build();
				aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latlngbounds, 20));	
				new Thread(new Runnable() {
				@Override
				public void run() {
					if(isPlaying)
					{
						    int n=15;
						    LatLng from_lat = markerOptions.get(indexposition).getPosition();
						    LatLng to_lat = markerOptions.get(indexposition+1).getPosition();
			                double s = DistanceOfTwoPoints(to_lat.latitude, to_lat.longitude,from_lat.latitude,from_lat.longitude);
							double S = s/n;
							double sub_x = (to_lat.latitude - from_lat.latitude)/n;
							boolean positive = getPositive(from_lat,to_lat,n,S);
		                	latlan_from = from_lat;
		                	// When the leg's two ends are the current and next entries of
		                	// markerArrayList, with markWhere at least 1, the leg is drawn in 15
		                	// interpolated steps of 300 ms, about 4.5 s, and the place info shows
		                	// afterwards.
		                	if(markWhere>=1 && markerOptions.get(indexposition).getPosition().equals(markerArrayList.get(markWhere).getPosition())&& markerOptions.get(indexposition+1).getPosition().equals( markerArrayList.get(markWhere+1).getPosition()))                                
			                { 
			                	 for(int i=1;i<=n && isPlaying;i++){
									double lat1 = latlan_from.latitude;
									double lng1 = latlan_from.longitude;
									// Each step moves the latitude by a fifteenth of the leg and
									// solves the longitude for a step length of S from the current
									// end point.
									double x = latlan_from.latitude+sub_x;
									double y = PointsOfDistance(S, lat1,  lng1,  x,  positive);
									
									final LatLng temp_lat = new LatLng(x,y);
									mHandler.post(new Runnable() {
			
										@Override
										public void run() {
											if(aMap != null&&latlan_from != null && isPlaying)
											{
											aMap.addPolyline((new PolylineOptions())
											        .add(latlan_from, temp_lat))
											        .setColor(Color.RED);
											latlan_from = temp_lat;   
										    }
										}
									}); 
							          L.i("map", String.valueOf(i)+temp_lat.toString());
					                  try {
										Thread.sleep(300);
									} catch (Exception e) {
										e.printStackTrace();
									}
							}
				        			if(isPlaying)
				        			{
				        							isDraw = true;
							                        showPic();
							                        hidePicDelay();
				        			}

			                 }else{
			                	 // Otherwise the track points after indexposition are walked one
			                	 // by one up to the one before the last. With markWhere at least
			                	 // 1, reaching the position of markerArrayList[markWhere + 1]
			                	 // shows that place's info; other points are joined by red
			                	 // segments.
			                	 latlan_from = markerOptions.get(indexposition).getPosition();
			                	 for (int z = indexposition+1; z < markerOptions.size()-1; z++) {
			                	 final LatLng temp_lat = markerOptions.get(z).getPosition();
			                     if(markWhere>=1 && markerOptions.get(z).getPosition().equals(markerArrayList.get(markWhere+1).getPosition())){
			                    	 if(isPlaying)
				        			 {
											
										if(isPlaying)
										{

											isDraw = true;
				                    	 	showPic();
					                        hidePicDelay();
										}
				        			}
								 }else{
					                		 // Jumps of more than 10 degrees in either coordinate
					                		 // are split into 15 steps of 300 ms; shorter ones are
					                		 // drawn as one segment, with a 200 ms pause at every
					                		 // 20th index (z = 20, 40, and so on).
					                		 if(Math.abs(temp_lat.latitude - latlan_from.latitude)>10||Math.abs(temp_lat.longitude - latlan_from.longitude)>10)
						                     {
					                    	 double sub_x1 = (temp_lat.latitude - latlan_from.latitude)/n;
					                		 for(int i=1;i<=n && isPlaying;i++){
					 										double lat1 = latlan_from.latitude;
					 										double lng1 = latlan_from.longitude;
					 										double x = latlan_from.latitude+sub_x1;
					 										double y = PointsOfDistance(S, lat1,  lng1,  x,  positive);
					 										
					 										final LatLng temp_lat1 = new LatLng(x,y);
					 										mHandler.post(new Runnable() {
					 				
					 											@Override
					 											public void run() {
					 												if(aMap != null&&latlan_from != null && isPlaying)
					 												{
					 												aMap.addPolyline((new PolylineOptions())
					 												        .add(latlan_from, temp_lat1))
					 												        .setColor(Color.RED);
					 												latlan_from = temp_lat1;   
					 											    }
					 											}
					 										}); 
					 								          L.i("map", String.valueOf(i)+temp_lat.toString());
					 						                  try {
					 											Thread.sleep(300);
					 										} catch (Exception e) {
					 											e.printStackTrace();
					 										}
					 								}
						                     }else{
							                    	  mHandler.post(new Runnable() {
														@Override
														public void run() {
															if(aMap != null &&latlan_from != null && isPlaying)
															{
															aMap.addPolyline((new PolylineOptions())
															        .add(latlan_from, temp_lat))
															        .setColor(Color.RED);
															latlan_from = temp_lat;   
															}
														}
													  }); 
												    if(z%20 == 0){
								                      try {
														Thread.sleep(200);
													  } catch (Exception e) {
														e.printStackTrace();
													  }
											    }
						                 }				
								     }
							}
			             }}}
				}).start();
		}
		
		/**
		 * Draws the leg between markerArrayList[markWhere] and the next marker; it is called in
		 * the branches where markerOptions is empty. The camera first fits both ends with 20 px
		 * padding. A worker then posts 10 width-10 red segments 300 ms apart, about 3 s, and if
		 * playback is still on, it increments markWhere, shows the new place's info and schedules
		 * hidePicDelay, which starts the next leg.
		 */
		private void drawLine()
		{
			MarkerOptions from = markerArrayList.get(markWhere);
			MarkerOptions to = markerArrayList.get(markWhere + 1);
			LatLngBounds.Builder bounds = new LatLngBounds.Builder();
			bounds.include(from.getPosition());
			bounds.include(to.getPosition());
			
			LatLngBounds latlngbounds = bounds.build();
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latlngbounds, 20));	
			new Thread(new Runnable() {
				@Override
				public void run() {
					if(isPlaying)
					{
					int n=10;
					LatLng from_lat = markerArrayList.get(markWhere).getPosition();
					LatLng to_lat = markerArrayList.get(markWhere + 1).getPosition();
					latlan_from = from_lat;
					double s = DistanceOfTwoPoints(to_lat.latitude, to_lat.longitude,from_lat.latitude,from_lat.longitude);
					double S = s/n;
					double sub_x = (to_lat.latitude - from_lat.latitude)/n;
					boolean positive = getPositive(from_lat,to_lat,n,S);
					latlan_from = from_lat;
					for(int i=1;i<=n&& isPlaying;i++){
						double lat1 = latlan_from.latitude;
						double lng1 = latlan_from.longitude;
						double x = latlan_from.latitude+sub_x;
						double y = PointsOfDistance(S, lat1,  lng1,  x,  positive);
						
						final LatLng temp_lat = new LatLng(x,y);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if(aMap != null&&latlan_from != null && isPlaying){
							aMap.addPolyline((new PolylineOptions())
							        .add(latlan_from, temp_lat)
							        .color(Color.RED).width(10));
							latlan_from = temp_lat;   
						    }
							}
						}); 
						L.i("drawLine", String.valueOf(i)+temp_lat.toString());
						  try {
							Thread.sleep(300);
						} catch (Exception e) {
							e.printStackTrace();
						}
				   }
					
					if(isPlaying){
						L.i("drawLine", "markwhere++:"+markWhere);
						markWhere++;
                    isDraw = true;
                    showPic();
                    hidePicDelay();
					}
					
					
								
					}
				}
			}).start();
		}
		   /**
		    * Replays the track from markerOptions[indexposition] to its last entry with no place
		    * stops; it is called only from branches where markerArrayList is empty. Small steps
		    * are posted directly, with a 200 ms pause at every 20th index. Steps over 10 degrees
		    * in either coordinate get 15 interpolated segments of 300 ms each.
		    */
		   private void DrawLineTrack(){
			   
			   	MarkerOptions from = markerOptions.get(indexposition);
				MarkerOptions to = markerOptions.get(indexposition + 1);
				LatLngBounds.Builder bounds = new LatLngBounds.Builder();
				bounds.include(from.getPosition());
				bounds.include(to.getPosition());
				LatLngBounds latlngbounds = bounds.build();
		        latlan_from = from.getPosition();
				new Thread(new Runnable() {
				@Override
				public void run() {
				for (int j = indexposition+1; j < markerOptions.size(); j++) {
					final LatLng temp_lat = markerOptions.get(j).getPosition();
					if(!(Math.abs(temp_lat.latitude - latlan_from.latitude)>10)&&!(Math.abs(temp_lat.longitude - latlan_from.longitude)>10))
					{
						 mHandler.post(new Runnable() {
							@Override
							public void run() {
								if(aMap != null &&latlan_from != null && isPlaying)
								{
								aMap.addPolyline((new PolylineOptions())
								        .add(latlan_from, temp_lat))
								        .setColor(Color.RED);
								latlan_from = temp_lat;   
								}
							}
						  }); 
					      if(j%20 == 0){
	                      try {
							Thread.sleep(200);
						  } catch (Exception e) {
							e.printStackTrace();
						  }
				     }
					}else{
						
						    int n=15;
						    LatLng from_lat = latlan_from;
						    LatLng to_lat = temp_lat;
			                double s = DistanceOfTwoPoints(to_lat.latitude, to_lat.longitude,from_lat.latitude,from_lat.longitude);
							double S = s/n;
							double sub_x1 = (temp_lat.latitude - latlan_from.latitude)/n;
							boolean positive = getPositive(from_lat,to_lat,n,S);
							for(int i=1;i<=n&& isPlaying;i++){
								double lat1 = latlan_from.latitude;
								double lng1 = latlan_from.longitude;
								double x = latlan_from.latitude+sub_x1;
								double y = PointsOfDistance(S, lat1,  lng1,  x,  positive);
								
								final LatLng temp_lat1 = new LatLng(x,y);
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										if(aMap != null&&latlan_from != null && isPlaying)
										{
										aMap.addPolyline((new PolylineOptions())
										        .add(latlan_from, temp_lat1))
										        .setColor(Color.RED);
										latlan_from = temp_lat1;   
									    }
									}
								}); 
						          L.i("map", String.valueOf(i)+temp_lat.toString());
				                  try {
									Thread.sleep(300);
								} catch (Exception e) {
									e.printStackTrace();
								}
						   }
						    
					     
				    }
			    }}
				}).start();		
		   }
		   
		   /**
		    * Fills the info panel on the UI thread for marker markWhere, which is read when the
		    * runnable runs. It shows the marker's photo unless the entry is noPic, which leaves
		    * the image view as it was. It then shows the place name, text and day from the source
		    * record, each hidden when null, and the star rating when above 0. Any exception, such
		    * as an index out of range, is swallowed before the panel is made visible.
		    */
		   private void showPic() {
			   mHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
						if(!photoArrayList.get(markWhere).equals(noPic))
						{
							String photoUrl = photoArrayList.get(markWhere);
					        photoUrl = ImageUtils.converImageUrl(720, 2000, "f", photoUrl);
					        iv_lineIMG.setImageUrl(photoUrl,mHandler);
					        iv_lineIMG.setVisibility(View.VISIBLE);
						}
						 int recordindex = positionArrayList.get(markWhere);
						 String placeNameString = RecordList.get(recordindex).getPlaceName();
						 String contenString = RecordList.get(recordindex).getInfo();
						 String timString = RecordList.get(recordindex).getDay();
						 int placeEvaluate = Integer.valueOf(RecordList.get(recordindex).getEvaluate());
						 if (placeNameString!=null) {
							 tv_placename.setText(placeNameString);
							 tv_placename.setVisibility(View.VISIBLE);
						}else {
							tv_placename.setVisibility(View.GONE);
						}
						 if (contenString!=null) {
							 tv_info.setText(contenString);
							 tv_info.setVisibility(View.VISIBLE);
						}else {
							tv_info.setVisibility(View.GONE);
						}
						 if (timString!=null) {
							 tv_time.setText(timString);
							 tv_time.setVisibility(View.VISIBLE);
						}else {
							tv_time.setVisibility(View.GONE);
						}
						 if (placeEvaluate > 0) {
							 tv_placeStarView.setVisibility(View.VISIBLE);
							 tv_placeStarView.setevaluate(placeEvaluate);
							}else {
								tv_placeStarView.setVisibility(View.GONE);
							}
						ll_showinfo.setVisibility(View.VISIBLE);
						isShowPic = true;
						}catch (Exception e) {
						}
					
					}
				});
		}
		   /**
		    * After 2 s on a worker, and only while playback is on and not paused, hides the panel
		    * on the UI thread and raises indexposition by one while it is below markerOptions'
		    * last index. Before the last marker, it starts the next leg with DrawLinePosition, or
		    * with drawLine when markerOptions is empty. At the last marker, it runs
		    * DrawLinePosition or DrawLineTrack, or resets through refreshMap when markerOptions is
		    * empty.
		    */
		   private void hidePicDelay(){
			   new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(2000);
						if(isPlaying)
						{
							if(isDraw){
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										ll_showinfo.setVisibility(View.GONE);
										if(indexposition<markerOptions.size()-1)
										{
											indexposition ++;
										}
										if(markWhere<markerArrayList.size()-1)
										{
											if(isPlaying && isDraw)
											{
												if(!markerOptions.isEmpty()&&markerOptions.size()!=0){
													if(!markerArrayList.isEmpty()&&markerArrayList.size()!=0){
														DrawLinePosition();
													}
												}else{
													drawLine();
												}
												isDraw = true;
											}
											isShowPic = false;
										}else {
											if(isPlaying)
											{
												if(!markerOptions.isEmpty()&&markerOptions.size()!=0){
													if(!markerArrayList.isEmpty()&&markerArrayList.size()!=0){
														DrawLinePosition();
													}else{
														DrawLineTrack();
													}
												}else{
													refreshMap();
												}
											}
										}
									}
								});
							}
						}
					}catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
		   }
		
		    private void hidePic()
			{
		    	ll_showinfo.setVisibility(View.GONE);
			}
			/**
			 * Resets playback to the stopped start state: the panel is hidden, the map is cleared
			 * and redrawn with all markers in record order and the camera fitted, markWhere
			 * becomes 0, and the play icon returns. isfirst makes the next play start from the
			 * first marker.
			 */
			private void refreshMap()
			{
				hidePic();
				aMap.clear();
				isPlaying = false;
				isfirst = true;
				markWhere = 0;
				addAllMarkToMap(markerArrayList,true);
				cb_play.setImageResource(R.drawable.map_play);
			}
		
		    	
				/**
				 * Handles the previous, play/pause and next controls by view id. Previous and next
				 * move one marker through goToPoint, which resets the map when leaving the range;
				 * previous at marker 0, for example, calls goToPoint(-1).
				 */
				public void btnOnclick(View v) {
					switch (v.getId()) {
						case R.id.map_pre:
							goToPoint(markWhere-1);
							break;
						case R.id.map_pause:
							// Starting play. The first time, when markers exist, indexposition is
							// set to -1 and the first place's info shows; hidePicDelay then moves
							// indexposition to 0 when markerOptions has entries and starts the
							// first leg. Without markers, the track is replayed from its start.
							if(!isPlaying){
								hidePic();
								cb_play.setImageResource(R.drawable.map_pause);
								if(isfirst ){
									isDraw = true;
									markWhere = 0;
									if(!markerArrayList.isEmpty()&&markerArrayList.size()!=0){
										indexposition = -1;
									 	showPic();
						                hidePicDelay();
									}else{
										indexposition = 0;
										DrawLineTrack();
									}
									isfirst = false;
								}else{
								    if(isShowPic)
								    {
								    	hidePic();
								    }
								  // Resuming picks up the current leg: an indexposition of -1 is
								  // raised to 0, and any error while starting the leg is ignored.
								  try {
									    if(indexposition<0){
									    	indexposition++;
									    }
							    		if(!markerOptions.isEmpty()&&markerOptions.size()!=0){
							    			if(!markerArrayList.isEmpty()&&markerArrayList.size()!=0){
												DrawLinePosition();
												}else{
													DrawLineTrack();
												}
										}else{
											drawLine();
										}
							    		} catch (Exception e) {}
								}
								// isPlaying is set after the leg has been started; the leg's
								// worker and hidePicDelay read it when they run.
								isPlaying = true;
							}else{
								// Pausing stops drawing through goToPoint and clears isDraw so a
								// pending hidePicDelay does not start the next leg.
								hidePic();
								isDraw = false;
		                        goToPoint(markWhere);
							}
							break;
						case R.id.map_next:
							goToPoint(markWhere+1);
							break;
						default:
							break;
					}
				}
				/**
				 * Stops playback and shows marker where as a still frame. Markers are redrawn
				 * without moving the camera, using markerOptions when it has entries, the red
				 * route is drawn up to where, and then its info shows. Nothing happens without
				 * records, and a where outside the marker range resets through refreshMap, as with
				 * next on the last marker.
				 */
				private void goToPoint(int where){
		                L.i("goToPoint", ""+where);
				    	if(RecordList==null||RecordList.size()<1){
							return;
						}
					
						if(where>(markerArrayList.size()-1)||where<0){
							refreshMap();
							return;
						}
						isPlaying = false;
						isfirst = false;
						aMap.clear();
						if(markerOptions.isEmpty()){
							addAllMarkToMap(markerArrayList,false);
						}else{
							addAllMarkToMap(markerOptions,false);
						}
	                    // Marker 0 has no route before it, so the route is drawn only from index 1
	                    // on.
	                    if(where>0 && where<markerArrayList.size())
				    	{
                            drawToPoint(where);
				    	}
						markWhere = where;	
						cb_play.setImageResource(R.drawable.map_play);
						showPic();
				}
			/**
			 * Draws one red width-10 polyline through markerArrayList entries 0 to index, then
			 * sets indexposition to size - index - 1; 5 markers with index 3, for example, give 1.
			 */
			private void drawToPoint(int index){
				PolylineOptions line = new PolylineOptions();
				LatLng temp;
				for(int i=0;i<=index;i++){
					temp = markerArrayList.get(i).getPosition();
					line.add(temp);
				}
				line.color(Color.RED).width(10); 
				aMap.addPolyline(line);
				indexposition = markerArrayList.size()-index-1;
			}	
			/**
			 * Forwards the pause to the map view after the activity's own pause.
			 */
			@Override
			protected void onPause() {
				super.onPause();
				mapView.onPause();
			}
			/**
			 * The map view is destroyed before the activity's own teardown.
			 */
			@Override
			protected void onDestroy() {
				mapView.onDestroy();
				super.onDestroy();
			}
			/**
			 * When the screen stops, the header popup is dismissed and the list padding removed,
			 * as in the other dismissals.
			 */
			@Override
			protected void onStop() {
				super.onStop();
				if(popupwindow!=null){
					if(popupwindow.isShowing()){
						popupwindow.dismiss();
						detail_ListView.setPadding(0,0,0,0);
					}
				}
			}
}
