/*
 * Part of the backend replacement (see StubServer): accounts, sessions, profiles, bindings and
 * follows.
 */
package com.melmezo.travel.stub;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class AccountApi {

	/** site name of /connect and /unconnect → the user's id and name fields for it */
	private static String siteKey(String site) {
		switch (site) {
		case "sina":
			return "sina";
		case "qq":
			return "qq";
		case "wx":
			return "wx";
		case "xn":
			return "xn";
		case "db":
			return "db";
		default:
			throw new StubServer.Fail("unknown site " + site);
		}
	}

	private static JSONObject login(Store s, JSONObject u) throws Exception {
		return new JSONObject().put("sessionId", s.newSession(u)).put("user", s.userJson(u, u.getString("id")));
	}

	private static JSONObject target(Store s, Req r) {
		JSONObject u = s.users.get(r.p("uid"));
		if (u == null) {
			throw new StubServer.Fail("用户不存在");
		}
		return u;
	}

	private static List<JSONObject> followList(Store s, String uid, boolean followers) {
		List<JSONObject> list = new ArrayList<>();
		for (String[] f : s.follows) {
			if ((followers ? f[1] : f[0]).equals(uid)) {
				list.add(s.users.get(followers ? f[0] : f[1]));
			}
		}
		return list;
	}

	static void register(StubServer server) {
		Store s = server.store;
		server.route("login", r -> {
			JSONObject u = s.userByEmail(r.p("email"));
			if (u == null || !u.optString("password").equals(r.p("password"))) {
				throw new StubServer.Fail("邮箱或密码错误");
			}
			return login(s, u);
		});
		server.route("reg", r -> {
			if (r.p("email").isEmpty() || r.p("password").isEmpty() || r.p("name").isEmpty()) {
				throw new StubServer.Fail("请填写邮箱、昵称和密码");
			}
			if (s.userByEmail(r.p("email")) != null) {
				throw new StubServer.Fail("email exist");
			}
			return login(s, s.newUser(r.p("email"), r.p("password"), r.p("name")));
		});
		server.route("connect", r -> {
			String key = siteKey(r.p("site"));
			if (r.p("siteUserId").isEmpty()) {
				throw new StubServer.Fail("缺少第三方账号");
			}
			JSONObject u = null;
			for (JSONObject each : s.users.values()) {
				if (each.optString(key + "UserId").equals(r.p("siteUserId"))) {
					u = each;
				}
			}
			if (u == null) {
				u = r.user();
			}
			if (u == null) {
				u = s.newUser("", "", r.p("userName"));
				u.put("sex", r.p("gender"));
				if (!r.p("userFace").isEmpty()) {
					u.put("face", r.p("userFace"));
				}
			}
			u.put(key + "UserId", r.p("siteUserId")).put(key + "_name", r.p("userName"));
			return login(s, u);
		});
		server.route("userinfo", r -> {
			JSONObject viewer = r.user();
			return new JSONObject().put("user", s.userJson(target(s, r), viewer == null ? null : viewer.getString("id")));
		});
		server.route("setface", r -> {
			JSONObject me = r.me();
			if (r.file("userFace") == null) {
				throw new StubServer.Fail("没有头像文件");
			}
			me.put("face", s.base + s.saveFile(r.file("userFace"), r.fileName("userFace")));
			return new JSONObject().put("userface", me.getString("face"));
		});
		server.route("setToken", r -> {
			r.me().put("token", r.p("token"));
			return new JSONObject();
		});
		server.route("unconnect", r -> {
			String key = siteKey(r.p("site"));
			r.me().put(key + "UserId", "").put(key + "_name", "");
			return new JSONObject();
		});
		server.route("follow", r -> {
			JSONObject me = r.me();
			JSONObject u = target(s, r);
			if (u == me) {
				throw new StubServer.Fail("不能关注自己");
			}
			if (s.follows(me.getString("id"), u.getString("id"))) {
				throw new StubServer.Fail("已经关注了");
			}
			s.follows.add(new String[] { me.getString("id"), u.getString("id") });
			s.notify(u.getString("id"), me, "addFriend", "0", "0", "", "", "");
			return new JSONObject();
		});
		server.route("unfollow", r -> {
			JSONObject me = r.me();
			JSONObject u = target(s, r);
			if (!s.follows.removeIf(f -> f[0].equals(me.optString("id")) && f[1].equals(u.optString("id")))) {
				throw new StubServer.Fail("还没有关注");
			}
			return new JSONObject();
		});
		server.route("follows", r -> {
			JSONObject viewer = r.user();
			List<JSONObject> list = Store.page(followList(s, target(s, r).getString("id"), false), r.i("count", 10), r.i("page", 1));
			return new JSONObject().put("users", s.usersJson(list, viewer == null ? null : viewer.getString("id")));
		});
		server.route("fans", r -> {
			JSONObject viewer = r.user();
			List<JSONObject> list = Store.page(followList(s, target(s, r).getString("id"), true), r.i("count", 10), r.i("page", 1));
			return new JSONObject().put("users", s.usersJson(list, viewer == null ? null : viewer.getString("id")));
		});
	}
}
