/*
 * Posts a text comment on a photo, optionally as a reply to another comment and user passed in as
 * intent extras. The submit handler sends the comment through TravelService on httpManager's
 * thread using the stored session id. It then loads the logged-in user from UserDAO to fill in the
 * comment's face and name. A null comment or user is turned into a ServiceException, so both cases
 * take the failure path. Result toasts are posted to the UI thread through mHandler, and the
 * screen closes after every attempt.
 */
package com.melmezo.travel.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.melmezo.travel.R;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.service.dao.RecordDAO;
import com.melmezo.travel.service.dao.TravelDAO;
import com.melmezo.travel.service.dao.UserDAO;
import com.melmezo.travel.service.entity.CommentEntity;
import com.melmezo.travel.service.entity.UserEntity;
import com.melmezo.travel.service.exception.ServiceException;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 相片回复
 */
public class PhotoReplyActivity extends BaseActivity {

	private TravelService service;

	private UserDAO userDAO;

	private TravelDAO travelDAO;

	private String photoId;

	private String replyId;

	private String hfUserId;

	private RecordDAO recordDAO;

	private CommonPreferenceDAO commonPreferenceDAO;

	/**
	 * True while a submission is in flight, so further taps are ignored. It is cleared in the
	 * finally block of the background task.
	 */
	private boolean key;

	private EditText contentEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reply);

		service = new TravelService();

		photoId = getIntent().getStringExtra("photoId");
		replyId = getIntent().getStringExtra("replyId");
		hfUserId = getIntent().getStringExtra("hfUserId");
		// Missing reply extras become empty strings, so a plain comment passes empty values to
		// invokePhotoComment rather than nulls.
		if(replyId==null){
			replyId="";
		}
		if(hfUserId==null){
			hfUserId="";
		}
		
		commonPreferenceDAO = new CommonPreferenceDAO(this);
		userDAO = new UserDAO(this);

		initView();
		
		
		//弹出软键盘
		new Timer().schedule(new TimerTask() {  
			// Requests the keyboard for the comment field 500 ms after creation, from the Timer's
			// thread.
			@Override  
			public void run() { 
				InputMethodManager methodManager = (InputMethodManager) getSystemService(BaseActivity.INPUT_METHOD_SERVICE);  
				methodManager.showSoftInput(contentEditText, 0);  
			}  
		}, 500);  
	}

	private void initView() {

		findViewById(R.id.backImageViewButton).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.rootView).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
						.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

			}

		});

		contentEditText = (EditText) findViewById(R.id.contentEditText);

		findViewById(R.id.submitImageViewButton)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						try {

							if (!key) {

								key = true;
								contentEditText.getText().toString();
								// Read on the UI thread before the task runs, and sent without
								// trimming.
								final String content = contentEditText.getText()
										.toString();
								httpManager.submit(new Runnable() {
									@Override
									public void run() {

										try {
											CommentEntity commentEntity = service
													.invokePhotoComment(
															commonPreferenceDAO
																	.getSessionId(),
															photoId, content,
															replyId, hfUserId);
											UserEntity userEntity = userDAO
													.getOne(null,
															"id = ?",
															new String[] { commonPreferenceDAO
																	.getLoginUserId() });
											if (commentEntity == null
													|| userEntity == null) {
												throw new ServiceException();
											} else {
												commentEntity.setUserFace(userEntity.getFace());
												commentEntity.setUserName(userEntity.getName());
												
												new CommonPreferenceDAO(getApplicationContext());
												
												// a toast needs the UI thread's looper
												mHandler.post(new Runnable() {
													@Override
													public void run() {
														Toast.makeText(PhotoReplyActivity.this,"评论成功!" ,Toast.LENGTH_LONG).show();
													}
												});
											}
										} catch (final ServiceException e) {
											mHandler.post(new Runnable() {
												@Override
												public void run() {
													Toast.makeText(PhotoReplyActivity.this,"评论失败!" , Toast.LENGTH_LONG).show();
				
												}
											});
										} finally {
											// Runs after success or failure. It releases the flag
											// and closes the activity, so the typed text is not
											// kept after a failed attempt.
											key = false;
											finish();
										}
									}
								});
							}

						} catch (ServiceException e) {
							Toast.makeText(PhotoReplyActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
}
