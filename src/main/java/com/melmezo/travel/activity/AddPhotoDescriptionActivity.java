/*
 * Saves a photo, a typed description and an optional voice file from the "voicePath" extra as a
 * record in one of the logged-in user's travels. onResume reloads that user's travels, newest
 * first, on every return, so a travel made in CreateTravelActivity appears; a user with none is
 * sent to creation. The chosen travel is kept as the last-edit travel id in preferences, which the
 * chooser, onResume and the save all share. The save runs in a Runnable given to httpManager. It
 * inserts the record, calls updateTravel for its travel and opens MineTravelDetailSimpleActivity,
 * and the OK button stays disabled until it ends.
 */
package com.melmezo.travel.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melmezo.travel.R;
import com.melmezo.travel.common.adapter.EditTravelListAdapter;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.service.dao.RecordDAO;
import com.melmezo.travel.service.dao.TravelDAO;
import com.melmezo.travel.service.entity.RecordEntity;
import com.melmezo.travel.service.entity.TravelEntity;
import com.melmezo.travel.utils.PhotoInfo;
import com.melmezo.travel.utils.StringUtils;
import com.melmezo.travel.utils.ToastUtil;
import com.melmezo.travel.views.WriteEditText;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AddPhotoDescriptionActivity extends BaseActivity {
	private CommonPreferenceDAO preferenceDAO;
	private TravelDAO travelDAO;
	private RecordDAO recordDAO;
	private ArrayList<TravelEntity> travelList;
	private String filePath;
	private String voicePath;
	private ListView editTravelListView;
	private TextView travelTextView;
	private WriteEditText contentEditText;

	/**
	 * Read from the "photoposition" extra, 0 when the extra is absent.
	 */
	private int position = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_photo_description);

		this.preferenceDAO = new CommonPreferenceDAO(this);
		this.travelDAO = new TravelDAO(this);
		this.recordDAO = new RecordDAO(this);
		this.filePath = this.getIntent().getStringExtra("path");
		this.voicePath = this.getIntent().getStringExtra("voicePath");
		this.position = this.getIntent().getIntExtra("photoposition", 0);
		this.initView();

		// Asks for the soft keyboard on the description box 500 ms after creation; the TimerTask
		// runs on the Timer's own thread.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(contentEditText, 0);
			}
		}, 500);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The "order by" clause is appended to the selection, so rows arrive newest cTime first.
		this.travelList = this.travelDAO.query(
				null,
				"userId = ? order by cTime desc",
				new String[] { this.preferenceDAO.getLoginUserId() },
				null);//重新获取下TravelList
		// With no travels the user is sent to create one and this screen closes, so the else
		// branch can rely on at least one row.
		if (this.travelList.size() == 0) {
			this.startActivity(new Intent(this, CreateTravelActivity.class));
			this.finish();
		} else {
			// If the remembered id is not in the list, show stays 0 (the newest travel) and the
			// preference is set to that travel.
			int show = 0;
			String lastEditTravelId = this.preferenceDAO.getLastEditTravelId();//获取用户最近编辑的游记travelId.
			if (!TextUtils.isEmpty(lastEditTravelId)) { //若travelId不为空
				for (int i = 0; i < travelList.size(); i++) {
					if (travelList.get(i).getId().equals(lastEditTravelId)) {
						show = i;
						break;
					}
				}
			}
			this.preferenceDAO.setLastEditTravelId(this.travelList.get(show).getId());
			// Rows are shifted by one for the create entry at row 0, so index show is row show +
			// 1; e.g. a remembered id found at index 2 marks row 3.
			EditTravelListAdapter adapter = new EditTravelListAdapter(
					AddPhotoDescriptionActivity.this, this.travelList, show + 1);
			editTravelListView.setAdapter(adapter);
			this.travelTextView.setText(this.travelList.get(show).getTitle());
		}
	}

	private void initView() {
		this.travelTextView = ((TextView) this.findViewById(R.id.editTravelTextView));
		this.editTravelListView = ((ListView) this.findViewById(R.id.editTravelListView));

		//隐藏软键盘
		this.findViewById(R.id.rootView).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps on the background call toggleSoftInput with HIDE_NOT_ALWAYS.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);   
	            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		
		this.contentEditText = ((WriteEditText) this.findViewById(R.id.contentEditText));

		this.findViewById(R.id.chooseTravelRelativeLayout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (AddPhotoDescriptionActivity.this.editTravelListView.getVisibility() == View.VISIBLE) {
					AddPhotoDescriptionActivity.this.editTravelListView.setVisibility(View.INVISIBLE);
				} else {
					AddPhotoDescriptionActivity.this.editTravelListView.setVisibility(View.VISIBLE);
				}
			}
		});
		this.editTravelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Row 0 opens travel creation; on return, onResume rebuilds the list and adapter
				// so the new travel can be picked. Other rows map to index position - 1.
				if (position == 0) {
					Intent createintent = new Intent(
							AddPhotoDescriptionActivity.this.getApplicationContext(),
							CreateTravelActivity.class);
					AddPhotoDescriptionActivity.this.startActivity(createintent);
				} else {
					EditTravelListAdapter adapter = (EditTravelListAdapter) AddPhotoDescriptionActivity.this.editTravelListView
							.getAdapter();
					adapter.setCurrentItem(position);
					adapter.notifyDataSetChanged();
					// Hidden with GONE after a pick, while the header tap alternates with
					// INVISIBLE; either way the next header tap shows it again.
					AddPhotoDescriptionActivity.this.editTravelListView.setVisibility(View.GONE);
					if (AddPhotoDescriptionActivity.this.travelList != null) {
						if (position != 0) {
							TravelEntity entity = AddPhotoDescriptionActivity.this.travelList.get(position - 1);
							AddPhotoDescriptionActivity.this.preferenceDAO.setLastEditTravelId(entity.getId());
							AddPhotoDescriptionActivity.this.travelTextView.setText(entity.getTitle());
						}
					}

				}
			}

		});

		this.findViewById(R.id.topLeftImageButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

		this.findViewById(R.id.topRightImageButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				//防止重复提交，添加完成前禁用按钮
				AddPhotoDescriptionActivity.this.findViewById(R.id.topRightImageButton).setClickable(false);
				// The button is enabled again only in the finally block, after success, an
				// exception or the early return.
				AddPhotoDescriptionActivity.this.httpManager.submit(new Runnable() {

					@SuppressWarnings("deprecation")
					@Override
					public void run() {
						try {
							String info = "" + AddPhotoDescriptionActivity.this.contentEditText.getText().toString().trim();
							// No remembered travel: the method returns early, and finally still
							// re-enables the button.
							if (TextUtils.isEmpty(AddPhotoDescriptionActivity.this.preferenceDAO
									.getLastEditTravelId())) {
								return;
							}
							PhotoInfo imageInfo = new PhotoInfo(AddPhotoDescriptionActivity.this, filePath, false);
							int width = imageInfo.getWidth();
							int height = imageInfo.getHeight();

							RecordEntity record = new RecordEntity();
							record.setRecordType(6);
							// cTime and time come from two separate clock reads in seconds, so
							// they can differ by one if a second boundary falls between them.
							record.setcTime("" + System.currentTimeMillis() / 1000);
							record.setTime("" + System.currentTimeMillis() / 1000);
							record.setTravelId(AddPhotoDescriptionActivity.this.preferenceDAO.getLastEditTravelId());
							record.setUserId(AddPhotoDescriptionActivity.this.preferenceDAO.getLoginUserId());
							record.setWidth(width);
							record.setHeight(height);
							record.setPic(AddPhotoDescriptionActivity.this.filePath);
							// Null when the intent had no "voicePath" extra.
							record.setVoice(voicePath);
							record.setInfo(info);
							record.setDay(StringUtils.convertSecondsToYYMMDDString(System
									.currentTimeMillis()));
							AddPhotoDescriptionActivity.this.recordDAO.insertRecord(record);
							// updateTravel takes the travel id the record was just saved under.
							AddPhotoDescriptionActivity.this.recordDAO.updateTravel(record.getTravelId());
							Intent intent = new Intent(AddPhotoDescriptionActivity.this.getApplicationContext(),
									MineTravelDetailSimpleActivity.class);
							AddPhotoDescriptionActivity.this.startActivity(intent);
							AddPhotoDescriptionActivity.this.finish();
						} catch (Exception e) {
							ToastUtil.show(AddPhotoDescriptionActivity.this, "尴尬！添加失败");
						} finally {
							AddPhotoDescriptionActivity.this.findViewById(R.id.topRightImageButton).setClickable(true);
						}
					}
				});
			}
		});

	}
}
