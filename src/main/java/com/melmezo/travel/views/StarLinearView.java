/*
 * Shows a centred horizontal row of five star images, all starting as star2. setEvaluate or
 * setevaluate turns the first N into star1 and the rest back into star2, and hides the whole row
 * when N is 0.
 */
package com.melmezo.travel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melmezo.travel.R;

public class StarLinearView extends LinearLayout {
	private Context context;

	public StarLinearView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public StarLinearView(Context context,  AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}



	private void initView() {
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);
		ImageView img;
		LinearLayout.LayoutParams params;
		// Both setters address children 0 to 4 by index, so the row needs exactly these five image
		// children in this order.
		for (int i = 0; i < 5; i++) {
			img = new ImageView(context);
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Five-pixel margins on each side put 10 px between neighbouring stars.
			params.rightMargin = 5;
			params.leftMargin = 5;
			img.setLayoutParams(params);
			params.weight = 1;
			img.setBackgroundResource(R.drawable.star2);
			addView(img);
		}
	}

	/**
	 * A zero rating hides the whole row. Stars past the rating are reset to empty.
	 */
	public void setEvaluate(int evaluate) {
		// Only 0 hides the row; a rating of 3 shows stars 0 to 2 as star1 and stars 3 and 4 as
		// star2.
		if (evaluate == 0) {
			this.setVisibility(GONE);
		} else {
			this.setVisibility(VISIBLE);
			for (int i = 0; i < evaluate; i++) {
				((ImageView) getChildAt(i)).setBackgroundResource(R.drawable.star1);
				
			}
			for (int i = evaluate; i < 5; i++) {
				((ImageView) getChildAt(i)).setBackgroundResource(R.drawable.star2);
			}
		}
	}
	
	/**
	 * Like setEvaluate, this also resets the stars past the rating. A rating above 5 makes
	 * getChildAt return null.
	 */
	public void setevaluate(int evaluate) {
		if (evaluate == 0) {
			this.setVisibility(GONE);
		} else {
			this.setVisibility(VISIBLE);
			for (int i = 0; i < evaluate; i++) {
				((ImageView) getChildAt(i)).setBackgroundResource(R.drawable.star1);
			}
			for (int i = evaluate; i < 5; i++) {
				((ImageView) getChildAt(i)).setBackgroundResource(R.drawable.star2);
			}
		}
	}
}
