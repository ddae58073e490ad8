package com.melmezo.travel.common.share;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * Addresses and parameters of the sign-in and sharing providers (Sina Weibo, Renren, QQ, QQ Weibo,
 * Douban, WeChat).
 * <p>
 * Every address starts from {@link #base(String)}: the provider's own host, or, when the JVM system
 * property {@value #OAUTH_PROPERTY} is set (e.g. "http://127.0.0.1:8080/oauth"), that base followed
 * by the provider's host name, e.g. "http://127.0.0.1:8080/oauth/api.weibo.com/2/users/show.json?..".
 * <p>
 * The OAuth pages use the implicit flow: after sign-in the provider redirects to
 * {@link #REDIRECT_URI} + "#access_token=..&expires_in=..&uid=..", which the sign-in screen watches
 * for.
 */
public class ShareURL {

	/** JVM system property naming a stand-in base for all provider hosts; unset = the real hosts. */
	public static final String OAUTH_PROPERTY = "travel517.oauth";

	/** Where the providers send the browser back with the token in the fragment. */
	public static final String REDIRECT_URI = "http://www.tripapp.example/oauth/callback";

	/** The app's keys as registered with each provider. */
	public static final String SINA_APP_KEY = "travel517_sina";
	public static final String RENREN_APP_KEY = "travel517_renren";
	public static final String QQ_APP_ID = "travel517_qq";
	public static final String QQ_WEIBO_APP_KEY = "travel517_qqweibo";
	public static final String DOUBAN_APP_KEY = "travel517_douban";
	public static final String WX_APP_ID = "travel517_wx";

	/** The providers' own hosts. */
	public static final String SINA_API = "https://api.weibo.com";
	public static final String SINA_UPLOAD = "https://upload.api.weibo.com";
	public static final String RENREN_GRAPH = "https://graph.renren.com";
	public static final String RENREN_API = "https://api.renren.com";
	public static final String QQ_GRAPH = "https://graph.qq.com";
	public static final String QQ_WEIBO = "https://open.t.qq.com";
	public static final String DOUBAN = "https://www.douban.com";
	public static final String WX_OPEN = "https://open.weixin.qq.com";

	/**
	 * The base to build a provider address on: origin itself (e.g. "https://graph.qq.com"), or the
	 * stand-in base of {@value #OAUTH_PROPERTY} + "/" + the origin's host ("graph.qq.com"). Read at
	 * each call, so a changed property applies to the next request.
	 */
	public static String base(String origin) {
		String standIn = System.getProperty(OAUTH_PROPERTY);
		// A blank or whitespace-only property counts as unset, so setting it to "" restores the
		// real hosts.
		if (standIn == null || standIn.trim().length() == 0) {
			return origin;
		}
		standIn = standIn.trim();
		while (standIn.endsWith("/")) {
			standIn = standIn.substring(0, standIn.length() - 1);
		}
		// origin must contain "://". Everything after it is kept, including any port or path.
		String host = origin.substring(origin.indexOf("://") + 3);
		return standIn + "/" + host;
	}

	/**
	 * 新浪微博授权页
	 */
	public static String getSinaOAuthUrl() {
		// Only the redirect URI is encoded. The app keys go in raw, so they must stay URL-safe.
		return base(SINA_API) + "/oauth2/authorize?client_id=" + SINA_APP_KEY
				+ "&response_type=token&display=mobile&redirect_uri=" + encode(REDIRECT_URI);
	}

	/**
	 * 人人网授权页
	 */
	public static String getRenrenOAuthUrl() {
		// scope is encoded as one value, and URLEncoder turns spaces into "+", so Renren receives
		// "publish_feed+photo_upload+read_user_friend".
		return base(RENREN_GRAPH) + "/oauth/authorize?client_id=" + RENREN_APP_KEY
				+ "&response_type=token&display=touch&scope=" + encode("publish_feed photo_upload read_user_friend")
				+ "&redirect_uri=" + encode(REDIRECT_URI);
	}

	/**
	 * QQ空间授权页; the redirect carries no uid: the openid is asked for afterwards.
	 */
	public static String getQQZoneOAuthUrl() {
		// QQ's scope is comma-separated, and the commas are sent as %2C.
		return base(QQ_GRAPH) + "/oauth2.0/authorize?response_type=token&client_id=" + QQ_APP_ID
				+ "&display=mobile&scope=" + encode("get_user_info,add_t,add_pic_t,get_idollist")
				+ "&redirect_uri=" + encode(REDIRECT_URI);
	}

	/**
	 * 腾讯微博授权页
	 */
	public static String getQQWeiboOAuthUrl() {
		return base(QQ_WEIBO) + "/cgi-bin/oauth2/authorize?client_id=" + QQ_WEIBO_APP_KEY
				+ "&response_type=token&wap=2&redirect_uri=" + encode(REDIRECT_URI);
	}

	/**
	 * 豆瓣授权页
	 */
	public static String getDoubanOAuthUrl() {
		return base(DOUBAN) + "/service/auth2/auth?client_id=" + DOUBAN_APP_KEY
				+ "&response_type=token&redirect_uri=" + encode(REDIRECT_URI);
	}

	/**
	 * 微信授权页; the redirect carries the openid as uid.
	 */
	public static String getWxOAuthUrl() {
		return base(WX_OPEN) + "/connect/oauth2/authorize?appid=" + WX_APP_ID
				+ "&response_type=token&scope=snsapi_userinfo&redirect_uri=" + encode(REDIRECT_URI);
	}

	/**
	 * QQ user info of share.uid (the openid); the answer's "nickname" is the user name.
	 */
	public static String getQQZoneUserNameUrl(Share share) {
		// share.accessToken and share.uid must already hold the sign-in result. A null one is sent
		// as an empty value, because encode maps null to "".
		return base(QQ_GRAPH) + "/user/get_user_info?access_token=" + encode(share.accessToken)
				+ "&oauth_consumer_key=" + QQ_APP_ID + "&openid=" + encode(share.uid) + "&format=json";
	}

	/**
	 * Weibo user of share.uid; the answer's "screen_name" is the user name.
	 */
	public static String getSinaUserNameUrl(Share share) {
		return base(SINA_API) + "/2/users/show.json?access_token=" + encode(share.accessToken) + "&uid="
				+ encode(share.uid);
	}

	/**
	 * Form for POST RENREN_API/restserver.do asking the signed-in user's name; the answer is an
	 * array whose first element has "name".
	 */
	public static ArrayList<BasicNameValuePair> getRenrenUserNameParams(String accessToken) {
		// The common method, v, format and access_token fields come first. fields=name limits the
		// answer to the name.
		ArrayList<BasicNameValuePair> params = renrenParams("users.getInfo", accessToken);
		params.add(new BasicNameValuePair("fields", "name"));
		return params;
	}

	/**
	 * Form for POST SINA_API/2/statuses/update.json: a text-only weibo.
	 */
	public static ArrayList<BasicNameValuePair> getSinaSendParam(String accessToken, String content) {
		// Values go in raw here because postData URL-encodes every name and value when it builds
		// the form.
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("access_token", accessToken));
		params.add(new BasicNameValuePair("status", content));
		return params;
	}

	/**
	 * Form for POST QQ_GRAPH/t/add_t: a text-only QQ weibo of the user openid.
	 */
	public static ArrayList<BasicNameValuePair> getQQSendParam(String accessToken, String content, String openid) {
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("access_token", accessToken));
		params.add(new BasicNameValuePair("oauth_consumer_key", QQ_APP_ID));
		params.add(new BasicNameValuePair("openid", openid));
		params.add(new BasicNameValuePair("format", "json"));
		params.add(new BasicNameValuePair("content", content));
		return params;
	}

	/**
	 * Text fields of the multipart POST SINA_UPLOAD/2/statuses/upload.json; the picture goes in
	 * beside them as the "pic" part.
	 */
	public static ArrayList<BasicNameValuePair> getSinaSendContentParam(String accessToken, String content) {
		// These are the same fields as getSinaSendParam, but sendImage sends them as multipart
		// text parts rather than a URL-encoded form.
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("access_token", accessToken));
		params.add(new BasicNameValuePair("status", content));
		return params;
	}

	/**
	 * Page of the accounts the Weibo user follows; page is the cursor ("next_cursor" of the last
	 * answer, 0 first). The answer has "users" (id, screen_name, profile_image_url) and
	 * "next_cursor".
	 */
	public static String getSinaFriendUrl(String accessToken, String uid, String screenName, String count, String page) {
		// count and page are Strings and are encoded like the other values. screen_name is sent
		// even when uid is given, and it is empty when null.
		return base(SINA_API) + "/2/friendships/friends.json?access_token=" + encode(accessToken) + "&uid="
				+ encode(uid) + "&screen_name=" + encode(screenName) + "&count=" + encode(count) + "&cursor="
				+ encode(page);
	}

	/**
	 * Form for POST RENREN_API/restserver.do asking one page of the user's friends; the answer is an
	 * array of {id, name, headurl}.
	 */
	public static ArrayList<BasicNameValuePair> getRenRenFriendUrl(String accessToken, String page, String count) {
		// Unlike getQQFriendUrl, page is sent as given and is not turned into an offset.
		ArrayList<BasicNameValuePair> params = renrenParams("friends.getFriends", accessToken);
		params.add(new BasicNameValuePair("page", page));
		params.add(new BasicNameValuePair("count", count));
		return params;
	}

	/**
	 * Page (from 0) of the accounts the QQ user openid follows, count a page. The answer is
	 * {"ret":0, "data":{"info":[{openid, nick, name, head}]}}.
	 */
	public static String getQQFriendUrl(String accessToken, String openid, int count, int page) {
		// startindex is an offset, not a page number: page 2 with count 30 starts at item 60. page
		// * count is int arithmetic and wraps past Integer.MAX_VALUE.
		return base(QQ_GRAPH) + "/relation/get_idollist?access_token=" + encode(accessToken)
				+ "&oauth_consumer_key=" + QQ_APP_ID + "&openid=" + encode(openid) + "&format=json&reqnum=" + count
				+ "&startindex=" + (page * count);
	}

	/**
	 * This is the base form of every Renren REST call. On the single restserver.do address, the
	 * method field selects the call.
	 */
	private static ArrayList<BasicNameValuePair> renrenParams(String method, String accessToken) {
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("method", method));
		params.add(new BasicNameValuePair("v", "1.0"));
		params.add(new BasicNameValuePair("format", "JSON"));
		params.add(new BasicNameValuePair("access_token", accessToken));
		return params;
	}

	/**
	 * URL-encodes a query value as UTF-8; null becomes "".
	 */
	static String encode(String value) {
		// null becomes "" so that an optional value never reaches the provider as the text "null".
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// The Java platform always supports UTF-8, so this branch is not reached in practice.
			return value;
		}
	}
}
