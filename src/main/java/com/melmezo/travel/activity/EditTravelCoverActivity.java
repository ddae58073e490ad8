/*
 * Sets a travel's cover from one of its own photos. It lists the photo records of the last-edited
 * travel in a grid. A tap stores the tapped record in recordEntity and marks that item, and the
 * bottom-right button later reads that record. On confirm, a background task reloads the travel,
 * writes the chosen record's pic as the cover and finishes. The bottom-left button just closes the
 * screen.
 */
package com.melmezo.travel.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.melmezo.travel.R;
import com.melmezo.travel.common.adapter.PhotoCoverGridAdapter;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.service.dao.RecordDAO;
import com.melmezo.travel.service.dao.TravelDAO;
import com.melmezo.travel.service.entity.RecordEntity;
import com.melmezo.travel.service.entity.TravelEntity;

import java.util.ArrayList;

/*
 * 设置纪行封面
 */

public class EditTravelCoverActivity extends BaseActivity {
	private TravelService service;
	private CommonPreferenceDAO preferenceDAO;
	private EditText contentEditText;
	private GridView setPhotoCoverGridView;
	private RecordEntity recordEntity;
	private RecordDAO recordDAO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_travel_cover);
		preferenceDAO = new CommonPreferenceDAO(this);
		recordDAO = new RecordDAO(this);
		service = new TravelService();
		initView();
	}

	private void initView() {

		findViewById(R.id.bottomLeftImageButton).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.bottomRightImageButton).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(final View v) {
						// Until a grid item has been tapped, recordEntity is null and the confirm
						// tap does nothing.
						if (recordEntity != null) {
							// The button is turned off before the background task is queued, so a
							// second tap cannot submit twice.
							v.setClickable(false);
							v.setEnabled(false);

							// The database read and update run on the inherited httpManager rather
							// than the UI thread.
							httpManager.submit(new Runnable() {
								@Override
								public void run() {
									TravelDAO travelDAO = new TravelDAO(
											getApplicationContext());
									TravelEntity entity = travelDAO.getOne(
											null,
											"id = ?",
											new String[] { preferenceDAO
													.getLastEditTravelId() });
									// If no travel matches the stored id, nothing is written and
									// the screen stays open.
									if (entity != null) {
										entity.setCover(recordEntity.getPic());
										// As on the other edit screens, state 1 is kept and any
										// other state is set to 2.
										if (entity.getState() != 1)
											entity.setState(2);
										travelDAO.update(entity, "id = ? ",
												new String[] { entity.getId() });
										finish();
									}
								}
							});
						}
					}
				});

		setPhotoCoverGridView = (GridView) findViewById(R.id.setPhotoCoverGridView);

		// Only records of this travel whose type is "photo" are offered as covers.
		ArrayList<RecordEntity> recordList = recordDAO.query(null, 
				"travelId = ? and type = ?", new String[] {
				preferenceDAO.getLastEditTravelId(),
				"photo" }, null);

		setPhotoCoverGridView.setAdapter(new PhotoCoverGridAdapter(this,
				recordList));

		setPhotoCoverGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {

				// Clears the marker on every child the grid currently holds, so at most one
				// on-screen item stays marked.
				int count = setPhotoCoverGridView.getChildCount();
				for (int i = 0; i < count; i++) {
					View itemView = setPhotoCoverGridView.getChildAt(i);
					itemView.findViewById(R.id.addPhotoGridItemFlowView)
							.setVisibility(View.INVISIBLE);
				}

				ImageView addPhotoGridItemFlowView = (ImageView) view
						.findViewById(R.id.addPhotoGridItemFlowView);
				PhotoCoverGridAdapter adapter = (PhotoCoverGridAdapter) setPhotoCoverGridView
						.getAdapter();

				// The selection comes from the adapter's own list at the tapped position, so it
				// matches what the grid shows.
				recordEntity = adapter.getDataSource().get(
						position);

				// The loop above has already hidden this item's marker, so this check finds it
				// invisible and shows it; a tap therefore always marks the tapped item.
				if (addPhotoGridItemFlowView.getVisibility() == View.VISIBLE)
					addPhotoGridItemFlowView.setVisibility(View.INVISIBLE);
				else
					addPhotoGridItemFlowView.setVisibility(View.VISIBLE);

			}
		});
	}
}
