package com.melmezo.travel.activity;

import android.view.View;

import com.melmezo.travel.R;

/**
 * Base of the small edit screens shown as dialogs (the look comes from the manifest theme). The
 * layout carries a title bar with okTitleImageButton and cancelTitleImageButton; subclasses call
 * initDialog() right after setContentView and do their saving in ok().
 */
public abstract class DialogActivity extends BaseActivity {

	/**
	 * OK runs ok(); cancel closes the dialog without saving. ok() may make the OK button
	 * unclickable while it works, which also blocks further clicks here.
	 */
	void initDialog() {
		// Both buttons must be in the layout already set; findViewById returns null for a missing
		// id and this call then throws.
		findViewById(R.id.okTitleImageButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ok();
			}
		});
		findViewById(R.id.cancelTitleImageButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No result is set, so a caller waiting for one gets RESULT_CANCELED.
				finish();
			}
		});
	}

	/**
	 * 确定: checks and saves the input, finishing the dialog on success.
	 */
	protected abstract void ok();
}
