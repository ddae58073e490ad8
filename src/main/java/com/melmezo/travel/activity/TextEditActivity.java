package com.melmezo.travel.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.melmezo.travel.R;
import com.melmezo.travel.service.dao.RecordDAO;
import com.melmezo.travel.service.entity.RecordEntity;
import com.melmezo.travel.utils.L;
import com.melmezo.travel.views.WriteEditText;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 文字编辑: edits the text of a text record (type 7), the text twin of PhotoEditActivity. The
 * "recordId" extra may hold the server id or the local id.
 */
public class TextEditActivity extends BaseActivity {

	private static final String TAG = "TextEditActivity";

	private RecordDAO recordDAO;

	private RecordEntity recordEntity;

	private WriteEditText contentEditText;

	private View rightImageButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text_edit);

		String recordId = getIntent().getStringExtra("recordId");
		recordDAO = new RecordDAO(this);
		if (!TextUtils.isEmpty(recordId)) {
			// Tried as the server id first, then as the local id.
			recordEntity = recordDAO.getOne(null, "id = ?", new String[] { recordId });
			if (recordEntity == null) {
				recordEntity = recordDAO.getOne(null, "localId = ?", new String[] { recordId });
			}
		}
		// Nothing to edit: the record is gone (e.g. deleted meanwhile) or no id was given.
		if (recordEntity == null) {
			finish();
			return;
		}

		// initView reads recordEntity, so it runs only after the lookup succeeded.
		initView();
		// Delayed so the window is attached before the keyboard is asked for.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer's own thread, 500 ms after onCreate.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(contentEditText, 0);
			}
		}, 500);
	}

	private void initView() {
		findViewById(R.id.rootView).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// Toggles rather than hides: with the keyboard closed, a tap on the background may
				// open it.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});

		contentEditText = (WriteEditText) findViewById(R.id.contentEditText);
		contentEditText.setText(recordEntity.getInfo());
		// 将光标移至文字末尾
		CharSequence text = contentEditText.getText();
		// An EditText's text is an Editable and so Spannable; the check only guards the cast.
		if (text instanceof Spannable) {
			Selection.setSelection((Spannable) text, text.length());
		}

		findViewById(R.id.topLeftImageButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rightImageButton = findViewById(R.id.topRightImageButton);
		rightImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				save();
			}
		});

		findViewById(R.id.topDeleteImageButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmDelete();
			}
		});
	}

	/**
	 * Trimmed like AddTextActivity, so only spaces count as empty and are refused.
	 */
	private void save() {
		final String content = contentEditText.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(this, "尴尬！木有内容", Toast.LENGTH_SHORT).show();
			return;
		}
		// Disabled until the save ends, to block a double submit.
		rightImageButton.setClickable(false);
		// The update runs inside httpManager.submit; every UI change is posted back through
		// mHandler.
		httpManager.submit(new Runnable() {

			@Override
			public void run() {
				try {
					recordEntity.setInfo(content);
					// A record never uploaded (1) stays new; anything else becomes modified (2).
					if (recordEntity.getState() != 1) {
						recordEntity.setState(2);
					}
					recordDAO.update(recordEntity, "id = ?", new String[] { recordEntity.getId() });
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							finish();
						}
					});
				} catch (final Exception e) {
					// Any exception, from update or earlier, re-enables the button for a retry;
					// the entity keeps the new text and state in memory.
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							rightImageButton.setClickable(true);
							Toast.makeText(getApplicationContext(), "尴尬！更新失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});
	}

	private void confirmDelete() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_point);
		// Not cancelable: back and outside taps do nothing, only the two buttons close it.
		builder.setMessage("确定要删除这段文字?").setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						delete();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}

	/**
	 * A local record is removed, an uploaded one marked deleted (3); the travel's counts follow.
	 */
	private void delete() {
		httpManager.submit(new Runnable() {

			@Override
			public void run() {
				try {
					// A failure here leaves the screen open and the travel's counts untouched.
					recordDAO.delete(recordEntity);
				} catch (Exception e) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "尴尬！删除失败", Toast.LENGTH_SHORT).show();
						}
					});
					return;
				}
				// The record is gone at this point; a failed recount only leaves the travel's
				// counters stale until its next update, so the screen still closes.
				try {
					recordDAO.updateTravel(recordEntity.getTravelId());
				} catch (Exception e) {
					L.e(TAG, "updateTravel failed: " + e);
				}
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						finish();
					}
				});
			}
		});
	}
}
