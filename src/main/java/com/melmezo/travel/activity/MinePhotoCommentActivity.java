/*
 * Lets the user edit the description of one stored record, chosen by the "recordId" extra.
 * onCreate loads the record; if none is found it shows a toast and closes. Otherwise initView
 * fills the editor, puts the cursor at the end and asks for the soft keyboard after a delay. ok
 * saves the text and a changed state back to the record table.
 */
package com.melmezo.travel.activity;

import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.melmezo.travel.R;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.service.dao.RecordDAO;
import com.melmezo.travel.service.dao.TravelDAO;
import com.melmezo.travel.service.entity.RecordEntity;
import com.melmezo.travel.service.exception.ServiceException;

import java.util.Timer;
import java.util.TimerTask;

public class MinePhotoCommentActivity extends DialogActivity
{

	private RecordEntity		recordEntity;
	private RecordDAO			recordDAO;
	private TravelDAO			travelDAO;
	private CommonPreferenceDAO	preferenceDAO;
	private EditText			contentEditText;
	private String				info;
	private String				recordId;
	private ImageButton			OKImageButton;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_add_photo_description);
		initDialog();

		recordId = getIntent().getStringExtra("recordId");
		this.travelDAO = new TravelDAO(this);
		this.preferenceDAO = new CommonPreferenceDAO(this);
		this.recordDAO = new RecordDAO(this);
		new TravelService();
		// The lookup uses the id from the intent, which can be missing.
		recordEntity = recordDAO.getOne(null, "id = ?", new String[]
		{ recordId });
		if(recordEntity == null){
			Toast.makeText(getApplicationContext(), "参数错误", Toast.LENGTH_SHORT).show();
			this.finish();
		}else{
			initView();
		}
	};

	private void initView()
	{
		contentEditText = (EditText) findViewById(R.id.contentTitleEditText);
		if(recordEntity != null){
			contentEditText.setText(recordEntity.getInfo());
		}
		// The keyboard request runs from a timer task after the delay instead of directly in
		// onCreate.
		Timer timer = new Timer();
		timer.schedule(new TimerTask()
		{
			public void run()
			{
				InputMethodManager methodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				methodManager.showSoftInput(contentEditText, 0);
			}
		}, 500); // 延迟500ms
		CharSequence text = contentEditText.getText();
		// Moving the selection to the end puts the cursor after the prefilled description.
		if (text instanceof Spannable)
		{
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
	}
	
	@Override
	protected void ok()
	{
		try
		{
			info = contentEditText.getText().toString();
			recordEntity.setInfo(info);
			// A record in state 1 keeps that state; every other state, 0 included, becomes 2.
			if(recordEntity.getState()!= 1){
				recordEntity.setState(2);
			}
			// The row is matched on the intent's recordId, the same id that was used to load it.
			recordDAO.update(recordEntity, "id = ? ", new String[]
			{ recordId });
			this.finish();
		}
		catch (ServiceException e)
		{
			// On failure the activity stays open with the text intact, so the user can try again.
			Toast.makeText(this, "尴尬！更新失败", Toast.LENGTH_SHORT).show();
		}
	}
}
