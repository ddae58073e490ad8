/*
 * Shows the edit_record layout and adds no behaviour of its own beyond what BaseActivity provides.
 */
package com.melmezo.travel.activity;

import android.os.Bundle;

import com.melmezo.travel.R;

public class EditRecordActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_record);
	}
}
