/*
 * Collects a new track point: a place name with autocomplete suggestions, a rating, a short story
 * and a date. Each edit of the name sends the URL-encoded keyword to TravelService.invokeSuggest
 * on httpManager's worker. It then replaces suggestplacelist, sugList and the adapter together on
 * the UI thread, so that the same index refers to the same place in both lists. onClickNewBack
 * looks up the typed name in sugList; on an exact match it adds that place's lat and lng, then
 * returns all fields as RESULT_OK extras. onClickBack returns RESULT_CANCELED, and both finish the
 * activity.
 */
package com.melmezo.travel.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melmezo.travel.R;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.entity.SubPlaceEntity;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.utils.StringUtils;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AddTrackPointActivity extends BaseActivity {
	private  	AutoCompleteTextView add_track_name;
	private  	RatingBar track_rate_bar;
	private  	EditText one_story;
	private TextView add_track_of_time;
private  List<String> sugList;
private  ArrayAdapter<String> aAdapter;
private ArrayList<SubPlaceEntity> suggestplacelist;
	public static final int NEW_TRACK_POINT=0x0303;
	public static final int NO_TRACK_POINT=0x0302;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_track_node);
		
		System.out.println("AddTrackPointActivity = "+getTaskId());
		
		sugList = new ArrayList<String>();
		initView();
	}
	
	/**
	 * The picker's monthOfYear is zero-based, as Calendar.MONTH is, so it is set unchanged; for
	 * example 0 is shown as month 01 in the yyyy-MM-dd text.
	 */
	private DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH, monthOfYear);
			c.set(Calendar.DATE, dayOfMonth);
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd");
			Date date = new Date(year, monthOfYear, dayOfMonth);
			
				add_track_of_time.setText(simpleDateFormat.format(c.getTime()));
		}
	};
	private void initView(){
		findViewById(R.id.rootView).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm   =  (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);     
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		add_track_name = (AutoCompleteTextView)findViewById(R.id.add_track_name);
		track_rate_bar = (RatingBar)findViewById(R.id.track_rate_bar);
		one_story = (EditText)findViewById(R.id.one_story);
		add_track_of_time = (TextView) findViewById(R.id.add_track_of_time);
		// The date field starts at today's date from StringUtils; the dialog below always opens on
		// the current date, not on the date already shown.
		add_track_of_time.setText(StringUtils
				.convertSecondsToYYMMDDString(System.currentTimeMillis()));
		add_track_of_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DatePickerDialog(AddTrackPointActivity.this, listener, Calendar
						.getInstance().get(Calendar.YEAR), Calendar.getInstance()
						.get(Calendar.MONTH), Calendar.getInstance().get(
						Calendar.DATE)).show();
			}
		});
		add_track_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			
				
			}
			
		});
		
		add_track_name.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				String keyWord = editable.toString();
				// The one-argument URLEncoder.encode uses the platform default charset, so spaces
				// become "+" and non-ASCII characters are percent-encoded.
				final String newText = URLEncoder.encode(keyWord );
				
				// An exact match against the previous suggestions sets subplace to the entity at
				// the same index; no match leaves subplace as it was, and an empty suggestion list
				// clears it.
				if(sugList!=null&&sugList.size()>0 ){
					int ix = sugList.indexOf(keyWord);
					
					if(ix>=0){
						subplace=suggestplacelist.get(ix);
					}
				}else{
					subplace=null;
				}
				httpManager.submit(new Runnable() {					
			
					@Override
					public void run() {
						TravelService service = new TravelService();
						ArrayList<SubPlaceEntity> places;
							try {

								// A ServiceException yields an empty list, which then clears the
								// suggestions shown.
								places = service.invokeSuggest(newText);
							} catch (ServiceException e) {
								places = new ArrayList<SubPlaceEntity>();
							}
							System.out.println(places.size());
							final ArrayList<SubPlaceEntity> newPlaces = places;
							final List<String> newSugList = new ArrayList<String>();
							for(int i=0;i<newPlaces.size();i++){
								newSugList.add(newPlaces.get(i).getTitle());
							}
							// The adapter is built on the worker thread but attached only on the
							// UI thread below.
							final ArrayAdapter<String> newAdapter= new ArrayAdapter<String>(getApplicationContext(),R.layout.sug_item, newSugList);
						
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// Swapping all three in one UI-thread step keeps sugList and
									// suggestplacelist index-aligned for the lookups in
									// afterTextChanged and onClickNewBack.
									suggestplacelist = newPlaces;
									sugList = newSugList;
									aAdapter = newAdapter;
									add_track_name.setAdapter(aAdapter);
									
									aAdapter.notifyDataSetChanged();
								}
							});
					}
				});
			}
		});
		
		
	}
	private SubPlaceEntity subplace;
	
	private String getAStory(){
		return one_story.getEditableText().toString();
	}
	public void onClickBack(View v){
		Intent data = new Intent(this,TrackZoneHomeAcitivity.class);
		setResult(RESULT_CANCELED, data);
		this.finish();
	}
	
	public void onClickNewBack(View v){
		Intent data = new Intent(this,TrackZoneHomeAcitivity.class);
		String address = add_track_name.getEditableText().toString();
		// With an empty name a toast is shown and the activity stays open.
		if(TextUtils.isEmpty(address)){
			Toast.makeText(this, "请填写足迹地址:)", Toast.LENGTH_SHORT).show();
		}else{
			// The lookup is an exact string match, so any difference in case or spacing gives -1,
			// which sends flag false and no coordinates.
			int i = sugList.indexOf(address);
			
			
			String time = add_track_of_time.getText().toString();
			// The float rating is sent as text; for example 3.5 stars becomes "3.5".
			String rate = ""+track_rate_bar.getRating();
			String oneStory = getAStory();
			Bundle dataSet = new Bundle(); 
			dataSet.putString("address", address);
			dataSet.putString("time",""+ time);
			dataSet.putString("rate", rate);
			dataSet.putString("snipet", oneStory);
			
			if(i!=-1){
				data.putExtra("flag", true);
				String lat = suggestplacelist.get(i).getLat();
				String lng =suggestplacelist.get(i).getLng();
				dataSet.putString("lat", lat);
				dataSet.putString("lng", lng);
			}else{
				data.putExtra("flag", false);
			}
			
			data.putExtras(dataSet);
			setResult(RESULT_OK, data);
			this.finish();
		}
	}
	
	/**
	 * Returns {latitude, longitude} from the provider's last known fix, or null when the provider
	 * has none.
	 */
	private double[] getLocation(String locationProvider){
		 LocationManager locationManager=(LocationManager)this.getSystemService(LOCATION_SERVICE);
		 
	       Location location=locationManager.getLastKnownLocation(locationProvider);
	       if(location!=null){
	           double lat = location.getLatitude();
	           double lon = location.getLongitude();
	            
	           System.out.println("Latitude ="+lat+" ,Longitud"+lon);
	           return new double[]{lat,lon};
	       }else{
	           System.out.println("无法定位 ");
	           return null;
	       }
	}
}
