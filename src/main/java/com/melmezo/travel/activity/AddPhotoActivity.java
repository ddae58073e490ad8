/*
 * Lets the user attach a description to the photo named by the "path" extra and save it as a
 * record under a travel. onCreate builds the DAOs and reads the path before initView wires the
 * views, because the click handlers read those fields. The travel chooser lists travels whose
 * state is "1", below a leading row that opens CreateTravelActivity. The chosen travel is kept as
 * the last-edit travel id in preferences. The OK button hands the save to httpManager, which
 * measures the photo, inserts a record, raises that travel's photo count and opens
 * MineTravelDetailSimpleActivity.
 */
package com.melmezo.travel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import com.melmezo.travel.views.WriteEditText;

import java.util.ArrayList;

public class AddPhotoActivity extends BaseActivity {
	private CommonPreferenceDAO preferenceDAO;
	private TravelDAO travelDAO;
	private RecordDAO recordDAO;
	/**
	 * Travels with state "1" in query order; list row n (n ≥ 1) maps to index n - 1, because row 0
	 * is the create-travel entry.
	 */
	private ArrayList<TravelEntity> travelList;
	private String filePath;
	private ListView editTravelListView;
	private TextView travelTextView;
	private WriteEditText contentEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_photo_list);

		this.preferenceDAO = new CommonPreferenceDAO(this);
		this.travelDAO = new TravelDAO(this);
		this.recordDAO = new RecordDAO(this);
		// Null if the launching intent had no "path" extra; it is read only when OK is pressed.
		this.filePath = this.getIntent().getStringExtra("path");
		this.initView();
	}

	private void initView() {
		this.travelTextView = ((TextView) this.findViewById(R.id.editTravelTextView));
		this.editTravelListView = ((ListView) this.findViewById(R.id.editTravelListView));
		this.travelList = this.travelDAO.query(
				null,
				"state = ?",
				new String[] { "1" },
				null);
		// Passes 1, the list row of travelList.get(0), which is the same travel whose title and id
		// are set just below.
		EditTravelListAdapter adapter = new EditTravelListAdapter(AddPhotoActivity.this, this.travelList, 1);
		// The adapter is attached and the chooser shown only when travels exist and no travel id
		// is remembered, and then the first travel becomes the remembered one. With a remembered
		// id the chooser stays hidden and the photo goes to that travel.
		if (this.travelList.size() > 0) {
			if (TextUtils.isEmpty(this.preferenceDAO.getLastEditTravelId())) {
				editTravelListView.setAdapter(adapter);
				this.travelTextView.setText(this.travelList.get(0).getTitle());
				this.preferenceDAO.setLastEditTravelId(this.travelList.get(0).getId());
				this.findViewById(R.id.chooseTravelRelativeLayout).setVisibility(View.VISIBLE);
			} else {
				this.findViewById(R.id.chooseTravelRelativeLayout).setVisibility(View.GONE);
			}
		} else {
			// With no travels the chooser is hidden, and unless an id was remembered earlier, OK
			// saves nothing.
			this.findViewById(R.id.chooseTravelRelativeLayout).setVisibility(View.GONE);
		}
		this.contentEditText = ((WriteEditText) this.findViewById(R.id.contentEditText));

		this.findViewById(R.id.chooseTravelRelativeLayout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Each tap on the chooser header flips the list between shown and hidden.
				if (AddPhotoActivity.this.editTravelListView.getVisibility() == View.VISIBLE) {
					AddPhotoActivity.this.editTravelListView.setVisibility(View.INVISIBLE);
				} else {
					AddPhotoActivity.this.editTravelListView.setVisibility(View.VISIBLE);
				}
			}
		});
		this.editTravelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Row 0 opens travel creation and keeps the current choice; any other row selects
				// travelList.get(position - 1), e.g. row 3 picks index 2.
				if (position == 0) {
					Intent createintent = new Intent(
							AddPhotoActivity.this.getApplicationContext(),
							CreateTravelActivity.class);
					AddPhotoActivity.this.startActivity(createintent);
				} else {
					EditTravelListAdapter adapter = (EditTravelListAdapter) AddPhotoActivity.this.editTravelListView
							.getAdapter();
					adapter.setCurrentItem(position);
					adapter.notifyDataSetChanged();
					// The list closes once a travel is picked, so the header shows only the new
					// title.
					AddPhotoActivity.this.editTravelListView.setVisibility(View.GONE);
					if (AddPhotoActivity.this.travelList != null) {
						if (position != 0) {
							TravelEntity entity = AddPhotoActivity.this.travelList.get(position - 1);
							AddPhotoActivity.this.preferenceDAO.setLastEditTravelId(entity.getId());
							AddPhotoActivity.this.travelTextView.setText(entity.getTitle());
						}
					}

				}
			}

		});
		this.findViewById(R.id.photoAddBackImageButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		this.findViewById(R.id.photoAddOKImageButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The whole save, including reading the edit text, runs inside the Runnable handed
				// to httpManager.
				AddPhotoActivity.this.httpManager.submit(new Runnable() {

					@Override
					public void run() {
						PhotoInfo imageInfo = new PhotoInfo(AddPhotoActivity.this, AddPhotoActivity.this.filePath, false);
						int width = imageInfo.getWidth();
						int height = imageInfo.getHeight();
						// The "" + prefix makes info a plain string; an empty box saves an empty
						// string.
						String info = "" + AddPhotoActivity.this.contentEditText.getText().toString().trim();
						// Without a remembered travel id nothing is saved and the screen stays
						// open.
						if (!TextUtils.isEmpty(AddPhotoActivity.this.preferenceDAO.getLastEditTravelId())) {
							RecordEntity record = new RecordEntity();
							record.setRecordType(6);
							// Seconds since the epoch as a string, e.g. 12345678 ms becomes
							// "12345".
							record.setTime("" + System.currentTimeMillis() / 1000);
							record.setTravelId(AddPhotoActivity.this.preferenceDAO.getLastEditTravelId());
							record.setUserId(AddPhotoActivity.this.preferenceDAO.getLoginUserId());
							record.setWidth(width);
							record.setHeight(height);
							record.setPic(AddPhotoActivity.this.filePath);
							record.setInfo(info);
							record.setDay(StringUtils.convertSecondsToYYMMDDString(System
									.currentTimeMillis()));
							AddPhotoActivity.this.recordDAO.insertRecord(record);
							// This takes the first row of the travel with the remembered id. If
							// that travel no longer exists, the photo count is not updated.
							ArrayList<TravelEntity> travels = AddPhotoActivity.this.travelDAO.query(
									null,
									"id = ?",
									new String[] {
											AddPhotoActivity.this.preferenceDAO.getLastEditTravelId() },
									null);
							if (travels != null && !travels.isEmpty()) {
								TravelEntity travel = travels.get(0);
								// The count is stored as a decimal string: "4" is read as 4 and
								// written back as "5".
								int photocount = Integer.valueOf(travel.getPhotoCount());
								travel.setPhotoCount("" + (photocount + 1));
								AddPhotoActivity.this.travelDAO.update(
										travel,
										"id = ?",
										new String[] { AddPhotoActivity.this.preferenceDAO.getLastEditTravelId() });
							}
							// Only reached after the record is saved; this screen closes so Back
							// does not return to it.
							Intent intent = new Intent(AddPhotoActivity.this.getApplicationContext(),
									MineTravelDetailSimpleActivity.class);
							AddPhotoActivity.this.startActivity(intent);
							AddPhotoActivity.this.finish();
						}
					}
				});
			}
		});

	}
}
