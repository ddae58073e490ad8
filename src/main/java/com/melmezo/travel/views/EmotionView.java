package com.melmezo.travel.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.melmezo.travel.utils.DensityUtil;
import com.melmezo.travel.utils.FaceManager;

/**
 * The emoticon board shown in place of the soft keyboard: a grid of FaceManager's emoticons. It
 * starts hidden; the screen's face button switches between showEmotionBoard() and showKeyboard(),
 * and the item click position is the emoticon's index for FaceManager.getImageByIndex.
 */
public class EmotionView extends GridView {

	public EmotionView(Context context) {
		this(context, null);
	}

	public EmotionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Six columns stretched to the width. With the 8dp spacing and padding, every cell gets
		// the same size.
		setNumColumns(6);
		setStretchMode(STRETCH_COLUMN_WIDTH);
		setGravity(Gravity.CENTER);
		int space = DensityUtil.dip2px(context, 8);
		setVerticalSpacing(space);
		setHorizontalSpacing(space);
		setPadding(space, space, space, space);
		// A transparent selector so a tapped emoticon shows no highlight.
		setSelector(new ColorDrawable(Color.TRANSPARENT));
		setAdapter(new FaceAdapter(context));
		setVisibility(View.GONE);
	}

	/**
	 * Hides the soft keyboard and shows the board. The text field keeps its focus, so a picked
	 * emoticon goes in at its cursor.
	 */
	public void showEmotionBoard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Only the keyboard is hidden and focus stays, so the field's cursor remains where a
		// picked emoticon goes.
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
		setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the board and brings the soft keyboard back for the focused field.
	 */
	public void showKeyboard() {
		setVisibility(View.GONE);
		// Searches the whole window, not just this view.
		View focused = getRootView().findFocus();
		// With nothing focused, the board is still hidden but no keyboard comes up.
		if (focused == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(focused, 0);
	}

	private static class FaceAdapter extends BaseAdapter {
		private final Context context;
		private final FaceManager faceManager;

		FaceAdapter(Context context) {
			this.context = context;
			this.faceManager = FaceManager.getInstance(context);
		}

		@Override
		public int getCount() {
			return faceManager.getCount();
		}

		@Override
		public Object getItem(int position) {
			// The item is the emoticon's code and the id is its position. Both follow
			// FaceManager's order.
			return faceManager.getCode(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is always an ImageView made below, so the cast holds. New cells are a
			// fixed 36dp square.
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = new ImageView(context);
				int size = DensityUtil.dip2px(context, 36);
				imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
			imageView.setImageResource(faceManager.getImageId(position));
			// The code also serves as the cell's content description.
			imageView.setContentDescription(faceManager.getCode(position));
			return imageView;
		}
	}
}
