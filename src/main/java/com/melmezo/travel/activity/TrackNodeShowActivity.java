/*
 * Shows one track node, received as a serialized "target" extra, and lets its owner edit the
 * address, rating and story while any other user can only view it. onCreate stores the entity and
 * creates the service and preference DAO before initView runs. initView uses that entity and DAO
 * to choose the mode, fill the widgets and keep the loaded values in the old* fields. The back
 * handler compares those old values with the widgets' current values, then either closes or offers
 * to save. Saving and deleting run on httpManager and report their outcome by broadcasting the
 * track zone screen's update or delete action.
 */
package com.melmezo.travel.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.melmezo.travel.R;
import com.melmezo.travel.common.adapter.TrackNodeShowGridAdapter;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.service.entity.TrackEntity;
import com.melmezo.travel.service.entity.TrackPhotoEntity;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.utils.StringUtils;
import com.melmezo.travel.utils.ToastUtil;
import com.melmezo.travel.views.MultiSelectDialog;

import java.util.ArrayList;

public class TrackNodeShowActivity extends BaseActivity {

	private TextView track_node_show_btime;
	private EditText track_node_show_address;
	private RatingBar track_node_show_rate;
	private EditText track_node_show_story;
	private GridView track_node_show_photos;
	private ImageView track_node_show_delete;
	
	private TravelService service;
	private CommonPreferenceDAO dao;
	private boolean isSelf = true;
	
	private float oldRate;
	private float newRate;
	private String oldAddress;
	private String newAddress;
	private String oldStory;
	private String newStory;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.track_node_show);
		// The entity has to be assigned here, before initView, because initView reads it for both
		// the ownership check and every displayed value.
		trackEntity = (TrackEntity) getIntent().getSerializableExtra("target");
		service = new TravelService();
		dao = new CommonPreferenceDAO(this);
		initView();
	}
	
	private void initView() {
		track_node_show_btime = (TextView) findViewById(R.id.track_node_show_btime);
		track_node_show_address = (EditText) findViewById(R.id.track_node_show_address);
		track_node_show_rate = (RatingBar) findViewById(R.id.track_node_show_rate);
		track_node_show_story = (EditText) findViewById(R.id.track_node_show_story);
		track_node_show_photos = (GridView) findViewById(R.id.track_node_show_photos);
		track_node_show_delete = (ImageView) findViewById(R.id.track_node_show_delete);
		
		// Editing is enabled only when the logged-in user id equals the node's user id; any other
		// user, including one with no matching id, gets observe mode.
		isSelf = dao.getLoginUserId().equals(trackEntity.getUserId());
		
		if (isSelf) { // if host watch
			editMode();
		}else {
			observeMode();
		}
		
		// bTime is a numeric string that is parsed as a long and scaled by 1000, so "1500000000"
		// becomes 1500000000000 before formatting; a non-numeric value throws
		// NumberFormatException here.
		track_node_show_btime.setText(StringUtils.convertSecondsToYYMMDDString(Long.parseLong(trackEntity.getbTime()) * 1000));
		oldAddress = trackEntity.getAddress();
		track_node_show_address.setText(oldAddress);
		
		// The rating arrives as a string such as "3.5" and is kept in oldRate so the back handler
		// can detect changes.
		oldRate = Float.parseFloat(trackEntity.getEvaluate());
		track_node_show_rate.setRating(oldRate);
		
		oldStory = trackEntity.getTitle();
		track_node_show_story.setText(oldStory);
		
		// When the photo list is null, the grid gets no adapter and stays empty.
		photos = trackEntity.getPhotoList();
		if (photos != null) {
			track_node_show_photos
			.setAdapter(new TrackNodeShowGridAdapter(this, photos, mHandler));
		}
		
	}
	
	ArrayList<TrackPhotoEntity> photos;
	private TrackEntity trackEntity;

	private void observeMode() {
		track_node_show_address.setEnabled(false);
		track_node_show_address.setFocusable(false);
		track_node_show_address.setFocusableInTouchMode(false);
		
		// Indicator mode makes the rating bar display-only, so a viewer cannot change the stars.
		track_node_show_rate.setIsIndicator(true);
		
		track_node_show_story.setEnabled(false);
		
		track_node_show_delete.setVisibility(View.GONE);
		
	}

	private void editMode() {
		track_node_show_address.setEnabled(true);
		track_node_show_address.setFocusable(true);
		track_node_show_address.setFocusableInTouchMode(true);
		
		track_node_show_rate.setIsIndicator(false);
		
		track_node_show_story.setEnabled(true);
		track_node_show_story.setEnabled(true);
		track_node_show_story.setFocusable(true);
	
		track_node_show_delete.setVisibility(View.VISIBLE);
		
		/**
		 * 点击空白区域隐藏键盘
		 */
		findViewById(R.id.rootView).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This listener is installed only in edit mode, so a tap on the blank root area
				// toggles the soft keyboard only for the owner.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
	}
	
	/**
	 * The current widget values go into the new* fields here, and the save dialog's request and
	 * broadcast read them later.
	 */
	public void onClickBackToTrackZone(View view) {
		if (isSelf) {
			newAddress = track_node_show_address.getEditableText().toString();
			newRate = track_node_show_rate.getRating();
			newStory = track_node_show_story.getEditableText().toString();
			
			// The screen closes directly only when all three values match; for example, a rating
			// moved from 3.5 to 4.0 opens the save prompt even if the text is unchanged.
			if ((oldRate == newRate) & (newAddress.equals(oldAddress)) & (newStory.equals(oldStory))) {
				finish();
			}else {
				//call a dialog to remind user to save
				remindUserToSaveOrNot();
			}
		}else {
			finish();
		}
		
	}
	
	public void onClickDeleteNode(View view) {
		final MultiSelectDialog dialog = new MultiSelectDialog(this);
		dialog.setTitle(null);
		dialog.addBtn("删除足迹", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The delete request runs off the UI thread, and the delete broadcast goes out
				// only after the service call returns; any exception is just printed.
				httpManager.submit(new Runnable() {
					@Override
					public void run() {
						try {
							service.invokeDelTrack(dao.getSessionId(), trackEntity.getId());
							Intent intent = new Intent(TrackZoneHomeAcitivity.DELETE_ACTION);
							sendBroadcast(intent);
							finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				dialog.dismiss();
				// The screen closes as soon as the request is queued, without waiting for the
				// server.
				finish();
			}
		});
		dialog.addBtn("选择图片删除", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		dialog.show();
	}
	
	/**
	 * The negative button discards the edits and closes, and the positive button queues the save
	 * and then closes.
	 */
	public void remindUserToSaveOrNot() {
		 AlertDialog dialog = 
				 new AlertDialog.Builder(this)
			.setTitle("提示")
			.setMessage("您对足迹的修改是否保存?")
			.setNegativeButton("直接退出", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}).setPositiveButton("保存并退出", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					httpManager.submit(new Runnable() {
						@Override
						public void run() {
							try {
								// Only address, story and rating take the edited values; lat, lng
								// and bTime are sent back unchanged, and the rating is turned into
								// text by float concatenation, so 4 becomes "4.0".
								service.invokeEditTrack(dao.getSessionId(), trackEntity.getId(),
										newAddress, newStory, trackEntity.getLat(), trackEntity.getLng(),
										trackEntity.getbTime(), newRate+"");
								Intent intent = new Intent(TrackZoneHomeAcitivity.UPDATE_ACTION);
								intent.putExtra("address", newAddress);
								intent.putExtra("title", newStory);
								intent.putExtra("evaluate", newRate+"");
								sendBroadcast(intent);
								finish();
							} catch (ServiceException e) {
								e.printStackTrace();
								// The failure toast is posted through mHandler because this
								// runnable runs on the httpManager worker, not on the UI thread.
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										ToastUtil.show(TrackNodeShowActivity.this, R.string.network_bad);
									}
								});
							}
						}
					});
					finish();
				}
			}).create();
		   
		   dialog.show();
	}
	
}
