/*
 * Builds and sends a reply, either text typed with optional emoji or a voice recording, to a
 * travel or to one of its records. onCreate reads the target ids from the launching intent, and
 * initView wires the back, emoji, voice and send controls. Both the text and the voice paths end
 * in submitContent. It calls the comment service on the httpManager worker and attaches the
 * logged-in user's name and face to the returned comment. It then stores that comment as the
 * latest one in preferences, posts a result toast through mHandler and always finishes the
 * activity.
 */
package com.melmezo.travel.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.melmezo.travel.R;
import com.melmezo.travel.common.voice.VoiceDialog;
import com.melmezo.travel.common.voice.VoiceRecorderListener;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.service.dao.RecordDAO;
import com.melmezo.travel.service.dao.TravelDAO;
import com.melmezo.travel.service.dao.UserDAO;
import com.melmezo.travel.service.entity.CommentEntity;
import com.melmezo.travel.service.entity.RecordEntity;
import com.melmezo.travel.service.entity.TravelEntity;
import com.melmezo.travel.service.entity.UserEntity;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.utils.FaceManager;
import com.melmezo.travel.views.EmotionView;

import java.util.Timer;
import java.util.TimerTask;

public class ReplyActivity extends BaseActivity {
	/**
	 * Emoji board that takes turns with the soft keyboard; the emoji button and item clicks switch
	 * between the two modes.
	 */
	protected EmotionView expressionGriView;
	private EditText contentEditText;
	private TravelService service;
	private UserDAO userDAO;
	private ProgressDialog progressDialog;
	/**
	 * True while a submission is running; submitContent starts no new request while it is set, and
	 * the worker's finally block clears it.
	 */
	private boolean key;
	private CommonPreferenceDAO commonPreferenceDAO;

	private String travelId;
	private String recordId;
	private String replyId;
	private String hfUserId;
	private TravelDAO travelDAO;
	private RecordDAO recordDAO;
	private TravelEntity travelEntity;
	private VoiceDialog voiceDialog;
	/**
	 * Request code that onRequestPermissionsResult matches to know the voice permissions were
	 * asked for here.
	 */
	private static final int VOICE_PERMISSION = 100;
	private RecordEntity recordEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reply);
		service = new TravelService();
		travelId = getIntent().getStringExtra("travelId");
		recordId = getIntent().getStringExtra("recordId");
		replyId = getIntent().getStringExtra("replyId");
		hfUserId = getIntent().getStringExtra("hfUserId");
		// Missing optional ids become empty strings, so invokeComment receives "" rather than
		// null; travelId gets no such default.
		if (recordId == null)
			recordId = "";
		if (replyId == null)
			replyId = "";
		if (hfUserId == null)
			hfUserId = "";
		travelDAO = new TravelDAO(this);
		recordDAO = new RecordDAO(this);
		userDAO = new UserDAO(this);
        commonPreferenceDAO = new CommonPreferenceDAO(this);
		// An empty recordId means the reply targets the travel, loaded by travelId; otherwise the
		// record row is loaded, and the other entity stays null.
		if (TextUtils.isEmpty(recordId))
			travelEntity = travelDAO.getOne(null, " id = ?",
					new String[] { travelId });
		else {
			recordEntity = recordDAO.getOne(null, " id = ?",
					new String[] { recordId });
		}
		initView();
		// Opens the soft keyboard on the content field 500 ms after creation; the run method
		// executes on the Timer's own thread.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(contentEditText, 0);
			}
		}, 500);
	}

	private ImageView ibSmile = null;
	/**
	 * True means keyboard mode, so the next tap on the emoji button opens the emotion board and
	 * shows the keyboard icon.
	 */
	private boolean isShowSmile = true;

	private void initView() {
		findViewById(R.id.backImageViewButton).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		contentEditText = (EditText) findViewById(R.id.contentEditText);
		ibSmile = (ImageView) findViewById(R.id.faceIconButton);
		ibSmile.setVisibility(View.VISIBLE);
		ibSmile.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isShowSmile) {
					expressionGriView.showEmotionBoard();
					ibSmile.setBackgroundResource(R.drawable.btn_insert_keyboard);
					isShowSmile = false;
				} else {
					expressionGriView.showKeyboard();
					ibSmile.setBackgroundResource(R.drawable.face_icon);
					isShowSmile = true;
				}
			}
		});
		expressionGriView = (EmotionView) findViewById(R.id.emotion_view);
		expressionGriView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Inserts the chosen emoji at the caret (selection start), then returns to
				// keyboard mode with the same icon and flag reset a second toggle tap would do.
				int cursor = contentEditText.getSelectionStart();
				contentEditText.getText().insert(
						cursor,
						FaceManager.getInstance(ReplyActivity.this)
								.getImageByIndex(position));
				expressionGriView.showKeyboard();
				ibSmile.setBackgroundResource(R.drawable.face_icon);
				isShowSmile = true;
			}
		});
		findViewById(R.id.voiceButton).setVisibility(View.VISIBLE);
		findViewById(R.id.voiceButton).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Runtime permission checks exist only from Android 6.0 (M); older versions grant
				// permissions at install, so the dialog opens directly.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					// If any of the three is missing, all three are requested in one prompt, and
					// the dialog opens later from onRequestPermissionsResult instead of here.
					if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
							|| checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
							|| checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						requestPermissions(
								new String[] { Manifest.permission.RECORD_AUDIO,
										Manifest.permission.READ_EXTERNAL_STORAGE,
										Manifest.permission.WRITE_EXTERNAL_STORAGE },
								VOICE_PERMISSION);
					} else {
						initVoiceDialog();
					}
				} else {
					initVoiceDialog();
				}
			}
		});
		findViewById(R.id.submitImageViewButton).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						contentEditText.getText().toString();
						String content = contentEditText.getText().toString();
						// Only a zero-length text is rejected; whitespace-only text is still sent
						// because nothing is trimmed.
						if (content.isEmpty())
							Toast.makeText(ReplyActivity.this, "不能发送空内容哦:)",
									Toast.LENGTH_SHORT).show();
						else {
							// Text replies pass an empty voice path.
							submitContent(content, "");
						}
					}
				});
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only grantResults[0] is checked, which belongs to RECORD_AUDIO, the first entry in the
		// request array; a denial leaves the screen as it is.
		if (requestCode == VOICE_PERMISSION) {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				initVoiceDialog();
			}
		}
	}

	private void initVoiceDialog() {
		// Created on first use and reused afterwards, so the listener below is bound once.
		if (voiceDialog == null)
			voiceDialog = new VoiceDialog(this, new VoiceRecorderListener() {
				@Override
				public void onStart() {

				}

				@Override
				public void onComplete(String audioPath, int duration) {
					// Formats the duration as minutes and zero-padded seconds: 75 gives 1:15, and
					// 5 gives 0:05.
					int m = duration / 60;
					int s = duration % 60;
					String time = m + ":" + (s < 10 ? "0" : "") + s;

					// Voice replies send the formatted length as the content and the recorded file
					// path as the voice argument.
					submitContent(time, audioPath);
				}

				@Override
				public void onFailure(ServiceException e) {

				}

				@Override
				public void onCancel() {

				}
			});
		if (!voiceDialog.isShowing()) {
			voiceDialog.show();
		}
	}

	/**
	 * Sends content and voice path with the ids from onCreate. Success shows "评论成功!" and failure
	 * "评论失败!", and the screen closes in either case.
	 */
	private void submitContent(final String content, final String voice) {
		progressDialog = new ProgressDialog(ReplyActivity.this);
		progressDialog.show();
		if (!key) {
			key = true;
			// The network call runs on the httpManager worker; toasts are posted through mHandler
			// so they run on the main thread.
			httpManager.submit(new Runnable() {
				@Override
				public void run() {
					try {
						CommentEntity commentEntity = service.invokeComment(
								commonPreferenceDAO.getSessionId(), travelId,
								recordId, content, replyId, hfUserId, voice);
						UserEntity userEntity = userDAO.getOne(null, "id = ?",
								new String[] { commonPreferenceDAO.getLoginUserId() });
						// Both the server's comment and the local user row are required; if either
						// is null, the thrown ServiceException lands in the same failure branch as
						// a service error.
						if (commentEntity != null && userEntity != null) {
							
							commentEntity.setUserFace(userEntity.getFace());
							commentEntity.setUserName(userEntity.getName());
							
							// Saves the comment, now carrying the user's face and name, as the
							// latest comment in shared preferences.
							CommonPreferenceDAO preferenceDAO = new CommonPreferenceDAO(
									getApplicationContext());
							preferenceDAO.setLatestCommentEntity(commentEntity);
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(ReplyActivity.this, "评论成功!",
											Toast.LENGTH_LONG).show();
								}
							});
						} else {
							throw new ServiceException();
						}
					} catch (ServiceException e) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(ReplyActivity.this, "评论失败!",
										Toast.LENGTH_LONG).show();
							}
						});
					} finally {
						// Runs after success or failure: clears the in-flight flag, dismisses the
						// progress dialog and closes the activity.
						key = false;
						progressDialog.dismiss();
						finish();
					}
				}
			});
		}
	}
}
