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

/**
 * Voice recording panel with a center icon, a prompt, a re-record button and cancel and confirm
 * buttons.
 */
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

	private void initView() {

		// Views are built in code; RelativeLayout rules place each one relative to the panel
		// edges.
		ImageView picViews = new ImageView(context);
		LayoutParams ImagelayoutParams1 = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		ImagelayoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
		picViews.setLayoutParams(ImagelayoutParams1);
		picViews.setBackgroundResource(R.drawable.add_voice);
		addView(picViews);

		TextView textView = new TextView(context);
		LayoutParams ImagelayoutParams3 = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		ImagelayoutParams3.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ImagelayoutParams3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		ImagelayoutParams3.topMargin = 15;
		textView.setLayoutParams(ImagelayoutParams3);
		textView.setBackgroundColor(Color.TRANSPARENT);
		textView.setText(context.getText(R.string.msg_press_record));
		addView(textView);

		Button btn = new Button(context);
		LayoutParams ImagelayoutParams2 = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		ImagelayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ImagelayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		ImagelayoutParams2.topMargin = 10;
		ImagelayoutParams2.rightMargin = 10;
		// The re-record button gets no click listener, so tapping it does nothing.
		btn.setText(context.getText(R.string.msg_re_record));
		btn.setBackgroundResource(R.drawable.pop_btn_bg);
		btn.setLayoutParams(ImagelayoutParams2);
		addView(btn);

		Button button1 = new Button(context);
		LayoutParams ImagelayoutParams4 = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		ImagelayoutParams4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		ImagelayoutParams4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Cancel and confirm sit 80px in from the left and right bottom corners respectively.
		ImagelayoutParams4.leftMargin = 80;
		ImagelayoutParams4.bottomMargin = 15;
		button1.setText(context.getText(R.string.msg_record_cancel));
		button1.setBackgroundResource(R.drawable.pop_btn_bg);
		button1.setLayoutParams(ImagelayoutParams4);
		addView(button1);
		button1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if (listener != null) {
					listener.onDismiss();
				}
				
			}
		});

		Button button2 = new Button(context);
		LayoutParams ImagelayoutParams5 = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		ImagelayoutParams5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ImagelayoutParams5.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		ImagelayoutParams5.rightMargin = 80;
		ImagelayoutParams5.bottomMargin = 15;
		button2.setText(context.getText(R.string.msg_record_sure));
		button2.setBackgroundResource(R.drawable.pop_btn_bg);
		button2.setLayoutParams(ImagelayoutParams5);
		addView(button2);
		// Confirm calls the same onDismiss as cancel, so the listener cannot tell them apart.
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
		// Back dismisses through the listener, and the event is still passed on to the parent.
		if (keyCode == KeyEvent.KEYCODE_BACK && listener != null) {
			listener.onDismiss();
		}
		return super.onKeyUp(keyCode, event);
	}
}
