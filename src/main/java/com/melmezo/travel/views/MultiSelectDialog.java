/*
 * Shows a dialog from dlg_multi_select at the bottom of the screen, spanning its full width and
 * slightly transparent. The built-in cancel button dismisses it. Callers then set the title with
 * setTitle and add buttons with addBtn. Each call to addBtn makes the window taller so the new
 * button fits.
 */
package com.melmezo.travel.views;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmezo.travel.R;
import com.melmezo.travel.utils.DensityUtil;

/**
 * 此类：顶一个底部多项选择框
 */
public class MultiSelectDialog extends Dialog {
	private Activity activity;
	public View view;

	public MultiSelectDialog(Activity activity) {
		super(activity, R.style.photoDialog);
		this.activity = activity;
		setOwnerActivity(activity);
		view = LayoutInflater.from(activity).inflate(
				R.layout.dlg_multi_select, null);
		setContentView(view);
		Display d = activity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		int width = d.getWidth();
		int height = d.getHeight();
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		dialogWindow.setGravity(Gravity.BOTTOM);
		lp.width = width;
		// Starts at 140 dp, and addBtn adds 85 dp per button, matching its 70 dp button plus 15 dp
		// top margin. For example, two buttons give 310 dp.
		lp.height = DensityUtil.dip2px(activity, 140);
		// This alpha makes the whole dialog window, its buttons included, slightly transparent.
		lp.alpha = (float) 0.9;
		dialogWindow.setAttributes(lp);

		Button cancelBtn = (Button) view.findViewById(R.id.multi_cancelBtn);
		cancelBtn.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				MultiSelectDialog.this.dismiss();
			}
		});
	}

	/**
	 * 增加按钮
	 * 
	 * @param string
	 *            按钮文字
	 * @param listener
	 *            按钮事件
	 * @return 是否添加成功
	 */
	public Boolean addBtn(String string, View.OnClickListener listener) {
		// Any exception returns false. A failure after the height change, such as a missing
		// multi_btns container, leaves the extra 85 dp in place.
		try {
			
			Window dialogWindow = getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
			lp.height += DensityUtil.dip2px(activity, 85);
			dialogWindow.setAttributes(lp);
			
			LinearLayout layout = (LinearLayout) this
					.findViewById(R.id.multi_btns);
			Button bt = new Button(activity);
			bt.setText(string);
			bt.setTextSize(18);
			bt.setBackgroundResource(R.drawable.btn_style_cancel_diaolg);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					DensityUtil.dip2px(activity, 70));
			llp.topMargin = DensityUtil.dip2px(activity, 15);
			llp.leftMargin = DensityUtil.dip2px(activity, 10);
			llp.rightMargin = DensityUtil.dip2px(activity, 10);
			bt.setLayoutParams(llp);
			layout.addView(bt);
			bt.setOnClickListener(listener);
			
			
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * 设置标题
	 * 
	 * @param string
	 *            标题文字
	 * @return 是否设置成功
	 */
	public Boolean setTitle(String string) {
		try {
			TextView text = (TextView) this.findViewById(R.id.multi_title);
			text.setText(string);
		} catch (Exception e) {
			return false;
		}

		return true;
	}
}
