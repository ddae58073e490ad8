/*
 * Lets the logged-in user type a text record and attach it to one of their travels. onCreate reads
 * the remembered last-edited travel id and the intent extras that choose an insert position, then
 * asks the input method to show the keyboard after a 500 ms delay. onResume reloads the user's
 * travels newest first and sends the user to CreateTravelActivity when there are none; otherwise
 * it selects the remembered travel, or the first one, in a drop-down list. The last-edit travel id
 * in CommonPreferenceDAO is the shared state: onResume and the list click write it, and the submit
 * button reads it when the record is built in the Runnable given to httpManager.
 */
package com.melmezo.travel.activity;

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
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.service.dao.RecordDAO;
import com.melmezo.travel.service.dao.TravelDAO;
import com.melmezo.travel.service.entity.RecordEntity;
import com.melmezo.travel.service.entity.TravelEntity;
import com.melmezo.travel.utils.L;
import com.melmezo.travel.utils.StringUtils;
import com.melmezo.travel.utils.ToastUtil;
import com.melmezo.travel.views.WriteEditText;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AddTextActivity extends BaseActivity {
	private TextView travelTextView;
	private ListView editTravelListView;
	private WriteEditText contentEditText;
	private CommonPreferenceDAO preferenceDAO;
	private String travelId;
	private TravelDAO travelDAO;
	private RecordDAO recordDAO;
	private ArrayList<TravelEntity> travelList;
	private TravelService service;
	/**
	 * Insert index read from the "position" extra, used only when ismineEdit is true.
	 */
	private int position =0;
	private boolean ismineEdit =false;
	/**
	 * Read from the "Position" extra; used as the insert index only when moveEdit is true and
	 * ismineEdit is false.
	 */
	private int Position = 0;
	private boolean moveEdit =false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_text);
		preferenceDAO = new CommonPreferenceDAO(this);
		travelId = preferenceDAO.getLastEditTravelId();
		travelDAO = new TravelDAO(this);
		recordDAO = new RecordDAO(this);
		service = new TravelService();
		// Missing extras fall back to 0 and false, so a plain launch appends the record with
		// insertRecord.
		position = this.getIntent().getIntExtra("position", 0);
		ismineEdit  = this.getIntent().getBooleanExtra("isMineEdit", false);
		Position = this.getIntent().getIntExtra("Position", 0);
		moveEdit = this.getIntent().getBooleanExtra("moveEdit", false);
		initView();
		// The 500 ms delay gives the layout time to attach contentEditText before the keyboard is
		// requested for it.
		new Timer().schedule(new TimerTask() {
			
			@Override
			public void run() {
				InputMethodManager methodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				methodManager.showSoftInput(contentEditText, 0);
			}
		}, 500);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		travelList = travelDAO.query(null, "userId = ? order by cTime desc",
				new String[] { preferenceDAO.getLoginUserId() }, null);
		// With no travels there is nothing to attach a record to, so the user is sent to create
		// one; below this point the list has at least one entry.
		if (travelList.size() == 0){
			startActivity(new Intent(this, CreateTravelActivity.class));
			this.finish();
		}
		else{
			String lastEditTravelId = preferenceDAO.getLastEditTravelId();
			// pos stays 0, the newest travel because of the cTime desc order, when no id is
			// remembered or the remembered id is not in the list.
			int pos = 0;
			if (!TextUtils.isEmpty(lastEditTravelId)){
				for (int i = 0; i< travelList.size(); i++){
					if (travelList.get(i).getId().equals(lastEditTravelId)){
						pos = i;
						break;
					}
				}
			}
			// The shown travel is remembered, so the record is saved to it.
			preferenceDAO.setLastEditTravelId(travelList.get(pos).getId());
			// Row 0 of the list is the create-travel entry, so travel index pos is row pos+1; for
			// example pos 2 highlights row 3.
			EditTravelListAdapter adapter = new EditTravelListAdapter(this, travelList,pos+1);
			editTravelListView.setAdapter(adapter);
			travelTextView.setText(travelList.get(pos).getTitle());
		}
		
	}
	
	private void initView(){
		travelTextView = (TextView) findViewById(R.id.editTravelTextView);
		editTravelListView = (ListView) findViewById(R.id.editTravelListView);
		findViewById(R.id.rootView).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm   =  (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);     
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		contentEditText = (WriteEditText) findViewById(R.id.contentEditText);
		findViewById(R.id.topLeftImageButton).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.topRightImageButton).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Trimming first means text made only of spaces counts as empty and is rejected.
				final String content = contentEditText.getText().toString().trim();
				if (TextUtils.isEmpty(content)){
					ToastUtil.show(AddTextActivity.this, "尴尬！木有内容");
				}
				else{
					// Disabling the button blocks a second submit while the worker runs; the
					// finally block turns it back on.
					findViewById(R.id.topRightImageButton).setClickable(false);
					httpManager.submit(new Runnable() {
						
						@Override
						public void run() {
							try {
								RecordEntity recordEntity = new RecordEntity();
								recordEntity.setRecordType(7);
								// The time is stored as whole seconds in a string; for example
								// 1234567 ms gives "1234".
								recordEntity.setTime(""+System.currentTimeMillis()/1000);
								// The travel id is read at submit time, so it reflects the latest
								// pick made in the drop-down list.
								recordEntity.setTravelId(preferenceDAO.getLastEditTravelId());
								recordEntity.setUserId(preferenceDAO.getLoginUserId());
								recordEntity.setWidth(300);
								recordEntity.setHeight(200);
								recordEntity.setInfo(content);
								recordEntity.setDay(StringUtils.convertSecondsToYYMMDDString(System.currentTimeMillis()));
								L.d("aaaa", "ismineEdit  ==== " + ismineEdit);
								// ismineEdit takes precedence over moveEdit, and each flag is
								// cleared after its insert.
								if(ismineEdit){
									recordDAO.insertRecordById(recordEntity,position);
									ismineEdit=false;
								}else if(moveEdit){
									recordDAO.insertRecordById(recordEntity,Position);
									moveEdit =false;
								}else{
									recordDAO.insertRecord(recordEntity);
								}
								Intent intent = new Intent(getApplicationContext(),MineTravelDetailSimpleActivity.class);
								startActivity(intent);
								AddTextActivity.this.finish();
							} catch (Exception e) {
								ToastUtil.show(AddTextActivity.this, "尴尬！创建失败");
							}
							finally{
								findViewById(R.id.topRightImageButton).setClickable(true);
							}
						}
					});
					AddTextActivity.this.finish();
				}
			}
		});
		findViewById(R.id.chooseTravelRelativeLayout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the header toggles the list; picking a travel hides it again with GONE.
				if (editTravelListView.getVisibility() == View.VISIBLE){
					editTravelListView.setVisibility(View.INVISIBLE);
				}
				else{
					editTravelListView.setVisibility(View.VISIBLE);
				}
			}
		});
		editTravelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Row 0 opens CreateTravelActivity; when the user comes back, onResume rebuilds
				// the list with the new travel.
				if (position == 0){
					Intent intent = new Intent(getApplicationContext(), CreateTravelActivity.class);
					startActivity(intent);
				}
				else{
					EditTravelListAdapter adapter = (EditTravelListAdapter)editTravelListView.getAdapter();
					adapter.setCurrentItem(position);
					adapter.notifyDataSetChanged();
					editTravelListView.setVisibility(View.GONE);
					if (travelList == null|| position == 0){
						return;
					}
					// Rows are shifted by one against travelList; for example row 3 selects
					// travelList index 2.
					TravelEntity entity = travelList.get(position-1);
					preferenceDAO.setLastEditTravelId(entity.getId());
					travelTextView.setText(entity.getTitle());
				}
			}
		});
	}
}
