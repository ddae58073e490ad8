package com.melmezo.travel.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.melmezo.travel.R;
import com.melmezo.travel.common.notice.NoticeService;
import com.melmezo.travel.common.share.Share;
import com.melmezo.travel.common.share.ShareBindManager;
import com.melmezo.travel.common.share.ShareURL;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.service.dao.UserDAO;
import com.melmezo.travel.service.entity.LoginEntity;
import com.melmezo.travel.service.entity.UserEntity;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.utils.L;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 * 第三方授权: shows the platform's OAuth page ("url") for the platform "share" (ShareBindManager
 * SHARE_*). When the page redirects to ShareURL.REDIRECT_URI with
 * "#access_token=...&expires_in=...&uid=...", the token is kept as a Share, the platform user
 * name is fetched, and the binding is stored. With "third_party_type" 2 the account also signs in
 * to our server (connect), is stored as the login and LoginActivity.THIRD_LOGIN_ACTION is sent;
 * 1 only binds. Ends with RESULT_OK on success, RESULT_CANCELED otherwise.
 */
public class ThirdPartyLoginActivity extends BaseActivity {

	private static final String TAG = "ThirdPartyLoginActivity";

	/** third_party_type: sign in with the platform account. */
	private static final int TYPE_LOGIN = 2;

	private WebView webView;

	private int shareType;

	private int thirdPartyType;

	/** The redirect is handled once, however many callbacks report it. */
	private boolean redirected = false;

	private ShareBindManager bindManager;

	private CommonPreferenceDAO preferenceDAO;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.third_party_login_activity);

		String url = getIntent().getStringExtra(ShareBindManager.URL);
		shareType = getIntent().getIntExtra(ShareBindManager.SHARE_TYPE, 0);
		// A missing extra means 1, bind only; any value other than 2 also only binds.
		thirdPartyType = getIntent().getIntExtra("third_party_type", 1);
		bindManager = new ShareBindManager(this);
		preferenceDAO = new CommonPreferenceDAO(this);

		String platform = platformName(shareType);
		((TextView) findViewById(R.id.third_party_title))
				.setText(thirdPartyType == TYPE_LOGIN ? platform + "登录" : "绑定" + platform);
		findViewById(R.id.third_party_close_image).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		// ShareBindManager has no authorization page for some platforms (e.g. Kaixin).
		if (TextUtils.isEmpty(url)) {
			Toast.makeText(this, "暂不支持" + platform + "授权", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		webView = (WebView) findViewById(R.id.third_party_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			// This overload is the one called before API 24, the WebResourceRequest one after;
			// both must route to handleRedirect.
			@SuppressWarnings("deprecation")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return handleRedirect(url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				return handleRedirect(request.getUrl().toString());
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Some pages reach the redirect without a navigation callback.
				if (handleRedirect(url)) {
					// onPageStarted cannot cancel the load, so it is stopped by hand.
					view.stopLoading();
					return;
				}
				super.onPageStarted(view, url, favicon);
			}
		});
		webView.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		// Back walks the page history first and cancels only from the first page.
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			setResult(RESULT_CANCELED);
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			// webView is null when onCreate ended early for a missing url.
			webView.stopLoading();
			webView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * True when the url is our redirect (so the web view must not load it).
	 */
	private boolean handleRedirect(String url) {
		// A prefix match: any query or fragment after REDIRECT_URI still counts as the redirect.
		if (url == null || !url.startsWith(ShareURL.REDIRECT_URI)) {
			return false;
		}
		// Both a navigation callback and onPageStarted can report the same redirect; later reports
		// still return true so the url is not loaded.
		if (redirected) {
			return true;
		}
		redirected = true;

		HashMap<String, String> params = parseParams(url);
		String token = params.get("access_token");
		if (TextUtils.isEmpty(token)) {
			// e.g. "#error=access_denied" when the user refused
			L.e(TAG, "no token in " + url);
			failed("授权失败");
			return true;
		}
		Share share = new Share();
		share.accessToken = token;
		share.uid = params.get("uid");
		share.userName = params.get("user_name");
		try {
			// expires_in "7200" gives now + 7,200,000 ms; a missing or non-numeric value throws
			// NumberFormatException and leaves 0.
			share.expiresTime = System.currentTimeMillis() + Long.parseLong(params.get("expires_in")) * 1000L;
		} catch (NumberFormatException e) {
			share.expiresTime = 0;
		}
		fetchUserName(share);
		return true;
	}

	/**
	 * The parameters of the url's fragment, or of its query when it has no fragment.
	 */
	private HashMap<String, String> parseParams(String url) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The fragment wins: in "...?code=1#access_token=x" only "access_token=x" is read.
		int start = url.indexOf('#');
		if (start < 0) {
			start = url.indexOf('?');
		}
		if (start < 0) {
			return params;
		}
		for (String pair : url.substring(start + 1).split("&")) {
			int eq = pair.indexOf('=');
			// Skips pairs with no '=' or an empty name; "a=" stores an empty value. A repeated
			// name keeps its last value.
			if (eq <= 0) {
				continue;
			}
			try {
				// A bad %-escape throws IllegalArgumentException, and the raw text is kept
				// instead.
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				params.put(pair.substring(0, eq), pair.substring(eq + 1));
			} catch (IllegalArgumentException e) {
				params.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return params;
	}

	/**
	 * ShareBindManager answers for Sina, Renren, QQ and QQ Weibo (QQ also gets its openid there);
	 * the other platforms go on with what the redirect gave.
	 */
	private void fetchUserName(final Share share) {
		ShareBindManager.IShareUserNameCallback callback = new ShareBindManager.IShareUserNameCallback() {

			@Override
			public void getUserName(Share result, int sharetype) {
				// A null answer falls back to what the redirect gave.
				authorized(result != null ? result : share);
			}
		};
		switch (shareType) {
		case ShareBindManager.SHARE_SINA:
		case ShareBindManager.SHARE_RENREN:
		case ShareBindManager.SHARE_QQ_WEIBO:
		case ShareBindManager.SHARE_QQ:
			bindManager.getUserName(shareType, share, callback);
			break;
		default:
			callback.getUserName(share, shareType);
			break;
		}
	}

	private void authorized(Share share) {
		if (TextUtils.isEmpty(share.uid)) {
			// Without the platform's user id the account can neither be bound nor signed in.
			failed("授权失败");
			return;
		}
		if (TextUtils.isEmpty(share.userName)) {
			// The uid stands in for a missing name, which connect then sends on.
			share.userName = share.uid;
		}
		// Saved before any sign-in, so the token stays stored even when connect fails.
		bindManager.saveBindShareData(shareType, share);
		if (thirdPartyType == TYPE_LOGIN) {
			connect(share);
		} else {
			markBound(share.uid);
			Toast.makeText(this, "绑定成功", Toast.LENGTH_SHORT).show();
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Signs in with the platform account; a signed-in user sends the session, which binds the
	 * account to that user.
	 */
	private void connect(final Share share) {
		final String site = siteName(shareType);
		if (site == null) {
			failed("暂不支持" + platformName(shareType) + "登录");
			return;
		}
		// Read before setLogin below stores the new login; it decides whether NoticeService is
		// started.
		final boolean wasLogined = preferenceDAO.isLogined();
		httpManager.submit(new Runnable() {

			@Override
			public void run() {
				final TravelService service = new TravelService();
				final LoginEntity loginEntity;
				try {
					loginEntity = service.invokeConnect(site, share.uid, share.userName, "", "",
							preferenceDAO.getSessionId());
				} catch (final ServiceException e) {
					final String msg = e.getMessage();
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							// Transport failures carry no message or the connector's code name.
							if (TextUtils.isEmpty(msg) || msg.startsWith("NET_")) {
								Toast.makeText(ThirdPartyLoginActivity.this, R.string.network_bad,
										Toast.LENGTH_SHORT).show();
								setResult(RESULT_CANCELED);
								finish();
							} else {
								failed(msg);
							}
						}
					});
					return;
				}
				// A reply without a user counts as a failed sign-in, and nothing is stored.
				if (loginEntity == null || loginEntity.getUser() == null) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							failed("登录失败");
						}
					});
					return;
				}
				UserDAO userDAO = new UserDAO(ThirdPartyLoginActivity.this);
				userDAO.setLogin(loginEntity);
				// The binding is recorded only after the login is stored, inside the submitted
				// task.
				markBound(share.uid);
				// The full profile as after a password login; the login stands without it.
				try {
					UserEntity userEntity = service.invokeUserInfo(loginEntity.getSessionId(),
							loginEntity.getUser().getId());
					if (userEntity != null) {
						userDAO.update(userEntity, "id = ?", new String[] { userEntity.getId() });
					}
				} catch (Exception e) {
					L.e(TAG, "userinfo after connect failed: " + e);
				}
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(ThirdPartyLoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
						if (!wasLogined) {
							// Started only when nobody was signed in before this connect.
							startService(new Intent(getApplicationContext(), NoticeService.class));
						}
						Intent broadcast = new Intent(LoginActivity.THIRD_LOGIN_ACTION);
						// setPackage limits delivery to this app's own receivers.
						broadcast.setPackage(getPackageName());
						sendBroadcast(broadcast);
						setResult(RESULT_OK);
						finish();
					}
				});
			}
		});
	}

	/**
	 * Sets this platform's bit of the bind flags that ShareSettingActivity shows, keeping the
	 * others.
	 */
	private void markBound(String uid) {
		// An empty or "0" uid is stored as "1". Other platforms keep only "1" or "": binding QQ
		// with uid "123" while Sina is bound gives ("1", "123", ""), so Sina's value is rewritten
		// as "1".
		String mark = TextUtils.isEmpty(uid) || "0".equals(uid) ? "1" : uid;
		String sina = shareType == ShareBindManager.SHARE_SINA ? mark : (preferenceDAO.isWBBind() ? "1" : "");
		String qq = shareType == ShareBindManager.SHARE_QQ ? mark : (preferenceDAO.isQQBind() ? "1" : "");
		String wx = shareType == ShareBindManager.SHARE_WX ? mark : (preferenceDAO.isWXBind() ? "1" : "");
		preferenceDAO.setBindThird(sina, qq, wx);
	}

	private void failed(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * The site names of connect/unconnect/sitefriend; null where the server has none.
	 */
	private static String siteName(int type) {
		// QQ Weibo and Kaixin have no site, so connect refuses them.
		switch (type) {
		case ShareBindManager.SHARE_SINA:
			return "sina";
		case ShareBindManager.SHARE_QQ:
			return "qq";
		case ShareBindManager.SHARE_WX:
			return "wx";
		case ShareBindManager.SHARE_RENREN:
			return "xn";
		case ShareBindManager.SHARE_DOUBAN:
			return "db";
		default:
			return null;
		}
	}

	private static String platformName(int type) {
		switch (type) {
		case ShareBindManager.SHARE_SINA:
			return "新浪微博";
		case ShareBindManager.SHARE_RENREN:
			return "人人网";
		case ShareBindManager.SHARE_QQ_WEIBO:
			return "腾讯微博";
		case ShareBindManager.SHARE_QQ:
			return "QQ";
		case ShareBindManager.SHARE_KAIXIN:
			return "开心网";
		case ShareBindManager.SHARE_DOUBAN:
			return "豆瓣";
		case ShareBindManager.SHARE_WX:
			return "微信";
		default:
			return "第三方账号";
		}
	}
}
