/*
 * Lets the user edit one photo record: its caption, the day it belongs to and an attached voice
 * clip, or delete it. onCreate loads the record by the id passed in the intent, falling back to a
 * local id, and initView then fills the views and wires every button. Caption and voice changes
 * stay in the in-memory RecordEntity until the save button writes it through RecordDAO on
 * httpManager's thread. A day picked in the date dialog is written at once instead. Failures from
 * background work are shown by posting a toast through mHandler.
 */
package com.melmezo.travel.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melmezo.travel.R;
import com.melmezo.travel.common.image.ImageLoadView;
import com.melmezo.travel.common.voice.VoiceDialog;
import com.melmezo.travel.common.voice.VoicePlayer;
import com.melmezo.travel.common.voice.VoiceRecorderListener;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.service.dao.RecordDAO;
import com.melmezo.travel.service.entity.RecordEntity;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.utils.ImageUtils;
import com.melmezo.travel.utils.StringUtils;
import com.melmezo.travel.utils.ToastUtil;
import com.melmezo.travel.views.VoiceButton;
import com.melmezo.travel.views.WriteEditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 相片编辑
 */
public class PhotoEditActivity extends BaseActivity {

	private RecordDAO recordDAO;

	/**
	 * Taken from the intent extra. If the record was matched through localId, it is replaced with
	 * the record's own id.
	 */
	private String recordId;

	private WriteEditText contentEditText;

	private TextView dateTextView;
	
	private TextView hourTextView;

	private VoiceButton voiceButton;

	private ImageButton rightImageButton;

	private ImageButton addVoiceButton;

	/**
	 * The record being edited. It is loaded once in onCreate and changed in place by the caption,
	 * voice and date handlers before being written back.
	 */
	private RecordEntity recordEntity;

	private CommonPreferenceDAO preferenceDAO;

	private TravelService service;

	/**
	 * Request code that onRequestPermissionsResult matches to open the recorder once the
	 * permissions are granted.
	 */
	private static final int VOICE_PERMISSION = 100;

	/**
	 * Created lazily by initVoiceDialog and reused on later taps.
	 */
	private VoiceDialog voiceDialog;

	/**
	 * Id passed to showDialog and switched on in onCreateDialog.
	 */
	private static final int DATE_DIALOG = 0;

	/**
	 * Reused by the date dialog callback to build the chosen day.
	 */
	private Calendar calendar = null;

	/**
	 * Initial selection of the date dialog. Month is zero-based like Calendar.MONTH, so a stored
	 * month "03" becomes 2.
	 */
	private int Year;
	private int Month;
	private int Day;

	/**
	 * Day of the record as stored; the substring parsing in initView expects the yyyy-MM-dd form.
	 */
	private String date;

	/**
	 * Last six characters of the formatted record time, shown in hourTextView.
	 */
	private String time;

	/**
	 * Milliseconds between the start of the record's day and the record's timestamp. onDateSet
	 * adds it to the new day's start so the time of day survives a date change.
	 */
	private long Time ;

	private ImageLoadView photoEditImageLoadView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_edit);

		recordId = getIntent().getStringExtra("recordId");
		
		recordDAO = new RecordDAO(this);
		preferenceDAO = new CommonPreferenceDAO(this);
		service = new TravelService();

		// Looks up by id first and falls back to localId. If neither matches there is nothing to
		// edit, so the activity closes before initView can read a null entity.
		recordEntity = recordDAO.getOne(null, "id = ?", new String[] { recordId });

		if(recordEntity == null){
			recordEntity = recordDAO.getOne(null, "localId = ?", new String[] { recordId });
			
			if(recordEntity == null){
				finish();
				return;
			}else{
				recordId = recordEntity.getId();
			}
		}


		initView();
		//弹出软键盘
		new Timer().schedule(new TimerTask() {  
			@Override  
			public void run() { 
				InputMethodManager methodManager = (InputMethodManager) getSystemService(BaseActivity.INPUT_METHOD_SERVICE);  
				methodManager.showSoftInput(contentEditText, 0);  
			}  
		}, 500);  
	}

	private void initView() {


		// Tapping empty space toggles the soft keyboard.
		findViewById(R.id.rootView).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
						.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

			}

		});

		contentEditText = (WriteEditText) findViewById(R.id.contentEditText);

		contentEditText.setText(recordEntity.getInfo());

		CharSequence text = contentEditText.getText();

		// 将光标移至文字末尾

		if (text instanceof Spannable) {

			Spannable spanText = (Spannable) text;

			Selection.setSelection(spanText, text.length());

		}

		rightImageButton = (ImageButton) findViewById(R.id.photoRightImageButton);

		voiceButton = (VoiceButton) findViewById(R.id.photoEditVoiceBtn);

		addVoiceButton = (ImageButton) findViewById(R.id.photoEditAddVoiceBtn);

		calendar = Calendar.getInstance();

		dateTextView = (TextView) findViewById(R.id.dateTextView);
		hourTextView = (TextView) findViewById(R.id.hourTextView);

		date = recordEntity.getDay();

		// The record time is stored as whole seconds in a string and scaled to milliseconds. The
		// next two statements derive Time as the offset inside the day: a record 30,600 seconds
		// after its day's start gives Time = 30,600,000 ms.
		String timeString = StringUtils
				.convertSecondsToMMDDHHMMString((Long.parseLong(recordEntity
						.getTime())) * 1000);

		//	时间戳 
		long dayStartSeconds = StringUtils.convertYYMMDDtoSeconds(recordEntity.getDay());

		//获取时
		Time = (Long.parseLong(recordEntity.getTime())) * 1000 - dayStartSeconds * 1000;


		try {
			// Keeps the last six characters of the formatted string for the hour label.
			time = (String) timeString.subSequence(timeString.length() - 6,
					timeString.length());

			// Assumes yyyy-MM-dd: characters 0 to 4 are the year, 5 to 7 the month, and 8 onward
			// the day.
			String yearString = date.substring(0, 4);

			String monthString = date.substring(5, 7);

			String dayString = date.substring(8, date.length());

			Year = Integer.parseInt(yearString);
			Month = Integer.parseInt(monthString) - 1;
			Day = Integer.parseInt(dayString);

		} catch (Exception e) {
			// Any exception in the block above, such as a null or too-short date or a non-numeric
			// part, makes the date dialog open on today instead.
			Year = calendar.get(Calendar.YEAR);
			Month = calendar.get(Calendar.MONTH);
			Day = calendar.get(Calendar.DAY_OF_MONTH);
		}

		dateTextView.setText(date);
		hourTextView.setText(time);
		
		// TYPE_NULL keeps these labels from opening an input method, so the date can only change
		// through the dialog.
		dateTextView.setInputType(InputType.TYPE_NULL);
		hourTextView.setInputType(InputType.TYPE_NULL);

		findViewById(R.id.dateEdit).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				InputMethodManager imm = (InputMethodManager) PhotoEditActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);

				// Hides the keyboard first, then shows the picker. showDialog builds the dialog
				// through onCreateDialog on first use and reuses it afterwards, so Year, Month and
				// Day only seed the first showing.
				imm.hideSoftInputFromWindow(findViewById(R.id.dateEdit)
						.getWindowToken(), 0);
				showDialog(DATE_DIALOG);
			}
		});

		// Only one of the two buttons is visible: play when a clip path is stored, add otherwise.
		if (TextUtils.isEmpty(recordEntity.getVoice())) {
			voiceButton.setVisibility(View.GONE);
			addVoiceButton.setVisibility(View.VISIBLE);
		} else {
			voiceButton.setVisibility(View.VISIBLE);
			addVoiceButton.setVisibility(View.GONE);
		}

		voiceButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!TextUtils.isEmpty(recordEntity.getVoice())) {
					// The player callbacks switch the icon to pause and run the animation for the
					// clip length when playback starts, then restore the play icon when it stops.
					VoicePlayer.getInstance().play(recordEntity.getVoice(),
							new VoicePlayer.VoicePlayCallback() {

								@Override
								public void onVoiceStopCallback() {

									voiceButton
											.setImageResource(R.drawable.voice_play);

									voiceButton.stopPlayAnimation();

								}

								@Override
								public void onVoiceStartCallback(long time) {
									voiceButton
											.setImageResource(R.drawable.voice_pause);
									voiceButton.startPlayAnimation(time);
								}

								@Override
								public void onTimeChange(long second) {
								}

							});
				}
			}
		});

		addVoiceButton.setOnClickListener(new OnClickListener() {

			@TargetApi(Build.VERSION_CODES.M)
			@Override
			public void onClick(View v) {
				// On API level M and above these are runtime permissions. If any of the three is
				// missing, all three are requested and the recorder opens from
				// onRequestPermissionsResult. Older versions open it directly.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
						&& (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
								|| checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
					requestPermissions(
									new String[] { Manifest.permission.RECORD_AUDIO,
											Manifest.permission.READ_EXTERNAL_STORAGE,
											Manifest.permission.WRITE_EXTERNAL_STORAGE },
									VOICE_PERMISSION);
				} else {
					initVoiceDialog();
				}
			}
		});

		findViewById(R.id.photoLeftImageButton).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		findViewById(R.id.photoDeleteImageButton).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								PhotoEditActivity.this);
						// Deletion needs confirmation, and setCancelable(false) stops the dialog
						// from being dismissed without choosing a button.
						builder.setMessage("确定要删除该图片?").setCancelable(false)
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
												int id) {
										// On the background executor, deletes the record and then
										// calls updateTravel with the record's travel id. Only if
										// both succeed does it open MineTravelDetailSimpleActivity
										// and close this screen.
										httpManager.submit(new Runnable() {
											@Override
											public void run() {
												try {
													recordDAO
													.delete(recordEntity);
												recordDAO
													.updateTravel(recordEntity.getTravelId());
												Intent mIntent = new Intent(getApplicationContext(), MineTravelDetailSimpleActivity.class);
												startActivity(mIntent);
												finish();
												}catch (final ServiceException e) {
													mHandler.post(new Runnable() {
														@Override
														public void run() {
															ToastUtil.show(
																	getApplicationContext(),
																	"尴尬！更新失败");
														}
													});
												}
											}
										});

									}
								})
								.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                int id) {
                                        dialog.cancel();
                                    }
                                });
						
						AlertDialog alert = builder.create();
						alert.setTitle(R.string.dialog_point);
						alert.show();
					}
				});

		rightImageButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Read on the UI thread before the task is queued, with surrounding whitespace
				// trimmed.
				final String content = contentEditText.getText().toString().trim();

				// Disabled so repeated taps cannot queue several updates. The finally block
				// re-enables it whether or not the write succeeded.
				rightImageButton.setClickable(false);

				httpManager.submit(new Runnable() {

					@Override
					public void run() {
						try {

							recordEntity.setInfo(content);

							if (recordEntity.getState() != 1) {
								recordEntity.setState(2);
							}

							// Passes the whole entity, including any voice path and duration set
							// by the recorder in this session. Leaving through the back button
							// skips this call.
							recordDAO.update(recordEntity,
									"id = ?",
									new String[] { recordEntity.getId() });

							finish();

						} catch (final ServiceException e) {

							mHandler.post(new Runnable() {

								@Override
								public void run() {
									ToastUtil.show(getApplicationContext(),
											"尴尬！更新失败");

								}
							});
						} finally {
							rightImageButton.setClickable(true);
						}
					}
				});
			}
		});

		photoEditImageLoadView = (ImageLoadView) findViewById(R.id.photoEditImageLoadView);
		// Asks converImageUrl for a 100 by 100 variant of the stored picture.
		photoEditImageLoadView.setImageUrl(
				ImageUtils.converImageUrl(100, 100, "f", recordEntity.getPic()),
				mHandler);
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// grantResults is empty when the request is cancelled, hence the length check. Every
		// result must be granted.
		if (requestCode == VOICE_PERMISSION && grantResults.length > 0
				&& allGranted(grantResults)) {
			initVoiceDialog();
		}
	}

	/**
	 * Returns true for an empty array, which is why the caller also checks the length.
	 */
	private boolean allGranted(int[] grantResults) {
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	private void initVoiceDialog() {
		// Built once, so later taps show the same dialog and listener.
		if (voiceDialog == null) {
			voiceDialog = new VoiceDialog(PhotoEditActivity.this,
					new VoiceRecorderListener() {

						@Override
						public void onStart() {

						}

						@Override
						public void onFailure(ServiceException e) {

						}

						@Override
						public void onComplete(String filePath, int duration) {
							// Stores the new clip only in memory; the save button's update writes
							// it. Showing the play button lets the clip be played at once.
							recordEntity.setVoice(filePath);
							recordEntity.setDuration(duration);
							voiceButton.setVisibility(View.VISIBLE);
							addVoiceButton.setVisibility(View.GONE);
						}

						@Override
						public void onCancel() {

						}
					});
		}
		// Avoids calling show on a dialog that is already visible.
		if (!voiceDialog.isShowing()) {
			voiceDialog.show();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Only DATE_DIALOG is built; any other id returns null.
		switch (id) {
		case DATE_DIALOG:

			dialog = new DatePickerDialog(PhotoEditActivity.this,
					new DatePickerDialog.OnDateSetListener() {

						@SuppressLint("SimpleDateFormat")
						@Override
						public void onDateSet(DatePicker dp, int year,
								int month, int dayOfMonth) {
							// Only year, month and day are set on the shared calendar; the
							// formatter below ignores the time fields.
							calendar.set(Calendar.YEAR, year);
							calendar.set(Calendar.MONTH, month);
							calendar.set(Calendar.DATE, dayOfMonth);
							SimpleDateFormat df = new SimpleDateFormat(
									"yyyy-MM-dd");
							dateTextView.setText(df.format(calendar.getTime()));
							String timString = df.format(calendar.getTime());
							// New timestamp = start of the chosen day in milliseconds plus Time.
							// For example, a day start of 86,400 s and a Time of 30,600,000 ms
							// give 117,000,000 ms, which is stored as 117,000 seconds.
							long newtime = StringUtils.convertYYMMDDtoSeconds(timString) * 1000 + Time;
							// Picking the same day changes nothing. A different day is written
							// through updateRecord immediately, independent of the save button.
							if(!recordEntity.getDay().equals(df.format(calendar.getTime()))){
								recordEntity.setTime(""+newtime/1000);
								recordEntity.setDay(df.format(calendar.getTime()));
								recordDAO
								.updateRecord(recordEntity);
							}
						}
					}, Year, Month, Day);
		default:
			break;
		}
		return dialog;
	}

}
