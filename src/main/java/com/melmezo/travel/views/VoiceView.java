/*
 * Builds a voice-recording prompt in code: a centered icon, a prompt line at the top, a re-record
 * button at the top right, and cancel and confirm buttons along the bottom. Every constructor runs
 * initView, so the layout is the same however the view is made. Cancel, confirm and a released
 * back key all call listener.onDismiss when a listener exists. The re-record button gets no click
 * handler here.
 */
package com.melmezo.travel.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmezo.travel.R;

public class VoiceView extends RelativeLayout {

	private Context context;
	/**
	 * Only the listener constructor sets this; views built from XML have none, so the cancel,
	 * confirm and back actions notify nobody.
	 */
	private MsgVoicePopupWindow.MsgVoicePopupWindowListener listener;

	public VoiceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	public VoiceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public VoiceView(Context context, MsgVoicePopupWindow.MsgVoicePopupWindowListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
		initView();
	}

	/**
	 * Margins here are raw pixels, not dp, so spacing varies with screen density.
	 */
	private void initView() {

		ImageView picViews = new ImageView(context);
		LayoutParams iconParams = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		picViews.setLayoutParams(iconParams);
		picViews.setBackgroundResource(R.drawable.add_voice);
		addView(picViews);

		TextView textView = new TextView(context);
		LayoutParams promptParams = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		promptParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		promptParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		promptParams.topMargin = 15;
		textView.setLayoutParams(promptParams);
		textView.setBackgroundColor(Color.TRANSPARENT);
		textView.setText(context.getText(R.string.msg_press_record));
		addView(textView);

		Button btn = new Button(context);
		LayoutParams rerecordParams = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rerecordParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rerecordParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rerecordParams.topMargin = 10;
		rerecordParams.rightMargin = 10;
		btn.setText(context.getText(R.string.msg_re_record));
		btn.setBackgroundResource(R.drawable.pop_btn_bg);
		btn.setLayoutParams(rerecordParams);
		addView(btn);

		Button button1 = new Button(context);
		LayoutParams cancelParams = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		cancelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		cancelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		cancelParams.leftMargin = 80;
		cancelParams.bottomMargin = 15;
		button1.setText(context.getText(R.string.msg_record_cancel));
		button1.setBackgroundResource(R.drawable.pop_btn_bg);
		button1.setLayoutParams(cancelParams);
		addView(button1);
		// Cancel and confirm both only dismiss; the listener can't tell which was pressed.
		button1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if (listener != null) {
					listener.onDismiss();
				}
				
			}
		});

		Button button2 = new Button(context);
		LayoutParams confirmParams = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		confirmParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		confirmParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		confirmParams.rightMargin = 80;
		confirmParams.bottomMargin = 15;
		button2.setText(context.getText(R.string.msg_record_sure));
		button2.setBackgroundResource(R.drawable.pop_btn_bg);
		button2.setLayoutParams(confirmParams);
		addView(button2);
		button2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				if (listener != null) {
					listener.onDismiss();
				}
				
			}
		});

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && listener != null) {
			listener.onDismiss();
		}
		// The super result is returned, so the back key isn't marked consumed by this view.
		return super.onKeyUp(keyCode, event);
	}
}
