/*
 * Lets the user name a place and a day for the travel last edited, then hands both back as the
 * activity result. onCreate builds the views, then the kind buttons, then the day list, then asks
 * for location and loads nearby places. Nearby places and typed-keyword suggestions are fetched on
 * httpManager's pool and posted back through mHandler, where they replace nearbyList and
 * suggestList. chosenPlace follows which entry of those two lists the name field currently
 * matches, and settingName keeps the text watcher from treating a programmatic fill as typing.
 * ok() checks the final name against both lists again before building the result.
 */
package com.melmezo.travel.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melmezo.travel.R;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.service.dao.RecordDAO;
import com.melmezo.travel.service.entity.RecordEntity;
import com.melmezo.travel.service.entity.SubPlaceEntity;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.utils.L;
import com.melmezo.travel.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 添加地点: names a place for the travel being edited, picked from the places near the last known
 * location, from suggestions while typing, or freely typed, and puts it on one of the travel's
 * days. Returns RESULT_OK with String extras "day" (yyyy-MM-dd), "placeId", "placeName", "lat" and
 * "lng"; a typed name that matches no suggestion has no location ("0", "0").
 */
public class AddPlaceActivity extends BaseActivity {

	private static final String TAG = "AddPlaceActivity";

	/**
	 * Request code matched in onRequestPermissionsResult; any other code is ignored there.
	 */
	private static final int LOCATION_PERMISSION = 102;

	/** The kinds of place: 美景, 美食, 美宅 and 自定义; the kind only guides the name asked for. */
	private static final int[] TYPE_ICONS = { R.drawable.meijing1, R.drawable.meishi1, R.drawable.meizhai1,
			R.drawable.placemeijing };

	private static final String[] TYPE_NAMES = { "美景", "美食", "美宅", "自定义" };

	private static final String[] TYPE_HINTS = { "景点名称，如：西湖", "餐厅名称，如：外婆家", "住宿名称，如：湖畔客栈",
			"自己起个地点名称" };

	/**
	 * Background of the selected kind button; selectType paints every other button transparent.
	 */
	private static final int TYPE_SELECTED_COLOR = Color.parseColor("#B5E3C4");

	private AutoCompleteTextView nameEditText;

	private TextView dayTextView;

	private ListView nearbyListView;

	private ArrayList<View> typeViews = new ArrayList<View>();

	private ArrayList<String> days = new ArrayList<String>();

	private String selectedDay;

	private ArrayList<SubPlaceEntity> nearbyList = new ArrayList<SubPlaceEntity>();

	private ArrayList<SubPlaceEntity> suggestList = new ArrayList<SubPlaceEntity>();

	/** The catalogue place whose title is in the name field, or null for a free name. */
	private SubPlaceEntity chosenPlace;

	/** Set while the name is filled in from a picked place, so it is not searched again. */
	private boolean settingName = false;

	private TravelService service;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_place);
		service = new TravelService();
		// initView must run first: selectType(0) in initTypes sets the hint on nameEditText, and
		// initDays writes dayTextView, both of which initView looks up.
		initView();
		initTypes();
		initDays();
		loadNearbyChecked();
	}

	private void initView() {
		nameEditText = (AutoCompleteTextView) findViewById(R.id.contentTitleEditText);
		dayTextView = (TextView) findViewById(R.id.dayText);
		nearbyListView = (ListView) findViewById(R.id.placeListView);

		findViewById(R.id.cancelTitleImageButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancelling returns no data, so the caller only sees RESULT_CANCELED.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		findViewById(R.id.okTitleImageButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ok();
			}
		});

		dayTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chooseDay();
			}
		});

		nearbyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes nearbyList directly because loadNearby builds this list's
				// adapter from nearbyList's titles in the same order and replaces both together.
				SubPlaceEntity place = nearbyList.get(position);
				// setText calls the watcher at once; with the flag up, afterTextChanged returns
				// early, so chosenPlace is set by hand below instead of by findByTitle, and no
				// suggestion request is sent.
				settingName = true;
				nameEditText.setText(place.getTitle());
				nameEditText.setSelection(nameEditText.getText().length());
				settingName = false;
				// Closes any suggestion list still open, since the name now comes from the nearby
				// list.
				nameEditText.dismissDropDown();
				chosenPlace = place;
			}
		});

		nameEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (settingName) {
					return;
				}
				// Trimmed so that, for example, " 西湖 " still matches the title "西湖".
				String keyWord = editable.toString().trim();
				// A picked suggestion puts its title here, which selects that place; any other
				// text is a free name until it equals a title again.
				chosenPlace = findByTitle(keyWord);
				// Empty text sends no request; the previous suggestions stay in suggestList.
				if (keyWord.length() > 0) {
					requestSuggest(keyWord);
				}
			}
		});
	}

	private void initTypes() {
		LinearLayout typeLayout = (LinearLayout) findViewById(R.id.buttonLayout);
		// 6 dp in pixels, cut to an int: density 2.0 gives 12 px, density 1.5 gives 9 px.
		int padding = (int) (6 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < TYPE_ICONS.length; i++) {
			final int type = i;
			LinearLayout item = new LinearLayout(this);
			item.setOrientation(LinearLayout.VERTICAL);
			item.setGravity(Gravity.CENTER);
			item.setPadding(padding, padding, padding, padding);
			ImageView icon = new ImageView(this);
			icon.setImageResource(TYPE_ICONS[i]);
			item.addView(icon);
			TextView name = new TextView(this);
			name.setText(TYPE_NAMES[i]);
			name.setTextColor(Color.BLACK);
			name.setGravity(Gravity.CENTER);
			item.addView(name);
			item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selectType(type);
				}
			});
			// Width 0 with weight 1, so the buttons share the row in equal parts.
			typeLayout.addView(item, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			typeViews.add(item);
		}
		// The first kind is selected at start, so the hint begins as the 景点 example.
		selectType(0);
	}

	private void selectType(int type) {
		for (int i = 0; i < typeViews.size(); i++) {
			typeViews.get(i).setBackgroundColor(i == type ? TYPE_SELECTED_COLOR : Color.TRANSPARENT);
		}
		nameEditText.setHint(TYPE_HINTS[type]);
	}

	/**
	 * The travel's days in order; a travel without records yet offers today.
	 */
	private void initDays() {
		String travelId = new CommonPreferenceDAO(this).getLastEditTravelId();
		if (!TextUtils.isEmpty(travelId)) {
			// Day rows of this travel in row order, skipping state "3"; the checks below drop
			// empty days and repeats, so each day is listed once.
			ArrayList<RecordEntity> dayRecords = new RecordDAO(this).query(null,
					"travelId = ? and type = ? and state <> ? order by row asc",
					new String[] { travelId, "day", "3" }, null);
			for (RecordEntity record : dayRecords) {
				if (!TextUtils.isEmpty(record.getDay()) && !days.contains(record.getDay())) {
					days.add(record.getDay());
				}
			}
		}
		if (days.size() == 0) {
			// Today's date, for a travel not yet chosen or without day rows.
			days.add(StringUtils.convertSecondsToYYMMDDString(System.currentTimeMillis()));
		}
		// days holds at least one entry here, so the first day is always selected by default.
		selectedDay = days.get(0);
		dayTextView.setText(selectedDay);
	}

	private void chooseDay() {
		// Copied to an array so the dialog's index maps straight back to a day.
		final String[] items = days.toArray(new String[days.size()]);
		new AlertDialog.Builder(this).setTitle("选择日期").setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				selectedDay = items[which];
				dayTextView.setText(selectedDay);
			}
		}).show();
	}

	/**
	 * Suggestions are searched before nearby places, so a title present in both resolves to the
	 * suggestion entry. The match is exact and case-sensitive; null when no title is equal.
	 */
	private SubPlaceEntity findByTitle(String title) {
		for (SubPlaceEntity place : suggestList) {
			if (title.equals(place.getTitle())) {
				return place;
			}
		}
		for (SubPlaceEntity place : nearbyList) {
			if (title.equals(place.getTitle())) {
				return place;
			}
		}
		return null;
	}

	/**
	 * Each change asks again; answers are shown in the order they arrive, as in
	 * AddTrackPointActivity.
	 */
	private void requestSuggest(final String keyWord) {
		httpManager.submit(new Runnable() {

			@Override
			public void run() {
				ArrayList<SubPlaceEntity> result;
				try {
					// Encoded here because the request sends the keyword as it is.
					result = service.invokeSuggest(URLEncoder.encode(keyWord, "UTF-8"));
				} catch (ServiceException e) {
					// A failed request or encoding gives an empty list, which clears the
					// dropdown's entries instead of leaving stale ones.
					result = new ArrayList<SubPlaceEntity>();
				} catch (UnsupportedEncodingException e) {
					result = new ArrayList<SubPlaceEntity>();
				}
				final ArrayList<SubPlaceEntity> places = result;
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						showSuggestions(places);
					}
				});
			}
		});
	}

	private void showSuggestions(ArrayList<SubPlaceEntity> places) {
		// Replaces the previous answer entirely; earlier suggestions can no longer be matched by
		// findByTitle.
		suggestList = places;
		ArrayList<String> titles = new ArrayList<String>();
		for (SubPlaceEntity place : places) {
			titles.add(place.getTitle());
		}
		nameEditText.setAdapter(new ArrayAdapter<String>(this, R.layout.sug_item, titles));
		// The typed text may already equal a title that only now arrived.
		if (chosenPlace == null) {
			chosenPlace = findByTitle(nameEditText.getText().toString().trim());
		}
		// Shown only when there is something to show, the field has focus, and the view is
		// attached to a window, since an answer can arrive after the user moved on or the screen
		// closed.
		if (titles.size() > 0 && nameEditText.hasFocus() && nameEditText.getWindowToken() != null) {
			nameEditText.showDropDown();
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	private void loadNearbyChecked() {
		// Asks only when neither location permission is held; either one is enough to load nearby
		// places.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION }, LOCATION_PERMISSION);
		} else {
			loadNearby();
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != LOCATION_PERMISSION) {
			return;
		}
		// Any granted entry, fine or coarse, is enough to load nearby places.
		for (int result : grantResults) {
			if (result == PackageManager.PERMISSION_GRANTED) {
				loadNearby();
				return;
			}
		}
		// Without location only suggestions and free names are offered.
	}

	/**
	 * The newest fix any provider still holds; null when there is none.
	 */
	private Location getLastLocation() {
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		Location best = null;
		// The newest fix wins whatever the provider: a GPS fix from time 100 loses to a network
		// fix from time 200.
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
				LocationManager.PASSIVE_PROVIDER }) {
			try {
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			} catch (SecurityException e) {
				L.e(TAG, "no location permission for " + provider);
			} catch (IllegalArgumentException e) {
				// provider not present on this device
			}
		}
		return best;
	}

	private void loadNearby() {
		final Location location = getLastLocation();
		// Without any fix nothing is requested and the nearby list stays empty.
		if (location == null) {
			return;
		}
		httpManager.submit(new Runnable() {

			@Override
			public void run() {
				try {
					// Latitude and longitude go to the service as decimal strings.
					final ArrayList<SubPlaceEntity> places = service.invokeLatLng(
							String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							// Assigned on the UI thread together with the adapter, so a click
							// position always indexes this list.
							nearbyList = places;
							ArrayList<String> titles = new ArrayList<String>();
							for (SubPlaceEntity place : places) {
								titles.add(place.getTitle());
							}
							nearbyListView.setAdapter(new ArrayAdapter<String>(AddPlaceActivity.this,
									R.layout.sug_item, titles));
						}
					});
				} catch (ServiceException e) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(AddPlaceActivity.this, R.string.network_bad, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});
	}

	private void ok() {
		String name = nameEditText.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(this, "请填写地点名称", Toast.LENGTH_SHORT).show();
			return;
		}
		// Looked up again because the text may have changed since chosenPlace was set; chosenPlace
		// is still used when a newer answer dropped it from the lists but its title equals the
		// name.
		SubPlaceEntity place = findByTitle(name);
		if (place == null && chosenPlace != null && name.equals(chosenPlace.getTitle())) {
			place = chosenPlace;
		}
		Intent data = new Intent();
		data.putExtra("day", selectedDay);
		// A picked place keeps its catalogue id; a free name is a new place ("0").
		data.putExtra("placeId", place != null ? place.getId() : "0");
		// The name sent is the typed text, which equals the place's title when a place matched.
		data.putExtra("placeName", name);
		// A place with an empty latitude or longitude reports "0" for it, like a free name.
		data.putExtra("lat", place != null && !TextUtils.isEmpty(place.getLat()) ? place.getLat() : "0");
		data.putExtra("lng", place != null && !TextUtils.isEmpty(place.getLng()) ? place.getLng() : "0");
		setResult(RESULT_OK, data);
		finish();
	}
}
