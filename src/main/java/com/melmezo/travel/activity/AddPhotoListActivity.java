package com.melmezo.travel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.melmezo.travel.R;
import com.melmezo.travel.common.adapter.AddPhotoListAdapter;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.service.dao.RecordDAO;
import com.melmezo.travel.service.dao.TravelDAO;
import com.melmezo.travel.service.entity.RecordEntity;
import com.melmezo.travel.utils.ImageUtils;
import com.melmezo.travel.utils.L;
import com.melmezo.travel.utils.PhotoInfo;
import com.melmezo.travel.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

/**
 * 从相册添加照片: the device's images grouped by day (newest first), several can be checked, and OK
 * adds them as photo records to the travel being edited (lastEditTravelId). The optional extra
 * "localPictureUrls" (a Set of String) names pictures already in the travel; they are left out.
 * Shares the layout add_photo_list with AddPhotoActivity and shows only its own part of it.
 */
public class AddPhotoListActivity extends BaseActivity {

	private static final String TAG = "AddPhotoListActivity";

	private CommonPreferenceDAO preferenceDAO;
	private RecordDAO recordDAO;
	private TravelDAO travelDAO;
	private ListView photoListView;
	private AddPhotoListAdapter adapter;
	private View okButton;
	private Set<String> localPictureUrls;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_photo_list);

		preferenceDAO = new CommonPreferenceDAO(this);
		recordDAO = new RecordDAO(this);
		travelDAO = new TravelDAO(this);

		Serializable extra = getIntent().getSerializableExtra("localPictureUrls");
		// An absent extra, or one that is not a Set, gives an empty set, so no picture is left
		// out.
		localPictureUrls = extra instanceof Set ? (Set<String>) extra : new HashSet<String>();

		initView();
		loadPhotos();
	}

	private void initView() {
		// The parts of add_photo_list that belong to AddPhotoActivity are hidden here.
		findViewById(R.id.chooseTravelRelativeLayout).setVisibility(View.GONE);
		findViewById(R.id.contentEditText).setVisibility(View.GONE);
		findViewById(R.id.editTravelListView).setVisibility(View.GONE);
		findViewById(R.id.photoAddBottomBar).setVisibility(View.GONE);
		findViewById(R.id.addPhotoListTopBar).setVisibility(View.VISIBLE);
		findViewById(R.id.addPhotolistBottomBar).setVisibility(View.VISIBLE);

		photoListView = (ListView) findViewById(R.id.photoListView);
		photoListView.setVisibility(View.VISIBLE);
		adapter = new AddPhotoListAdapter(this, new ArrayList<ArrayList<PhotoInfo>>());
		photoListView.setAdapter(adapter);

		findViewById(R.id.addPhotolistBackImageButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		okButton = findViewById(R.id.addPhotolistOKImageButton);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addSelectedPhotos();
			}
		});
	}

	/**
	 * Reads the media store on the pool; when it has nothing (no provider or no pictures), the
	 * camera and cache folders are scanned instead.
	 */
	private void loadPhotos() {
		// The media queries run on the shared pool, off the UI thread. The grouped result is
		// posted to mHandler because only the UI thread may touch the adapter.
		httpManager.submit(new Runnable() {

			@Override
			public void run() {
				ArrayList<PhotoInfo> all = ImageUtils.queryMediaContentProvider(AddPhotoListActivity.this);
				if (all.size() == 0) {
					all = ImageUtils.getAvailableImages(AddPhotoListActivity.this);
				}
				final ArrayList<ArrayList<PhotoInfo>> days = groupByDay(all);
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						adapter.setDataSource(days);
						adapter.notifyDataSetChanged();
						if (days.size() == 0) {
							Toast.makeText(AddPhotoListActivity.this, "手机里还没有可添加的照片", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
	}

	/**
	 * Newest first, one list per calendar day; pictures the travel already holds are skipped. The
	 * travel's set is built from its photo records' time, so a picture is matched by its path or
	 * by its time in seconds.
	 */
	private ArrayList<ArrayList<PhotoInfo>> groupByDay(ArrayList<PhotoInfo> all) {
		ArrayList<PhotoInfo> photos = new ArrayList<PhotoInfo>();
		for (PhotoInfo photo : all) {
			// A picture without a path could not be stored, because the record's pic is its path.
			if (TextUtils.isEmpty(photo.getPath())) {
				continue;
			}
			// The travel's set can hold paths or times in seconds as strings, so both are tried.
			if (localPictureUrls.contains(photo.getPath())
					|| localPictureUrls.contains(String.valueOf(photo.getTime()))) {
				continue;
			}
			photos.add(photo);
		}
		Collections.sort(photos, new Comparator<PhotoInfo>() {

			@Override
			public int compare(PhotoInfo a, PhotoInfo b) {
				return Long.compare(b.getTime(), a.getTime());
			}
		});

		ArrayList<ArrayList<PhotoInfo>> days = new ArrayList<ArrayList<PhotoInfo>>();
		ArrayList<PhotoInfo> sameDay = null;
		String lastDay = null;
		for (PhotoInfo photo : photos) {
			// Photo times are in seconds, and the converter takes milliseconds (AddPlaceActivity
			// passes System.currentTimeMillis()). For example, 1000 s becomes 1,000,000 ms.
			String day = StringUtils.convertSecondsToYYMMDDString(photo.getTime() * 1000L);
			// The list is sorted by time, so a day's photos are adjacent. Comparing with the
			// previous day is therefore enough to start a new group.
			if (sameDay == null || !day.equals(lastDay)) {
				sameDay = new ArrayList<PhotoInfo>();
				days.add(sameDay);
				lastDay = day;
			}
			sameDay.add(photo);
		}
		return days;
	}

	private void addSelectedPhotos() {
		// This copy is sorted on the pool, so the adapter's own selection list keeps its order.
		final ArrayList<PhotoInfo> selected = new ArrayList<PhotoInfo>(adapter.getSelectedPhotoList());
		if (selected.size() == 0) {
			Toast.makeText(this, "请选择照片", Toast.LENGTH_SHORT).show();
			return;
		}
		final String travelId = preferenceDAO.getLastEditTravelId();
		// Photos always go into a travel: without one being edited, the user creates it first.
		if (TextUtils.isEmpty(travelId) || travelDAO.getOne(null, "id = ?", new String[] { travelId }) == null) {
			Toast.makeText(this, "请先创建游记", Toast.LENGTH_SHORT).show();
			startActivity(new Intent(this, CreateTravelActivity.class));
			finish();
			return;
		}

		// Disabled until the batch is finished, so a second tap cannot insert the same photos
		// twice. It is enabled again on the UI thread.
		okButton.setClickable(false);
		httpManager.submit(new Runnable() {

			@Override
			public void run() {
				// Every record of this batch carries this cTime; RelatedPhotoActivity shows only
				// photos whose cTime is not before it.
				final long lastAddTime = System.currentTimeMillis() / 1000;
				// Oldest first, so each photo lands after the ones of its day already inserted.
				Collections.sort(selected, new Comparator<PhotoInfo>() {

					@Override
					public int compare(PhotoInfo a, PhotoInfo b) {
						return Long.compare(a.getTime(), b.getTime());
					}
				});
				int added = 0;
				// A failed insert skips only that photo. The batch counts as done when at least
				// one record went in.
				for (PhotoInfo photo : selected) {
					try {
						recordDAO.insertRecord(toRecord(photo, travelId, lastAddTime));
						added++;
					} catch (Exception e) {
						L.e(TAG, "insert failed for " + photo.getPath() + ": " + e);
					}
				}
				try {
					recordDAO.updateTravel(travelId);
				} catch (Exception e) {
					L.e(TAG, "updateTravel failed: " + e);
				}

				final boolean ok = added > 0;
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						okButton.setClickable(true);
						if (!ok) {
							Toast.makeText(AddPhotoListActivity.this, "尴尬！添加失败", Toast.LENGTH_SHORT).show();
							return;
						}
						// Next the new photos are tied to places; an open RelatedPhotoActivity
						// (when it started this screen) takes the intent in onNewIntent.
						Intent intent = new Intent(AddPhotoListActivity.this, RelatedPhotoActivity.class);
						intent.putExtra("newAdd", true);
						intent.putExtra("lastAddTime", lastAddTime);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
						finish();
					}
				});
			}
		});
	}

	/**
	 * A photo record (type 6, state 1) dated by the picture's own time. Size, and the place when
	 * the media store has none, come from the file (EXIF).
	 */
	private RecordEntity toRecord(PhotoInfo photo, String travelId, long addTime) {
		PhotoInfo fileInfo = new PhotoInfo(this, photo.getPath(), false);
		// 0 means the media store had no location for the picture, so the file's EXIF values are
		// used.
		double lat = photo.getLat() != 0d ? photo.getLat() : fileInfo.getLat();
		double lng = photo.getLng() != 0d ? photo.getLng() : fileInfo.getLng();
		// A picture with no time of its own is dated by the batch time, so it lands on the day it
		// was added.
		long time = photo.getTime() > 0 ? photo.getTime() : addTime;

		RecordEntity record = new RecordEntity();
		record.setRecordType(6);
		record.setState(1);
		record.setcTime("" + addTime);
		record.setTime("" + time);
		record.setDay(StringUtils.convertSecondsToYYMMDDString(time * 1000L));
		record.setTravelId(travelId);
		record.setUserId(preferenceDAO.getLoginUserId());
		record.setPic(photo.getPath());
		record.setInfo("");
		record.setWidth(fileInfo.getWidth());
		record.setHeight(fileInfo.getHeight());
		record.setLat("" + lat);
		record.setLng("" + lng);
		// No place yet ("0" and "" as RecordDAO.autoFixTravel writes them); RelatedPhotoActivity
		// ties it to one.
		record.setPlaceId("0");
		record.setPlaceName("");
		return record;
	}
}
