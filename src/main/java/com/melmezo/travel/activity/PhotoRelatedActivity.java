/*
 * Displays the photo_related layout and wires its two header buttons in initView. initView is
 * called from onCreate after the layout is set, so findViewById can find them. The back button
 * closes the activity.
 */
package com.melmezo.travel.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.melmezo.travel.R;

/**
 * 相片关联
 */
public class PhotoRelatedActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_related);
		
		initView();
	}
	
	private void initView(){
		findViewById(R.id.photoRelatedBackImageButton).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.PhotoRelatedOKImageButton).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
	}

}
