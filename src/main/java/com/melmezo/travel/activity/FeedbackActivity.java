/*
 * Sends user feedback text to the server. A submit first reads the session id from preferences and
 * opens the login screen if there is none. Otherwise it sends the text, the session id and a
 * device string through TravelService on a background task. Results are posted back to the UI
 * thread through mHandler, and the flag field is written from that background thread.
 */
package com.melmezo.travel.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.melmezo.travel.R;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.views.WriteEditText;

import java.util.Timer;
import java.util.TimerTask;

public class FeedbackActivity extends BaseActivity {

	private ImageView backTosetting;
	private ImageView contentSubmit;
	private TravelService service;
	private WriteEditText feedbackContent;
	private boolean flag;
	private String sessionId = "";
	private CommonPreferenceDAO perferenceDao;
	/**
	 * Built once per instance from the device model and OS release; for model M and release R it
	 * holds "M;AndroidR".
	 */
	private final String from = Build.MODEL + ";Android" + Build.VERSION.RELEASE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advice_feedback);
		service = new TravelService();
		perferenceDao = new CommonPreferenceDAO(this);
		findViews();
		attachActionToViews();
		// The keyboard request is deferred 100 ms on a Timer thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager methodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				methodManager.showSoftInput(feedbackContent, 0);
			}
		}, 100);

	}

	private void attachActionToViews() {
		// The back button starts SettingActivity as a new activity rather than finishing this one.
		backTosetting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FeedbackActivity.this,
						SettingActivity.class);
				startActivity(intent);
			}
		});

		contentSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is read on the UI thread and captured in a final variable, untrimmed,
				// for the background task.
				final String content = feedbackContent.getText().toString();

				sessionId = perferenceDao.getSessionId();
				// "".equals(null) is false, so a null session id falls through to the second test
				// and also leads to login.
				if ("".equals(sessionId) || sessionId == null) {
					startActivity(new Intent().setClass(FeedbackActivity.this,
							LoginActivity.class));
				} else {
					httpManager.submit(new Runnable() {
						@Override
						public void run() {
							// The empty-text check happens inside the task; empty text shows the
							// failure toast and makes no service call.
							if (!"".equals(content)) {
								flag = service.invokeFeedBack(sessionId,
										content, from);
								// When invokeFeedBack returns false, no toast is posted and the
								// screen stays as it was.
								if (flag) {
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(
													FeedbackActivity.this,
													"提交意见成功",
													Toast.LENGTH_SHORT).show();
											startActivity(new Intent()
													.setClass(FeedbackActivity.this,
															SettingActivity.class));
										}
									});
								}
							} else {
								// Toasts must be shown on the UI thread
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(FeedbackActivity.this, "提交意见失败",
												Toast.LENGTH_SHORT).show();
									}
								});
							}

						}
					});
				}

			}
		});

	}

	private void findViews() {
		backTosetting = (ImageView) findViewById(R.id.back_to_setting);
		contentSubmit = (ImageView) findViewById(R.id.submit_feedback);
		feedbackContent = (WriteEditText) findViewById(R.id.feedback_content);
		feedbackContent.setFocusable(true);
		feedbackContent.setFocusableInTouchMode(true);
	}

}
