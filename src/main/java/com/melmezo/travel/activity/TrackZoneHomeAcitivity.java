/*
 * Shows one user's travel tracks two ways: as a scrollable list, and, behind a 3D flip, as markers
 * on an AMap map. onCreate reads userId and the face URL from the intent and builds the fields and
 * views. It then loads the tracks with service.invokeTrack on httpManager's worker and sends the
 * result to the main-thread handler, which fills the adapter and calls initTrackMarkers, which in
 * turn feeds addAllMarkToMap. delPostion links list clicks to the broadcast receiver, and
 * mapTracks shares its indexes with markerList for marker clicks. On the logged-in user's own
 * page, extra controls add tracks through AddTrackPointActivity or place a gallery photo by its
 * EXIF position (or the device location) and upload it.
 */
package com.melmezo.travel.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.Projection;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.melmezo.travel.R;
import com.melmezo.travel.common.adapter.TrackListAdapter;
import com.melmezo.travel.common.image.ImageLoadView;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.service.dao.TrackDAO;
import com.melmezo.travel.service.dao.UserDAO;
import com.melmezo.travel.service.entity.TrackEntity;
import com.melmezo.travel.service.entity.TrackPhotoEntity;
import com.melmezo.travel.service.entity.UserEntity;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.utils.DisplayNextView;
import com.melmezo.travel.utils.Flip3dAnimation;
import com.melmezo.travel.utils.ImageUtils;
import com.melmezo.travel.utils.L;
import com.melmezo.travel.utils.ProcessImageUtil;
import com.melmezo.travel.utils.StringUtils;
import com.melmezo.travel.utils.ToastUtil;
import com.melmezo.travel.views.LoadingDialog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class TrackZoneHomeAcitivity extends BaseActivity {
	public static final int ADD_TRACK_POINT = 0x101;
	public static final String DELETE_ACTION = "delete.trackpoint";
	/**
	 * Passed as the second argument to invokeTrack at both load sites, together with 1.
	 */
	private static final int MAX = 999;
	public static final String UPDATE_ACTION = "update.trackpoint";
	private View footerView;
	private ImageView map;
	private TrackListAdapter trackListAdapter;
	private ListView trackList;
	private LinearLayout addFooter;
	private ArrayList<TrackEntity> userTracks;
	private String faceUrl;
	private Button button;
	private boolean isFirstImage = true;
	private ImageLoadView face;
	private String userId;
	private TravelService service;
	/**
	 * Adapter index of the last clicked row, with the header already subtracted. The receiver
	 * removes or edits this row, and it is 0 before any click.
	 */
	private int delPostion;
	private static ArrayList<TrackPhotoEntity> photos = null;
	private CommonPreferenceDAO dao;
	private ArrayList<TrackEntity> mapTracks;
	private AMap aMap;
	private LatLngBounds.Builder bounds;

	private HashMap<MarkerOptions, ArrayList<MarkerOptions>> mergeMap;
	
	private MapView mapView;

	private ArrayList<MarkerOptions> markerOptions;

	/**
	 * Filled in addAllMarkToMap in the same order as the options list, so markerList index i and
	 * mapTracks index i refer to the same track.
	 */
	private ArrayList<Marker> markerList;
	private boolean add_track_node_flag = true;
	private ImageView add_track_node;
	ViewGroup container;
	private View headerView;
	public static final LatLng ZHENGZHOU = new LatLng(34.7466, 113.625367);
	public static final int PICK_PHOTO_GLLARY = 0x103;
	private boolean isFirstAddMarkers = true;
	LoadingDialog loadingDialog;
	private ImageView add_node_to_tracklist;
	private boolean isSelf = true;
	private double currentLatitude;
	private double currentLngtitude;
	/**
	 * Written on the main thread in onActivityResult and read later by the upload runnable on
	 * httpManager's worker.
	 */
	private LatLng imageLatlng = null;
	public static final int PICK_PHOTO_TO_TRACK = 0x105;
	private String uploadImagePath;

	private boolean isFirst = true;


	/**
	 * Registered in initFields and unregistered in onDestroy. Both action checks run on every
	 * broadcast, and each one acts on the row at delPostion.
	 */
	private BroadcastReceiver delReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(DELETE_ACTION)) {
				Toast.makeText(TrackZoneHomeAcitivity.this, "足迹已删除", Toast.LENGTH_SHORT).show();
				trackListAdapter.getList().remove(delPostion);
				trackListAdapter.notifyDataSetChanged();
			}

			if (intent.getAction().equals(UPDATE_ACTION)) {
				Toast.makeText(TrackZoneHomeAcitivity.this, "足迹已更新", Toast.LENGTH_SHORT).show();
				Bundle bundle = intent.getExtras();
				// The row is edited in place from the broadcast extras, so the list is not
				// reloaded from the service.
				TrackEntity entity = trackListAdapter.getList().get(delPostion);
				entity.setTitle(bundle.getString("title"));
				entity.setAddress(bundle.getString("address"));
				entity.setEvaluate(bundle.getString("evaluate"));
				trackListAdapter.notifyDataSetChanged();

			}
		}
	};

	/***
	 * 主线程
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Created during field initialisation on the main thread, so its messages run there;
		// worker threads send UPDATETRACKFINISH here with the loaded list as obj.
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATETRACKFINISH:
				// 足迹加载完成后刷新列表
				ArrayList<TrackEntity> trackList = (ArrayList<TrackEntity>) msg.obj;
				trackListAdapter.setList(trackList);
				trackListAdapter.notifyDataSetChanged();
				// Only a non-empty result shows the map toggle and places markers; an empty one
				// leaves the list empty and the map untouched.
				if (trackList.size() > 0) {
					map.setVisibility(View.VISIBLE);
					initTrackMarkers();
				}
				break;
			default:
				break;
			}
		}
	};
	

	private static final int UPDATETRACKFINISH = 5;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.track_home_display);
		Intent intent = getIntent();
		userId = intent.getStringExtra("userId");
		faceUrl = intent.getStringExtra("userFace");
		mapView = (MapView) findViewById(R.id.map);
		// MapView needs onCreate with the saved state before getMap is used in initView; the
		// lifecycle overrides at the end forward the remaining calls.
		mapView.onCreate(savedInstanceState);
		loadingDialog = new LoadingDialog(this);
		// Order matters: initFields creates dao and registers the receiver before initView reads
		// dao.getLoginUserId, and initView builds trackListAdapter before initData's result can
		// reach the handler.
		initFields();
		initView();
		initData();
	}

	private void initFields() {
		mergeMap = new HashMap<MarkerOptions, ArrayList<MarkerOptions>>();

		service = new TravelService();
		dao = new CommonPreferenceDAO(this);
		markerOptions = new ArrayList<MarkerOptions>();
		markerList = new ArrayList<Marker>();
		bounds = new LatLngBounds.Builder();
		IntentFilter filter = new IntentFilter();
		filter.addAction(DELETE_ACTION);
		filter.addAction(UPDATE_ACTION);

		registerReceiver(delReceiver, filter);

	}

	/***
	 * 初始化化控件
	 */
	private void initView() {
		add_track_node = (ImageView) findViewById(R.id.add_track_node);
		// On the user's own page, editMode replaces this listener; on other users' pages
		// observeMode hides the button.
		add_track_node.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {						
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(intent, PICK_PHOTO_TO_TRACK);
			}
		});

		map = (ImageView) findViewById(R.id.changeMap);
		map.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//点击切换显示的路径点和地图
				ImageView map = (ImageView) v;
				// The selected state records which face is showing. Example: the first tap, with
				// isFirstImage true, rotates trackList from 0 to 90, sets isFirstImage to false
				// and marks the view selected; the next tap rotates mapView from 0 to -90 and sets
				// isFirstImage back to true.
				if (!v.isSelected()) {
					if (isFirstImage) {// 每次旋转之后下一次是地图
						mapView.setAnimationCacheEnabled(true);
						mapView.setDrawingCacheEnabled(true);
						applyRotation(0, 90);
						mapView.setAnimationCacheEnabled(false);
						mapView.setDrawingCacheEnabled(false);
						isFirstImage = !isFirstImage;
					}
					// While the map face shows, the flag is false, so editMode's listener opens
					// the gallery picker instead of AddTrackPointActivity.
					add_track_node_flag = false;
					v.setSelected(true);
					map.setImageResource(R.drawable.shijianzhou);
				} else {
					mapView.setAnimationCacheEnabled(true);
					mapView.setDrawingCacheEnabled(true);
					applyRotation(0, -90);
					mapView.setAnimationCacheEnabled(false);
					mapView.setDrawingCacheEnabled(false);
					isFirstImage = !isFirstImage;
					add_track_node_flag = true;
					v.setSelected(false);
					map.setImageResource(R.drawable.xianlu_icon);
				}
			}
		});

		headerView = LayoutInflater.from(this).inflate(R.layout.track_home_header, null);
		footerView = LayoutInflater.from(this).inflate(R.layout.track_home_footer, null);
		trackList = (ListView) findViewById(R.id.track_list);
		// The header is added as non-selectable, but it still takes position 0 in onItemClick.
		trackList.addHeaderView(headerView, null, false);
		// Compares the logged-in id with the page's userId to choose between the editing and
		// viewing controls.
		isSelf = dao.getLoginUserId().equals(userId);			
		if (isSelf) {
			editMode();
		} else {			
			observeMode();
		}
		// 点击足迹进入详情页
		trackList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				// Data rows arrive as positions 1..n and become adapter indexes 0..n-1.
				if (position > 0) {
					position -= 1;
				}
				delPostion = position;
				Intent data = new Intent();
				if (trackListAdapter.getList().size() != 0) {
					TrackEntity target = trackListAdapter.getList().get(position);
					TrackEntity target_new = trackListAdapter.getList().get(position);
					// If the adapter holds a photo list for the row it last changed (changePos)
					// and the entity has none yet, that list is attached before the entity is sent
					// to the detail page.
					if ((target_new.getPhotoList() == null) && (trackListAdapter.pEntity!=null) 
							&& (position == trackListAdapter.changePos)) {
							target_new.setPhotoList(trackListAdapter.photoArrayList);						
						data.putExtra("target", target_new);
						
					} 
					data.putExtra("target", target);
					data.setClass(TrackZoneHomeAcitivity.this, TrackNodeShowActivity.class);
					// The list is invalidated before the detail page starts, so the rows are
					// rebuilt from the adapter when they are shown again.
					trackListAdapter.notifyDataSetInvalidated() ;
					startActivity(data);
				}
			}
		});

		face = (ImageLoadView) headerView.findViewById(R.id.track_home_userphoto);
		face.setImageUrl(faceUrl, mHandler);
		ArrayList<TrackEntity> trackEntities = new ArrayList<TrackEntity>();
		trackListAdapter = new TrackListAdapter(this, trackEntities, mHandler, httpManager, isSelf);
		trackList.setAdapter(trackListAdapter);

		aMap = mapView.getMap();
		setupMap();
	}

	/**
	 * 被观察者模式
	 */
	private void observeMode() {
		add_track_node.setVisibility(View.INVISIBLE);

	}

	/**
	 * 编辑模式
	 */
	private void editMode() {
		add_track_node.setVisibility(View.VISIBLE);
		// editMode runs only from initView, when the flag still holds its initial true; the flag
		// is read again on each click to choose the gallery or the add-track page.
		if (add_track_node_flag) {
			add_track_node.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					if (!add_track_node_flag) {
						intent.setAction(Intent.ACTION_PICK);
						intent.setType("image/*");
						startActivityForResult(intent, PICK_PHOTO_TO_TRACK);
						return;
					}
					intent.setClass(TrackZoneHomeAcitivity.this, AddTrackPointActivity.class);
					startActivityForResult(intent, ADD_TRACK_POINT);
				}
			});
		}
		// The footer exists only on the user's own page and gives a second way into
		// AddTrackPointActivity.
		trackList.addFooterView(footerView, null, false);
		addFooter = (LinearLayout) footerView.findViewById(R.id.track_home_footer);
		addFooter.findViewById(R.id.add_node_to_tracklist).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TrackZoneHomeAcitivity.this, AddTrackPointActivity.class);
				startActivityForResult(intent, ADD_TRACK_POINT);
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The dialog is dismissed in the finally block, whether or not the load succeeds.
		loadingDialog.show();
		
		httpManager.submit(new Runnable() {
			@Override
			public void run() {
				try {
					// Stored in the userTracks field because initTrackMarkers reads that field,
					// not the message object.
					userTracks = service.invokeTrack(userId, MAX, 1);
					Message msg = handler.obtainMessage();
					msg.what = UPDATETRACKFINISH;
					msg.obj = userTracks;
					System.out.println(Arrays.toString(userTracks.toArray()));
					handler.sendMessage(msg);
				} catch (ServiceException e) {
					// A ServiceException is shown as a network_bad toast posted to the main thread
					// through mHandler.
					mHandler.post(new Runnable() {
						public void run() {
							// 处理异常
							ToastUtil.show(getApplicationContext(), R.string.network_bad);
						}
					});
				} finally{
					loadingDialog.dismiss();
				}
			}
		});
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setupMap() {
		aMap.getMaxZoomLevel();
		// When the map finishes loading, MapLoadListener starts a second track load.
		aMap.setOnMapLoadedListener(new MapLoadListener());
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.getUiSettings().setCompassEnabled(false);
		aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
			@SuppressWarnings("static-access")
			@Override
			public void onCameraChangeFinish(CameraPosition arg0) {
				Projection projection = aMap.getProjection();
			}

			public void onCameraChange(CameraPosition arg0) {
			}
		});
		// 点击maker跳到显示详细足迹信息的页面
		aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker arg0) {

				Projection projection = aMap.getProjection();
				Point screentPoint = projection.toScreenLocation(arg0.getPosition());
				// Relies on markerList and mapTracks sharing indexes; a marker not created by
				// addAllMarkToMap (such as the photo marker from onActivityResult) gives indexOf
				// -1 and opens no page.
				int index = markerList.indexOf(arg0);
				if (index < 0) {
					return false;
				}
				TrackEntity entity = mapTracks.get(index);
				Intent data = new Intent();
				data.putExtra("target", entity);
				data.setClass(TrackZoneHomeAcitivity.this, TrackNodeShowActivity.class);						
				startActivity(data);
				return false;
			}

		});
	}

	/**
	 * Reloads the tracks once the map is ready, so the markers are drawn on a loaded map. It uses
	 * the same message path as initData but shows no loading dialog.
	 */
	class MapLoadListener implements AMap.OnMapLoadedListener {
		@Override
		public void onMapLoaded() {

			/**
			 * map 地图刚开始加载的时候需要把 tracks点打在map上所以需要在地图第一次加载的时候刷新上一页跳转过来的userTracks
			 */
			httpManager.submit(new Runnable() {
				@Override
				public void run() {
					try {					
						
						userTracks = service.invokeTrack(userId, MAX, 1);
						Message msg = handler.obtainMessage();
						msg.what = UPDATETRACKFINISH;
						msg.obj = userTracks;
						System.out.println(Arrays.toString(userTracks.toArray()));
						handler.sendMessage(msg);
					} catch (ServiceException e) {
						mHandler.post(new Runnable() {
							public void run() {
								// 处理异常
								ToastUtil.show(getApplicationContext(), R.string.network_bad);
							}
						});
					}
				}
			});
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	/**
	 * 在地图上初始化足迹点
	 */
	private void initTrackMarkers() {
		// 全部的足迹的经纬度点的的addList
		int makerCount = userTracks.size();
		System.out.println("makerCount" + makerCount);
		if (makerCount != 0) {
			markerOptions = new ArrayList<MarkerOptions>();
			mapTracks = new ArrayList<TrackEntity>();

			for (int i = 0; i < makerCount; i++) {
				TrackEntity entity = userTracks.get(i);
				double lat = Double.parseDouble(entity.getLat());
				double lng = Double.parseDouble(entity.getLng());
				// Entries whose absolute latitude or longitude is below 0.01 are skipped. For
				// example, lat 34.7 with lng 0.005 gets no marker. Skipped entries are also kept
				// out of mapTracks, so marker indexes stay aligned.
				if ((Math.abs(lat) < 0.01) || (Math.abs(lng) < 0.01)) {
					continue;
				}
				MarkerOptions mark = new MarkerOptions();
				LatLng point = new LatLng(lat, lng);
				System.out.println(point);
				mark.position(point);

				if (entity.getTitle() != null) {
					mark.title(entity.getTitle());
				}
				ArrayList<TrackPhotoEntity> photos = entity.getPhotoList();
				if (photos == null) {
					mark.icon(BitmapDescriptorFactory.fromResource(R.drawable.ditu));
				} else if (photos.size() == 0) {
					mark.icon(BitmapDescriptorFactory.fromResource(R.drawable.ditu));
				} else {
					// With photos, the icon is the rendered marker view, showing the photo count
					// and the first photo at the 100x100 URL from converImageUrl.
					mark.icon(BitmapDescriptorFactory.fromBitmap(invertViewToBitmap(getView("" + entity.getPhotoList().size(),
							ImageUtils.converImageUrl(100, 100, "c", entity.getPhotoList().get(0).getPic())))));

				}
				// 打包点信息  snippet用于传递跳转页面需要的信息
				mark.snippet(entity.getId());
				markerOptions.add(mark);	
				mapTracks.add(entity);
			}		
				// All markers are drawn in one call, which also replaces any markers drawn by an
				// earlier load.
				addAllMarkToMap(markerOptions);
		}
	}

	/**
	 * 刷新足迹点所在的相机位置
	 * @param marks
	 */
	private void addAllMarkToMap(ArrayList<MarkerOptions> marks) {
		// aMap.clear removes every overlay, including a photo marker added in onActivityResult, so
		// markerList is cleared with it.
		markerList.clear();
		aMap.clear();// 清除覆盖物
		// These hold sums while markers are added, then become means after the division below.
		double aveLat = 0;// 纬度求和
		double aveLng = 0;// 经度求和
		for (int i = 0; i < marks.size(); i++) {
			Marker marker = aMap.addMarker(marks.get(i));
			markerList.add(marker);
			aveLat += marker.getPosition().latitude;
			aveLng += marker.getPosition().longitude;

		}
		if (marks.size() > 0) {
			boolean isBounds = false;
			aveLat = aveLat / marks.size();
			aveLng = aveLng / marks.size();
			for (int i = 0; i < marks.size(); i++) {
				LatLng latLng = marks.get(i).getPosition();
				// Only points within 50 degrees of the mean on both axes go into the bounds.
				// Example: longitudes 110, 112 and -70 average 50.67, so every point differs by
				// more than 50, isBounds stays false and the camera does not move. The builder is
				// a field, so points included by earlier calls remain in later bounds.
				if ((Math.abs(latLng.latitude - aveLat) < 50) && (Math.abs(latLng.longitude - aveLng) < 50)) {
					bounds.include(latLng);
					isBounds = true;
				}
			}
			if (isBounds) {
				LatLngBounds latlngbounds = bounds.build();
				// Padding 0 fits the included points to the map edges.
				aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latlngbounds, 0));
			}
		}

	}

	/**
	 * 生成足迹marker点的view，显示照片数量和照片
	 * @param number
	 * @param photoUrl
	 * @return marker点的view
	 */
	public View getView(String number, String photoUrl) {
		View view = this.getLayoutInflater().inflate(R.layout.track_map_marker_number, null);
		TextView num = (TextView) view.findViewById(R.id.marker_num);
		ImageLoadView marker = (ImageLoadView) view.findViewById(R.id.marker_view);
		num.setText(number);
		if (photoUrl.startsWith("file:///")) {
			uploadImagePath = Uri.parse(photoUrl).getPath();
			marker.setImageBitmap(BitmapFactory.decodeFile(uploadImagePath));
		}
		if (ImageUtils.isLocalURI(photoUrl)) {
			marker.setImageBitmap(ProcessImageUtil.thumb(uriToPath(Uri.parse(photoUrl)), 100, 100));// 要处理缩略图
		} else {
			marker.setImageUrl(photoUrl, mHandler);
		}
		return view;
	}

	public Bitmap invertViewToBitmap(View v) {
		// The view is never attached to a window, so it is measured UNSPECIFIED (natural size) and
		// laid out at the origin before its drawing cache can hold a bitmap.
		v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		v.buildDrawingCache();
		return v.getDrawingCache();
	}

	/**
	 * 处理添加足迹、图库选图和拾取照片的返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		System.out.println("requestCode" + requestCode);
		// The add-track page returns its fields as extras; the server-created track, not this
		// local entity, is what gets added to the list.
		if (requestCode == ADD_TRACK_POINT && resultCode == RESULT_OK) {
			Bundle dataSet = data.getExtras();
			final TrackEntity entity = new TrackEntity();
			final String address = dataSet.getString("address");
			final String time = dataSet.getString("time");
			final String rate = dataSet.getString("rate");
			final String snipet = dataSet.getString("snipet");
			final String lat = dataSet.getString("lat");
			final String lng = dataSet.getString("lng");
			final String id = dataSet.getString("id");
			entity.setId(id);
			entity.setAddress(address);
			entity.setbTime("" + StringUtils.convertYYMMDDtoSeconds(time));
			entity.setEvaluate(rate);
			entity.setTitle(snipet);
			entity.setLat(lat);
			entity.setLat(lng);
			// 在这里插入entity
			httpManager.submit(new Runnable() {
				@Override
				public void run() {
					try {
						// The track is created on the server with the session id, saved to the
						// local TrackDAO, and then added to the adapter on the main thread.
						final TrackEntity entity = service.invokeAddTrack(dao.getSessionId(), address, snipet, lat, lng,
								"" + StringUtils.convertYYMMDDtoSeconds(time), rate);
						TrackDAO dao = new TrackDAO(TrackZoneHomeAcitivity.this);
						dao.insert(entity);
						// The new count is the adapter's current count plus one, and it is written
						// to the logged-in user's row in UserDAO.
						int trackCount = trackListAdapter.getCount() + 1;
						UserDAO userDAO = new UserDAO(TrackZoneHomeAcitivity.this);
						UserEntity userEntity = userDAO.getOne(null, "id = ?", 
								new String[]{new CommonPreferenceDAO(TrackZoneHomeAcitivity.this).getLoginUserId()});
						userEntity.setTrackCount(trackCount);
						userDAO.update(userEntity, "id = ?",new String[]{
								new CommonPreferenceDAO(TrackZoneHomeAcitivity.this).getLoginUserId()
								});
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								trackListAdapter.add(entity);
								trackListAdapter.notifyDataSetChanged();
							}
						});
					} catch (Exception e) {
						mHandler.post(new Runnable() {
							public void run() {
								// 处理异常
								ToastUtil.show(TrackZoneHomeAcitivity.this, R.string.network_bad);
							}
						});
					}
				}
			});
		}
	
	if(requestCode == PICK_PHOTO_GLLARY ){
			try {
				// Gallery results are passed to the adapter together with resultCode, so the
				// adapter handles cancellation.
				trackListAdapter.getGalleryResult(requestCode, resultCode, data);
				trackListAdapter.notifyDataSetChanged();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}		
	}
	//这是从图库拾取的pic  有经纬度
	if ((requestCode == PICK_PHOTO_TO_TRACK) && (data != null)) {
		Uri uri = data.getData();
		if (uri != null) {
			System.out.print(uri.toString());
		} else {
			return;
		}
		// A file URI gives its path directly; any other URI is looked up in MediaStore, which also
		// sets uploadImagePath.
		String imagePath = "file".equals(uri.getScheme()) ? uri.getPath() : uriToPath(uri);
		System.out.println("imagePath =  "+imagePath);
		try {
			ExifInterface exif = new ExifInterface(imagePath);
			final String date = exif.getAttribute(ExifInterface.TAG_DATETIME);
			System.out.println("date ="+date);
			String lat = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
			String lng = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
			// The EXIF GPS position is used first, then the device's last known location; if both
			// are missing, no marker is added and nothing is uploaded.
			if (lat != null && lng != null) {
				imageLatlng = new LatLng(getDataFromStr(lat), getDataFromStr(lng));
			} else {
				imageLatlng = getUserCurrentLocation();
			}
			
			if (imageLatlng != null) {
				final MarkerOptions addMarker = new MarkerOptions();
				addMarker.position(imageLatlng);
				// Rendering the marker through getView with the URI string can also overwrite
				// uploadImagePath before the upload reads it.
				addMarker.icon(BitmapDescriptorFactory.fromBitmap(invertViewToBitmap(getView("1", uri.toString()))));
				addMarker.title("这是本地图片");
				CameraUpdate update = CameraUpdateFactory.newLatLng(imageLatlng);
				aMap.animateCamera(update);
				// The camera moves to the photo position, then the marker is added and bounced
				// into place.
				Marker marker = aMap.addMarker(addMarker);
				jumpPoint(marker, imageLatlng);
				
				httpManager.submit(new Runnable() {
					@SuppressLint("SimpleDateFormat")
					@Override
					public void run(){
						// btime is in seconds since the epoch; if the date does not parse, it
						// stays 0 and 0 is uploaded.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd hh:mm:SSS");
						long btime = 0;
						try {
							btime = sdf.parse(date).getTime() / 1000;
						} catch (ParseException e1) {
							
						}
				System.out.println("btime   =  " + btime);
				TrackPhotoEntity pEntity;
				try {
					// The photo is sent with the session id, uploadImagePath, and the imageLatlng
					// field as read at run time on the worker.
					pEntity = service.invokeAddTrackPhoto(dao.getSessionId(), "", uploadImagePath, imageLatlng.latitude + "",
							imageLatlng.longitude + "", btime + "");
						trackListAdapter.notifyDataSetChanged();
					System.out.println("trackId   =" + pEntity.getTrackId());
				} catch (Exception e) {
					e.printStackTrace();
				}
					}
				});
				
			}
		} catch (IOException e) {
			// An unreadable image path is logged and no marker is added.
			e.printStackTrace();
		}
	}
	
	}
	//自定义跳动的提示标签
		public void jumpPoint(final Marker marker, final LatLng target) {
			// Created on the calling thread; it is called from onActivityResult, so the animation
			// runs on the main thread.
			final Handler handler = new Handler();
			final long start = SystemClock.uptimeMillis();
			Projection proj = aMap.getProjection();
			Point startPoint = proj.toScreenLocation(target);
			// The start point is 100 screen pixels above the target, converted back to a LatLng,
			// so the marker drops onto its spot.
			startPoint.offset(0, -100);
			final LatLng startLatLng = proj.fromScreenLocation(startPoint);
			final long duration = 1500;

			final Interpolator interpolator = new BounceInterpolator();
			handler.post(new Runnable() {
				@Override
				public void run() {
					long elapsed = SystemClock.uptimeMillis() - start;
					// The elapsed share of the 1500 ms passes through a BounceInterpolator. The
					// step repeats every 16 ms until t reaches 1.0, at about the end of the
					// duration.
					float t = interpolator.getInterpolation((float) elapsed / duration);
					// Linear blend: t = 0 puts the marker at the start point, and t = 1 puts it on
					// the target.
					double lng = t * target.longitude + (1 - t) * startLatLng.longitude;
					double lat = t * target.latitude + (1 - t) * startLatLng.latitude;
					marker.setPosition(new LatLng(lat, lng));
					if (t < 1.0) {
						handler.postDelayed(this, 16);
					}
				}
			});
		}

		/**
		 * 完成
		 * @param v
		 */
		public void onClickBackToPersonal(View v) {
			// Closes this page and returns to whatever started it.
			finish();
		}

		/**
		 * 将exif中"度/分/秒"格式的经纬度字符串转换为十进制度数
		 * @param exifLat
		 * @return
		 */
		private double getDataFromStr(String exifLat) {
			// Expects three comma-separated rationals. Example: "34/1,44/1,4776/100" gives 34 +
			// 44/60 + 47.76/3600 = 34.7466.
			String[] temp = exifLat.split(",");
			String[] deg = temp[0].split("/");
			double degrees = Double.parseDouble(deg[0]) / Double.parseDouble(deg[1]);
			String[] min = temp[1].split("/");
			double m = Double.parseDouble(min[0]) / Double.parseDouble(min[1]);
			String[] sec = temp[2].split("/");
			double s = Double.parseDouble(sec[0]) / Double.parseDouble(sec[1]);
			return degrees + m / 60 + s / 3600;
		}

		/**
		 * 得到当前的位置的LatLng
		 * @return
		 */
		public LatLng getUserCurrentLocation() {
			// Logs every provider, then asks for the best enabled provider that is coarse and
			// costs nothing, and reads its last known location.
			LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			List<String> lp = lm.getAllProviders(); 
			int i;
			for (i = 0; i < lp.size(); i++) {
				L.w("location Providers", lp.get(i));
			}
			if (lp.size() != 0) {
				Criteria criteria = new Criteria(); 
				criteria.setCostAllowed(false);
				criteria.setAccuracy(Criteria.ACCURACY_COARSE); 
				String providerName = lm.getBestProvider(criteria, true); 
				System.out.println("providerName " + providerName);
				if (providerName != null) {
					Location location = null;
					try {
						location = lm.getLastKnownLocation(providerName);
					} catch (SecurityException e) {
						Toast.makeText(this, "permission is denied", Toast.LENGTH_SHORT).show();
					} catch (IllegalArgumentException e) {
						Toast.makeText(this, "provider is null or doesn't exist ", Toast.LENGTH_SHORT).show();
					}
					// When no location is known, the toast shows and the stored fields are
					// returned, which hold the last found position or 0.0, 0.0 if none has been
					// found.
					if (location != null) {
						currentLatitude = location.getLatitude(); 
						currentLngtitude = location.getLongitude();
					} else {
						Toast.makeText(this, "location is null", Toast.LENGTH_SHORT).show();
					}
					return new LatLng(currentLatitude, currentLngtitude);
				} else {
					Toast.makeText(this, "获取不到您的位置，请检查网络或打开GPS等", Toast.LENGTH_SHORT).show();
				}
			}
			// Returns null when there is no provider at all or no enabled provider matches the
			// criteria.
			return null;			
		}
		
		private String uriToPath(Uri uri){
			String[] projection = { MediaStore.Images.Media.DATA };
			// Reads the DATA column from the first row of the query and stores the path in
			// uploadImagePath as a side effect.
			Cursor c = getContentResolver().query(uri, projection, null, null, null);
			int index = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			c.moveToFirst();
			String imgPath = c.getString(index);
			c.close();
			uploadImagePath = imgPath;

			L.w("imagePath ===", imgPath);
			return imgPath;
			
		}

	/**
	 * 翻转动画开始
	 * @param start
	 * @param end
	 */
	private void applyRotation(float start, float end) {
		// Both rotations pivot around the centre of trackList.
		final float centerX = trackList.getWidth() / 2.0f;
		final float centerY = trackList.getHeight() / 2.0f;
		Flip3dAnimation rotation = new Flip3dAnimation(start, end, centerX, centerY);
		rotation.setDuration(500);
		// fillAfter keeps the end state of the 500 ms rotation. DisplayNextView receives
		// isFirstImage before the click handler flips it.
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		
		rotation.setAnimationListener(new DisplayNextView(isFirstImage, trackList, mapView));
		 
		rotation.setAnimationListener(new DisplayNextView(isFirstImage, trackList, mapView));
		// The list face animates when isFirstImage is true; otherwise the map face animates.
		if (isFirstImage) {
			trackList.startAnimation(rotation);
		} else {
			mapView.startAnimation(rotation);
		}
	}

@Override
protected void onResume() {
	super.onResume();
	// AMap's MapView must receive the activity's lifecycle calls; each one here is forwarded after
	// the matching super call.
	mapView.onResume();
}
@Override
protected void onPause() {
	super.onPause();
	mapView.onPause();
}
@Override
protected void onDestroy() {
	super.onDestroy();
	mapView.onDestroy();
	// Pairs with registerReceiver in initFields, so the receiver is not called after the activity
	// is destroyed.
	unregisterReceiver(delReceiver);
}
@Override
public void onLowMemory() {
	super.onLowMemory();
	mapView.onLowMemory();
}

}
