/*
 * Part of the backend replacement (see StubServer): a plain stand-in for the sign-in providers (Sina
 * Weibo, QQ, WeChat, and the other hosts common.share.ShareURL names), whose real pages and APIs
 * cannot be had here. With the system property travel517.oauth set to the stub, ShareURL puts the
 * provider's host name as the first path segment, e.g. <stub>/api.weibo.com/oauth2/authorize?...,
 * and this answers:
 * - every provider's .../authorize (and Douban's .../auth) page: a tiny HTML page signed in as the
 *   provider account named by the parameter "user" (default "旅行者"; the stand-in keeps one user id
 *   per provider and account). Its "授权" link goes to redirect_uri#access_token=..&expires_in=..&uid=..
 *   with a new token for that account, its "取消" link to redirect_uri#error=access_denied;
 * - the user-name calls, for the tokens the page gave: Sina /2/users/show.json (screen_name), QQ
 *   /oauth2.0/me (callback( {"client_id":..,"openid":..} );) and QQ /user/get_user_info (nickname).
 * Errors are answered as the providers do: Sina with HTTP 400 and error_code, QQ with HTTP 200 and an
 * error code in the body.
 */
package com.melmezo.travel.stub;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

class OAuthApi {

	/** The provider hosts whose pages and calls are answered. */
	private static final String[] HOSTS = { "api.weibo.com", "graph.qq.com", "open.weixin.qq.com",
			"graph.renren.com", "open.t.qq.com", "www.douban.com" };

	private static final String EXPIRES_IN = "2592000";

	/** host → account name → user id */
	private final Map<String, Map<String, String>> uids = new HashMap<>();
	/** host → user id → account name */
	private final Map<String, Map<String, String>> names = new HashMap<>();
	/** token → {host, user id} */
	private final Map<String, String[]> tokens = new HashMap<>();
	private long nextUid = 1000001;

	private OAuthApi() {
		for (String host : HOSTS) {
			uids.put(host, new HashMap<>());
			names.put(host, new HashMap<>());
		}
	}

	static void register(StubServer server) {
		OAuthApi api = new OAuthApi();
		for (String host : HOSTS) {
			server.context("/" + host + "/", api::serve);
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String host = path.substring(1, path.indexOf('/', 1));
			String call = path.substring(host.length() + 1);
			Map<String, String> q = Req.parse(ex.getRequestURI().getRawQuery(), true);
			synchronized (this) {
				if (call.endsWith("/authorize") || call.endsWith("/auth")) {
					send(ex, 200, "text/html; charset=utf-8", page(host, path, q));
				} else if (host.equals("api.weibo.com") && call.equals("/2/users/show.json")) {
					String[] grant = tokens.get(q.get("access_token"));
					String name = names.get(host).get(q.get("uid"));
					if (grant == null || !grant[0].equals(host)) {
						send(ex, 400, "application/json", sinaError(21332, "invalid_access_token"));
					} else if (name == null) {
						send(ex, 400, "application/json", sinaError(20003, "User does not exists!"));
					} else {
						send(ex, 200, "application/json", new JSONObject().put("id", Long.parseLong(q.get("uid")))
								.put("idstr", q.get("uid")).put("screen_name", name).put("name", name).toString());
					}
				} else if (host.equals("graph.qq.com") && call.equals("/oauth2.0/me")) {
					String[] grant = tokens.get(q.get("access_token"));
					JSONObject me = grant == null || !grant[0].equals(host)
							? new JSONObject().put("error", 100016).put("error_description", "access token check failed")
							: new JSONObject().put("client_id", "travel517_qq").put("openid", grant[1]);
					send(ex, 200, "text/plain; charset=utf-8", "callback( " + me + " );\n");
				} else if (host.equals("graph.qq.com") && call.equals("/user/get_user_info")) {
					String[] grant = tokens.get(q.get("access_token"));
					// QQ also requires oauth_consumer_key on this call; here only the token and
					// openid are checked.
					JSONObject info = grant == null || !grant[0].equals(host) || !grant[1].equals(q.get("openid"))
							? new JSONObject().put("ret", 100016).put("msg", "access token check failed")
							: new JSONObject().put("ret", 0).put("msg", "").put("nickname", names.get(host).get(grant[1]));
					send(ex, 200, "application/json", info.toString());
				} else {
					send(ex, 404, "text/plain", "no such call: " + path);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", "stand-in error");
		}
	}

	/** The sign-in page of the account q["user"] on the host. */
	private String page(String host, String path, Map<String, String> q) {
		String redirect = q.get("redirect_uri");
		if (redirect == null || redirect.isEmpty()) {
			return "<html><body>redirect_uri missing</body></html>";
		}
		String account = q.get("user") == null || q.get("user").isEmpty() ? "旅行者" : q.get("user");
		String uid = uids.get(host).get(account);
		if (uid == null) {
			uid = Long.toString(nextUid++);
			uids.get(host).put(account, uid);
			names.get(host).put(uid, account);
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		// Tokens here never expire and are never dropped, whatever EXPIRES_IN says. The real
		// providers refuse a token once that many seconds have passed.
		tokens.put(token, new String[] { host, uid });

		StringBuilder hidden = new StringBuilder();
		for (Map.Entry<String, String> e : q.entrySet()) {
			if (!e.getKey().equals("user")) {
				hidden.append("<input type=\"hidden\" name=\"").append(html(e.getKey())).append("\" value=\"")
						.append(html(e.getValue())).append("\">");
			}
		}
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(host) + "</title></head><body>"
				+ "<p>" + html(host) + "：以 " + html(account) + " 的身份登录</p>"
				+ "<form method=\"get\" action=\"" + html(path) + "\">" + hidden
				+ "<input name=\"user\" value=\"" + html(account) + "\"><input type=\"submit\" value=\"换个账号\"></form>"
				+ "<p><a id=\"allow\" href=\"" + html(redirect + "#access_token=" + token + "&expires_in=" + EXPIRES_IN
						+ "&uid=" + uid) + "\">授权</a> "
				+ "<a id=\"deny\" href=\"" + html(redirect + "#error=access_denied") + "\">取消</a></p>"
				+ "</body></html>";
	}

	private static String sinaError(int code, String error) throws Exception {
		return new JSONObject().put("error", error).put("error_code", code).toString();
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
