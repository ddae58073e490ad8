/*
 * Lets the user send a prefilled recommendation message, addressed with @ to the friend name from
 * the intent, to the share platform chosen by the "share" extra. Tapping the commit image shows a
 * progress dialog and sends the edited text with a picture through ShareBindManager on
 * HttpTaskManager's worker. The result then returns to the UI thread, which dismisses the dialog
 * and either finishes on success or shows a failure toast and stays.
 */
package com.melmezo.travel.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.Toast;

import com.melmezo.travel.R;
import com.melmezo.travel.common.share.ShareBindManager;
import com.melmezo.travel.service.net.HttpTaskManager;
import com.melmezo.travel.views.LineEditText;

public class CallFriendActivity extends BaseActivity implements OnClickListener {
	/**
	 * Intent extra key for the friend name.
	 */
	public static final String NAME = "name";

	/**
	 * Share platform code from the "share" extra, 0 when it is absent; it is passed unchanged to
	 * sendContentWithPic.
	 */
	private int shareType;

	private ImageView backImage;
	private ImageView commitImage;

	private String name;

	private LineEditText editText;
	private ShareBindManager shareBindManager;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_friend_activity);
		backImage = (ImageView) findViewById(R.id.modify_user_back_image);
		commitImage = (ImageView) findViewById(R.id.modify_user_commit_image);
		editText = (LineEditText) findViewById(R.id.call_friend_edittext);
		shareType = getIntent().getIntExtra("share", 0);
		name = getIntent().getStringExtra(NAME);
		shareBindManager = new ShareBindManager(this);
		backImage.setOnClickListener(this);
		commitImage.setOnClickListener(this);

		editText.setText("会说话、会记路、会拼图、会美容的旅行纪念册，我刚刚安装试用了一下，的确是很有趣的旅行记录工具，推荐你也试试 @" + name + " http://www.tripbook.example/App");
		// Places the cursor after the last character, so typing appends to the message.
		editText.setSelection(editText.getText().toString().length());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.modify_user_back_image:
			finish();
			break;
		case R.id.modify_user_commit_image:
			pd = ProgressDialog.show(this, "正在发送....", null);
			HttpTaskManager.getInstance().submit(new Runnable() {

				@Override
				public void run() {
					// The send blocks this worker thread and returns only a success flag, which is
					// all the UI step receives.
					final boolean success = shareBindManager.sendContentWithPic(
							shareType, editText.getText().toString(),
							"about_logo.png");

					CallFriendActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The dialog is dismissed before either toast; on failure the activity
							// stays open so the user can send again.
							pd.dismiss();
							if (success) {
								Toast.makeText(CallFriendActivity.this, "分享成功",
										Toast.LENGTH_LONG).show();
								finish();
							} else {
								Toast.makeText(CallFriendActivity.this,
										"分享失败，请稍候再试", Toast.LENGTH_LONG).show();
							}
						}
					});

				}
			});
			break;
		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		// Dismisses a dialog that is still showing, so it does not outlive the activity's window
		// when the user leaves during a send.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		super.onDestroy();
	}
}
