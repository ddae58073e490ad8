/*
 * A CompoundButton whose text and background colour follow its checked state, and which tells its
 * own listener type only of real changes. CompoundButton's click toggle goes through setChecked,
 * so taps and calls from code both repaint it.
 */
package com.melmezo.travel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.melmezo.travel.R;

/**
 * 开关按钮：点一下切换开/关，绿底“开”、灰底“关”显示当前状态。
 */
public class MySwitch extends CompoundButton {

	/**
	 * 开关状态改变的回调
	 */
	public interface OnCheckedChangeListener {
		void onCheckedChanged(MySwitch switchView, boolean isChecked);
	}

	private OnCheckedChangeListener listener;

	public MySwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Paints the starting state before any click.
		show(isChecked());
	}

	private void show(boolean checked) {
		setText(checked ? "开" : "关");
		setBackgroundColor(getResources().getColor(checked ? R.color.main_green : R.color.gray4));
	}

	/**
	 * An overload, not a replacement, because the interface type differs; a listener set through
	 * CompoundButton's setter is still called by super.setChecked.
	 */
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void setChecked(boolean checked) {
		// Read before super changes the state, so setting the same value again repaints but does
		// not call the listener.
		boolean changed = checked != isChecked();
		super.setChecked(checked);
		show(checked);
		if (changed && listener != null) {
			listener.onCheckedChanged(this, checked);
		}
	}
}
