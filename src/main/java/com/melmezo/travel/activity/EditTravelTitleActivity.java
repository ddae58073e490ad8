/*
 * Renames the last-edited travel in a dialog. It loads the travel by the id stored in preferences,
 * or shows an error toast and finishes if none exists. It then puts the current title in the edit
 * box, attaches the shared text watcher, and asks for the soft keyboard after a short delay. ok()
 * trims the text, rejects an empty title, and otherwise saves the new title with TravelDAO.
 */
package com.melmezo.travel.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.melmezo.travel.R;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.service.dao.TravelDAO;
import com.melmezo.travel.service.entity.TravelEntity;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.utils.EditTextWatcher;

import java.util.Timer;
import java.util.TimerTask;

/*
 * 修改纪行的标题
 */
public class EditTravelTitleActivity extends DialogActivity {
	private TravelService service;
	private CommonPreferenceDAO preferenceDAO;
	private EditText contentEditText;
	private TravelEntity entity;
	private TravelDAO travelDAO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_travel_title);
		initDialog();

		travelDAO = new TravelDAO(this);
		preferenceDAO = new CommonPreferenceDAO(this);
		service = new TravelService();
		entity = travelDAO.getOne(
				null,
				"id = ?",
				new String[] { preferenceDAO
						.getLastEditTravelId() });
		if (entity == null) {
			Toast.makeText(getApplicationContext(), "参数错误",
					Toast.LENGTH_SHORT).show();
			finish();
		} else {
			initView();

		}
	}

	private void initView() {
		contentEditText = (EditText) findViewById(R.id.contentTitleEditText);
		contentEditText.setText(entity.getTitle());
		EditTextWatcher.setWatcher(contentEditText,
				64, findViewById(R.id.account_remove), null);

		// The keyboard request runs 500 ms later on a Timer thread instead of directly during view
		// setup.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager methodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				methodManager.showSoftInput(contentEditText, 0);
			}
		}, 500);

		Editable editable = contentEditText.getText();
		int len = editable.length();
		// Moves the caret to the end of the loaded title; for a title "Trip", len is 4, so the
		// caret sits after the final "p".
		if (editable instanceof Spannable) {
			Spannable spanText = (Spannable) editable;
			Selection.setSelection(spanText, len);
		}
	}

	@Override
	protected void ok() {
		findViewById(R.id.okTitleImageButton).setClickable(false);
		// After trimming, a title of only spaces is empty, so it is rejected and the button is
		// turned back on at once.
		String content = contentEditText.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(this, "木有纪念册名称:)", Toast.LENGTH_SHORT).show();
			findViewById(R.id.okTitleImageButton).setClickable(true);
		} else {
			try {
					entity.setTitle(content);
					// State 1 is kept, and any other state becomes 2, just as for the cover and
					// authority edits.
					if (entity.getState() != 1)
						entity.setState(2);
					// The finally block re-enables the button even when the update throws, so the
					// user can retry.
					travelDAO.update(entity, "id = ?", new String[]{entity.getId()});
					finish();
			} catch (ServiceException e) {
				Toast.makeText(this, "尴尬！更新失败", Toast.LENGTH_SHORT).show();
			}
			finally{
				findViewById(R.id.okTitleImageButton).setClickable(true);
			}
		}
	}
}
