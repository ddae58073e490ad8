/*
 * Registration screen that checks email, nickname, password and confirmation in a fixed order on
 * the main thread, stopping with a toast at the first failure. Once every check passes it shows a
 * progress dialog and submits a TravelService.invokeRegister call to httpManager. A non-null
 * LoginEntity is saved through UserDAO and the screen finishes with RESULT_OK. Every outcome,
 * including failures, posts its UI work back through mHandler, and each path dismisses the dialog
 * before showing its message.
 */
package com.melmezo.travel.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.melmezo.travel.R;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.service.dao.UserDAO;
import com.melmezo.travel.service.entity.LoginEntity;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.utils.StringUtils;
import com.melmezo.travel.utils.ToastUtil;

/**
 * 注册
 * 
 */
public class RegistActivity extends BaseActivity implements View.OnClickListener {
	private EditText emailEdit;
	private EditText nameEdit;
	private EditText passwordEdit;
	private EditText againPasswordedit;

	private ImageView backImage;
	private ImageView commitImage;
	private CommonPreferenceDAO cpd;
	/**
	 * Used only after a successful registration, to store the returned login.
	 */
	private UserDAO ud;
	/**
	 * Shown just before the request and dismissed on the success, null-result and both exception
	 * paths.
	 */
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		init();
	}

	private void init() {
		cpd = new CommonPreferenceDAO(this);
		ud = new UserDAO(this);
		emailEdit = (EditText) findViewById(R.id.regist_email_phone_edit);
		nameEdit = (EditText) findViewById(R.id.regist_name_edit);
		passwordEdit = (EditText) findViewById(R.id.regist_password_edit);
		againPasswordedit = (EditText) findViewById(R.id.regist_againpassword_edit);
		backImage = (ImageView) findViewById(R.id.regist_back_image);
		commitImage = (ImageView) findViewById(R.id.regist_commit_image);
		backImage.setOnClickListener(this);
		commitImage.setOnClickListener(this);
		// 点击空白隐藏键盘
		findViewById(R.id.rootView).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);// 得到InputMethodManager的实例
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);// 隐藏输入法

			}
		});

	}

	@Override
	public void onClick(View v) {
		// Clicks from any other view id fall through and do nothing.
		switch (v.getId()) {
		case R.id.regist_back_image:
			finish();
			break;
		case R.id.regist_commit_image:
			register();
			break;
		}
	}

	private void register() {
		final String email = emailEdit.getText().toString();
		// The checks run in order, so one tap reports only the first problem. For example, an
		// invalid email and a short password give only "邮箱格式不正确".
		if (StringUtils.isNone(email)) {
			Toast.makeText(this, "请输入邮箱", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!StringUtils.isEmail(email)) {
			Toast.makeText(this, "邮箱格式不正确", Toast.LENGTH_SHORT).show();
			return;
		}

		final String name = nameEdit.getText().toString();
		if (StringUtils.isNone(name)) {
			Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
			return;
		}

		final String password = passwordEdit.getText().toString();
		if (StringUtils.isNone(password)) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			return;
		}
		// Counts characters: "12345" is rejected and "123456" passes.
		if (password.length() < 6) {
			Toast.makeText(this, "密码不能少于6位", Toast.LENGTH_SHORT).show();
			return;
		}
		String againPassword = againPasswordedit.getText().toString();
		if (StringUtils.isNone(againPassword)) {
			Toast.makeText(this, "请输入确认密码", Toast.LENGTH_SHORT).show();
			return;
		}
		// The comparison is exact and case-sensitive, and it happens before any network call.
		if (!password.equals(againPassword)) {
			Toast.makeText(this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
			return;
		}

		// The values checked above are captured as final locals, so the background task uses
		// exactly what was validated.
		pd = ProgressDialog.show(this, "正在注册...", "");
		httpManager.submit(new Runnable() {
			@Override
			public void run() {
				try {
					LoginEntity loginEntity = new TravelService()
							.invokeRegister(email, name, password);
					if (loginEntity != null) {
						System.out.println("regist:" + loginEntity.getUser());
						// The login is saved on the worker thread, before the UI is told the
						// registration succeeded.
						ud.setLogin(loginEntity);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								pd.dismiss();
								// Lets an activity that started this screen for a result know that
								// registration succeeded before the screen closes.
								setResult(RESULT_OK);
								finish();
								ToastUtil.show(RegistActivity.this, "注册成功");
							}
						});
					} else {
						// A null result with no exception is reported as a generic registration
						// failure.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								pd.dismiss();
								ToastUtil.show(RegistActivity.this, "注册失败");
							}
						});
					}

				} catch (ServiceException e) {
					final String msg = e.getMessage();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							pd.dismiss();
							// Only the exact message "email exist" gets the "please log in" hint;
							// any other service message falls back to the generic failure text.
							if (msg.equals("email exist")) {
								ToastUtil.show(RegistActivity.this,
										"邮箱已存在，请直接登录");
							} else {
								ToastUtil.show(RegistActivity.this, "注册失败");
							}
						}
					});
				} catch (Exception e) {
					// Any non-service exception, such as an I/O error, is reported with the
					// network_bad string.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							pd.dismiss();
							ToastUtil.show(RegistActivity.this,
									R.string.network_bad);
						}
					});
				}

			}
		});
	}

}
