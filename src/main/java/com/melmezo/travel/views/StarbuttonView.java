/*
 * Lays out a centred row of five image buttons showing star2. setEvaluate switches the first N to
 * star1, and getStarCount reads the shown images back by comparing each drawable's constant state
 * with that of star1.
 */
package com.melmezo.travel.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melmezo.travel.R;

public class StarbuttonView extends LinearLayout {
	private Context context;
	private int starCount = 0;

	public StarbuttonView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public StarbuttonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	@SuppressLint("ResourceAsColor")
	private void initView() {
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);
		ImageButton img;
		LinearLayout.LayoutParams params;
		for (int i = 0; i < 5; i++) {
			img = new ImageButton(context);
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.rightMargin = 10;
			params.leftMargin = 10;
			img.setLayoutParams(params);
			// The padding enlarges the touch area around each star, and the transparent background
			// removes the default button frame.
			img.setPadding(15, 20, 15, 20);

			params.weight = 1;
			img.setBackgroundResource(R.color.transparent);
			img.setImageResource(R.drawable.star2);
			addView(img);
		}
	}

	/**
	 * Each child whose image shares star1's constant state adds one to the starCount field, and
	 * the field is then returned.
	 */
	public int getStarCount() {
		for (int i = 0; i < 5; i++) {
			// This compares the constant state of the shown image with that of the lit star.
			if (getResources().getDrawable(R.drawable.star1).getConstantState()
					.equals(((ImageView) getChildAt(i)).getDrawable().getConstantState())) {
				starCount++;
			}
		}
		return starCount;
	}

	@SuppressLint("ResourceAsColor")
	public void setEvaluate(int evaluate) {
		  // Only the first evaluate stars are changed; stars from index evaluate onward are left
		  // as they are.
		  for (int i = 0; i < evaluate; i++) {
			  ((ImageView)getChildAt(i)).setBackgroundResource(R.color.transparent);
			  ((ImageView)getChildAt(i)).setImageResource( R.drawable.star1);
		  }
	 }
}
