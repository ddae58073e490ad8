/*
 * Loads a user's tracks and shows each one as a pin on an AMap map. Loading starts only after the
 * map reports it has loaded: a task submitted to httpManager fetches the tracks into updateTracks,
 * then sends a UPDATETRACKFINISH message to handler, which builds the markers on the main thread.
 * The first non-empty batch also moves the camera to fit every point, and each batch replaces all
 * markers on the map. The activity forwards its lifecycle calls to mapView, so the map creates,
 * resumes, pauses and is destroyed along with the screen.
 */
package com.melmezo.travel.activity;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.melmezo.travel.R;
import com.melmezo.travel.common.image.ImageLoadView;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.entity.TrackEntity;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 直接从个人空间进入地图显示所有标注
 */
public class ProjectTrackIntoMap extends BaseActivity {
	// 标注最大容量
	private static final int MAX = 999;
	private MapView mapView;
	private AMap aMap;
	private ArrayList<TrackEntity> trackEntities;
	/**
	 * Set by the background task in onMapLoaded and read by initTrackMarkers after the handler
	 * message arrives, so the handler always sees the list from the latest fetch.
	 */
	private ArrayList<TrackEntity> updateTracks;
	private ArrayList<MarkerOptions> markerOptions;
	// 标签
	private ImageView back_to_personalzone, add_track_node;

	// 地图标注
	private LatLngBounds.Builder bounds;// 加载标注显示
	/**
	 * Holds the markers currently on the map, in the same order as the options they came from. It
	 * is emptied whenever the map is cleared.
	 */
	private ArrayList<Marker> makerList;

	private TravelService service;// 后台逻辑接口
	private static final int UPDATETRACKFINISH = 5;// 标注信息加载完毕
	/**
	 * Makes sure the camera fit runs only for the first batch that has any points. Later batches
	 * keep whatever view the user has.
	 */
	private boolean isFirstAddMarkers = true;
	String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.project_track_to_map);
		// 获取地图控件引用
		mapView = (MapView) findViewById(R.id.map);
		// 不要忘记调用地图生命周期方法
		mapView.onCreate(savedInstanceState);

		service = new TravelService();
		bounds = new LatLngBounds.Builder();
		// initViews reads the map from mapView, so it has to run after mapView.onCreate.
		initViews();
	}

	private void initViews() {
		back_to_personalzone = (ImageView) findViewById(R.id.back_to_personalzone);
		add_track_node = (ImageView) findViewById(R.id.add_track_node);
		aMap = mapView.getMap();
		Intent intent = getIntent();
		// getStringExtra returns null when the extra is missing; the value is passed unchanged to
		// invokeTrack.
		userId = intent.getStringExtra("userId");
		System.out.println("userid" + userId);
		makerList = new ArrayList<Marker>();
		setupMap();
		setupViews();
	}

	private void setupMap() {
		// Track loading is set up in this listener rather than in onCreate, so markers are only
		// added once the map is ready.
		aMap.setOnMapLoadedListener(new MapLoadListener());
		// 隐藏系统缩放控件
		aMap.getUiSettings().setZoomControlsEnabled(false);
		// 隐藏地图上的指南针
		aMap.getUiSettings().setCompassEnabled(false);
		// 地图上的右下角，比例尺
		aMap.getScalePerPixel();
		// 标注点击是，触发，响应
		aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker arg0) {
				Toast.makeText(ProjectTrackIntoMap.this, arg0.getTitle(),
						Toast.LENGTH_SHORT).show();
				// Returning false leaves the click unconsumed, so the map still runs its own
				// marker-click handling after the toast.
				return false;
			}
		});
	}

	private void setupViews() {
		// 返回个人空间
		back_to_personalzone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(ProjectTrackIntoMap.this,
						TrackZoneHomeAcitivity.class);
				startActivity(i);
				// Plays the vertical enter animation for the next screen and no exit animation (0)
				// for this one.
				overridePendingTransition(R.anim.act_vertical_in, 0);
			}
		});
	}

	/**
	 * 地图图钉加载完毕
	 */
	class MapLoadListener implements AMap.OnMapLoadedListener {
		@Override
		public void onMapLoaded() {
			Toast.makeText(ProjectTrackIntoMap.this, "地图加载完毕",
					Toast.LENGTH_SHORT).show();
			httpManager.submit(new Runnable() {
				@Override
				public void run() {
					updateTracks = service.invokeTrack(userId, MAX, 1);
					// 通过网络获取好数据，主线程去处理
					Message msg = handler.obtainMessage();
					msg.what = UPDATETRACKFINISH;
					msg.obj = updateTracks;
					System.out.println(Arrays.toString(updateTracks.toArray()));
					// Because handler was created on the main thread, the message is handled
					// there, where touching the map is allowed.
					handler.sendMessage(msg);
				}
			});
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATETRACKFINISH:
				initTrackMarkers();
				break;
			default:
				break;
			}
		};
	};

	private void initTrackMarkers() {
		// With an empty list the method returns early, so the markers and camera from any earlier
		// batch stay as they are.
		int makerCount = updateTracks.size();
		System.out.println("makerCount" + makerCount);
		if (makerCount == 0) {
			return;
		}
		markerOptions = new ArrayList<MarkerOptions>();
		for (int i = 0; i < makerCount; i++) {
			System.out.println(i);
			MarkerOptions mark = new MarkerOptions();
			TrackEntity entity = updateTracks.get(i);
			// Latitude and longitude arrive as strings. A non-numeric value throws
			// NumberFormatException, and a null one throws NullPointerException, which stops the
			// loop.
			LatLng point = new LatLng(Double.parseDouble(entity.getLat()),
					Double.parseDouble(entity.getLng()));
			System.out.println(point);
			mark.position(point);
			if (entity.getTitle() != null) {
				mark.title(entity.getTitle());
			}
			// Every pin gets the same icon, built from the marker layout with the label "10". It
			// is inflated and drawn again on each iteration.
			mark.icon(BitmapDescriptorFactory
					.fromBitmap((invertViewToBitmap(getView("10")))));

			// The snippet carries the track id, which is the only link from a marker back to its
			// TrackEntity.
			mark.snippet(entity.getId());// 标注value
			// bounds is created once in onCreate and never reset, so it grows with every point
			// from every batch.
			bounds.include(point);
			markerOptions.add(mark);
		}
		if (isFirstAddMarkers) {
			// build() is safe here because at least one point was included above. Padding 0 fits
			// the bounds to the map edges.
			LatLngBounds latlngbounds = bounds.build();
			aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latlngbounds,
					0));
			isFirstAddMarkers = false;
		}
		addAllMarkToMap(markerOptions);
	}

	/**
	 * 加载图钉素材
	 * 
	 * @param marks
	 */
	@SuppressWarnings("unused")
	private void addAllMarkToMap(ArrayList<MarkerOptions> marks) {
		makerList.clear();
		// Clearing the map and the list together keeps makerList in step with the markers actually
		// shown.
		aMap.clear();
		for (int i = 0; i < marks.size(); i++) {

			Marker marker = aMap.addMarker(marks.get(i));
			makerList.add(marker);
		}
	}

	/**
	 * Inflates a new pin view with no parent each time it is called and puts the given number in
	 * its text view.
	 */
	public View getView(String number) {
		View view = getLayoutInflater().inflate(
				R.layout.track_map_marker_number, null);
		TextView num = (TextView) view.findViewById(R.id.marker_num);
		ImageLoadView view1 = (ImageLoadView) view
				.findViewById(R.id.marker_view);
		num.setText(number);
		return view;
	}

	public Bitmap invertViewToBitmap(View v) {
		int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		// UNSPECIFIED specs let the view take its natural wrap size. Layout at (0,0) with that
		// size gives the drawing cache real dimensions to render.
		v.measure(widthSpec, heightSpec);

		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		v.buildDrawingCache();
		Bitmap bitmap = v.getDrawingCache();

		v.setDrawingCacheEnabled(false);
		return bitmap;
	}

	public static final String LOCAL_URI = "content://media/external/images/media";

	/**
	 * ContentUris.parseId takes the number in the last path segment, e.g. 42 from LOCAL_URI +
	 * "/42", and throws if it is not numeric. The MICRO_KIND thumbnail is then fetched from
	 * MediaStore.
	 */
	public static Bitmap getThumbFromUri(String imageUri, Context ctx) {
		Uri uri = Uri.parse(imageUri);
		long origid = ContentUris.parseId(uri);
		return MediaStore.Images.Thumbnails.getThumbnail(
				ctx.getContentResolver(), origid,
				MediaStore.Images.Thumbnails.MICRO_KIND, null);
	}

	public static boolean isLocalURI(String uri) {
		// A plain prefix test against LOCAL_URI; a null uri throws NullPointerException.
		return uri.startsWith(LOCAL_URI);
	}

	/**
	 * 同步地图控件的生命周期
	 */
	@Override
	protected void onResume() {
		super.onResume();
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
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mapView.onLowMemory();
	}
}
