/*
 * Handles sign-in, either with the e-mail and password fields or through a third-party sign-in
 * started by ShareBindManager. A password login runs through httpManager, stores the result with
 * UserDAO and posts its outcome back through mHandler to dismiss the progress dialog and show a
 * toast. After any sign-in, initUserTravels pulls the user's travels from TravelService into
 * TravelDAO. The screen closes itself once CommonPreferenceDAO reports a logged-in user, on
 * resume, on success, or when the third-party broadcast arrives.
 */
package com.melmezo.travel.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melmezo.travel.R;
import com.melmezo.travel.common.notice.NoticeService;
import com.melmezo.travel.common.share.ShareBindManager;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.service.dao.TravelDAO;
import com.melmezo.travel.service.dao.UserDAO;
import com.melmezo.travel.service.entity.LoginEntity;
import com.melmezo.travel.service.entity.TravelEntity;
import com.melmezo.travel.service.entity.UserEntity;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.utils.EditTextWatcher;
import com.melmezo.travel.utils.StringUtils;

import java.util.ArrayList;

/**
 * 登陆
 * 
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText unameEt;
	private EditText pswEt;
	private TextView loginBtn;

	private String email;
	private String password;
	private ProgressDialog pd;
	private LoginEntity loginEntity;
	private TravelService service;
	private CommonPreferenceDAO cpd;
	private UserDAO ud;
	private ShareBindManager shareManager;
	public static final String THIRD_LOGIN_ACTION = "third_login.success";

	/**
	 * Registered in onClick just before a third-party sign-in starts, and unregistered after its
	 * first delivery or when this screen is destroyed, so one broadcast triggers a single travel
	 * sync and closes this screen.
	 */
	private BroadcastReceiver thirdLoginReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			initUserTravels();
			finish();
			unregisterReceiver(this);
		}
	};

	/**
	 * Replaces the user's local travels with the server list only when the user has no local rows
	 * in state 1 or 2 and the server returned at least one travel. For example, 5 server travels
	 * and one local state-2 row leave the table untouched. With no such rows, every local row for
	 * the user is deleted and the 5 are inserted, each tagged with the login name and state 0.
	 */
	private void initUserTravels() {
		httpManager.submit(new Runnable() {

			@Override
			public void run() {
				final TravelDAO travelDAO = new TravelDAO(LoginActivity.this);
				final ArrayList<TravelEntity> travelList = service
						.invokeMyTravels(cpd.getSessionId(), 200, 1);
				for (TravelEntity travelEntity : travelList) {
					travelEntity.setUserName(cpd.getLoginUserName());
					travelEntity.setState(0);
				}
				final ArrayList<TravelEntity> userTravelList = travelDAO.query(
						null, "userId = ? and state in( ? , ? )",
						new String[] { cpd.getLoginUserId(),
								"1",
								"2" }, null);
				if (userTravelList.size() == 0 && travelList.size() > 0) {
					travelDAO.delete("userId = ?",
							new String[] { cpd.getLoginUserId() });
					travelDAO.insert(travelList);
				}

			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Closes the screen when it comes back already logged in, for example after the
		// registration screen or a third-party sign-in.
		if (cpd.isLogined()) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(thirdLoginReceiver);
			// A user who is logged in when this screen is destroyed gets one more travel sync.
			if (cpd.isLogined()) {
				initUserTravels();
			}
		} catch (IllegalArgumentException e) {
			// receiver was not registered
		}
		super.onDestroy();
	}

	/**
	 * 初始化
	 */
	private void init() {
		shareManager = new ShareBindManager(this);
		cpd = new CommonPreferenceDAO(this);
		service = new TravelService();
		ud = new UserDAO(this);
		unameEt = (EditText) findViewById(R.id.account_edt_email);
		pswEt = (EditText) findViewById(R.id.account_edt_psw);
		// set text change listener
		EditTextWatcher.setWatcher(unameEt, 64,
				findViewById(R.id.account_remove), null);
		EditTextWatcher.setWatcher(pswEt, 32,
				findViewById(R.id.psw_remove), null);
		loginBtn = (TextView) findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(this);
		findViewById(R.id.account_register).setOnClickListener(this);
		findViewById(R.id.closeBtn).setOnClickListener(this);
		findViewById(R.id.snsloginSinaCon).setOnClickListener(this);
		findViewById(R.id.snsloginQQCon).setOnClickListener(this);
		findViewById(R.id.snsloginWxCon).setOnClickListener(this);
		findViewById(R.id.rootView).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				 imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		// Enter or the keyboard's Go or Done key submits the form.
		pswEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean result = false;
				switch (actionId) {
				case EditorInfo.IME_NULL:
					// A hardware Enter key arrives as IME_NULL with a key event. Only a null event
					// or the key-down falls through to the login case, so one press triggers one
					// login. Other events are consumed and nothing else happens.
					if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
						result = true;
						break;
					}
				case EditorInfo.IME_ACTION_GO:
				case EditorInfo.IME_ACTION_DONE:
					InputMethodManager imm = (InputMethodManager) v
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					login();
					result = true;
					break;
				default:
					break;
				}
				return result;
			}
		});
	}

	/**
	 * 登录
	 */
	private void login() {
		email = unameEt.getText().toString();
		password = pswEt.getText().toString();
		// validEdit has already shown a toast for the first empty field.
		if (!validEdit(email, password)) {

			return;
		}

		pd = ProgressDialog.show(this, "登录中...", "");
		// connect to service
		httpManager.submit(new Runnable() {

			@Override
			public void run() {
				try {
					// A null result counts as a failed login and is shown as such.
					loginEntity = service.invokeLogin(email, password);
					if (loginEntity != null) {
						ud.setLogin(loginEntity);
						UserEntity userEntity = service.invokeUserInfo(
								loginEntity.getSessionId(), loginEntity
										.getUser().getId());
						ud.update(userEntity, "id = ?",
								new String[] { userEntity.getId() });
						// Dialog, toast, service start and finish touch the UI, so they are posted
						// through mHandler instead of running in the submitted task.
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								pd.dismiss();
								Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT)
										.show();
								Intent mIntent = new Intent(getApplicationContext(),NoticeService.class);
								
								// NoticeService starts only after a password login succeeds.
								startService(mIntent); 
								initUserTravels();
								finish();
							}
						});
					} else {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								pd.dismiss();
								Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT)
										.show();
							}
						});

					}

				} catch (final ServiceException e) {
					// The message is read here so the posted runnable can show the service's own
					// error text.
					final String msg = e.getMessage();
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							pd.dismiss();
							Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT)
									.show();
						}
					});
				} catch (Exception e) {
					// Any other exception is shown as the network_bad string resource.
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							pd.dismiss();
							Toast.makeText(LoginActivity.this, R.string.network_bad, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}

		});
	}

	/**
	 * 数据有效性验证
	 * 
	 * @param email
	 * @param password
	 */
	private boolean validEdit(String email, String password) {
		// Checks the user name before the password, so at most one toast appears, and only the
		// first empty field is named.
		boolean result = false;
		if (StringUtils.isNone(email)) {
			Toast.makeText(this, R.string.uname_pls, Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isNone(password)) {
			Toast.makeText(this, R.string.psw_pls, Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		// Every third-party branch registers thirdLoginReceiver with this filter before opening
		// the authorization flow.
		IntentFilter filter = new IntentFilter();
		filter.addAction(THIRD_LOGIN_ACTION);
		switch (v.getId()) {
		case R.id.login_btn:
			System.out.println("login");
			login();
			break;
		case R.id.account_register:
			startActivity(new Intent(this, RegistActivity.class));
			break;
		case R.id.snsloginRRCon:
			this.registerReceiver(thirdLoginReceiver, filter);
			shareManager.openShareOAuth(ShareBindManager.SHARE_RENREN, true);
			break;
		case R.id.snsloginSinaCon:
			this.registerReceiver(thirdLoginReceiver, filter);
			shareManager.openShareOAuth(ShareBindManager.SHARE_SINA, true);
			break;
		case R.id.snsloginQQCon:
			this.registerReceiver(thirdLoginReceiver, filter);
			shareManager.openShareOAuth(ShareBindManager.SHARE_QQ, true);
			break;
		case R.id.snsloginWxCon:
			this.registerReceiver(thirdLoginReceiver, filter);
			shareManager.openShareOAuth(ShareBindManager.SHARE_WX, true);
			break;
		case R.id.closeBtn:
			// Closing goes to MainActivity explicitly and ends this screen rather than returning
			// to whatever screen is underneath.
			Intent mIntent = new Intent(this, MainActivity.class);
			startActivity(mIntent);
			finish();
			break;
		case R.id.snsloginDBCon:
			this.registerReceiver(thirdLoginReceiver, filter);
			shareManager.openShareOAuth(ShareBindManager.SHARE_DOUBAN, true);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any child screen that returns RESULT_OK closes this screen, whatever the request code.
		switch (resultCode) {
		case RESULT_OK:
			finish();
			break;
		}
	}

}
