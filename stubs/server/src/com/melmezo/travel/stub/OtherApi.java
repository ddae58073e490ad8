/*
 * Part of the backend replacement (see StubServer): footprints, notifications and private
 * messages, feedback, and the reference data (version on offer, recommended apps, default
 * background).
 */
package com.melmezo.travel.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class OtherApi {

	private static final String[] TRACK_FIELDS = { "address", "title", "lat", "lng", "bTime", "evaluate" };

	private static JSONObject ownTrack(Store s, Req r, String id) {
		JSONObject t = s.tracks.get(id);
		if (t == null) {
			throw new StubServer.Fail("足迹不存在");
		}
		if (!t.optString("userId").equals(r.me().optString("id"))) {
			throw new StubServer.Fail("只能修改自己的足迹");
		}
		return t;
	}

	/** TRACK with its photos; "photos" only when it has some (the app reads a null list as none) */
	private static JSONObject trackJson(Store s, JSONObject t) throws Exception {
		JSONArray photos = new JSONArray();
		for (JSONObject p : s.trackPhotos.values()) {
			if (p.optString("trackId").equals(t.optString("id"))) {
				photos.put(p);
			}
		}
		JSONObject o = new JSONObject(t.toString());
		return photos.length() == 0 ? o : o.put("photos", photos);
	}

	private static JSONObject newTrack(Store s, JSONObject me, Req r) throws Exception {
		JSONObject t = new JSONObject();
		t.put("id", s.newId()).put("userId", me.getString("id")).put("time", Store.now()).put("activityId", "0")
				.put("cTime", Store.now()).put("mTime", Store.now()).put("placeId", "0").put("place", "")
				.put("status", "1");
		for (String f : TRACK_FIELDS) {
			t.put(f, r.p(f));
		}
		if (t.optString("bTime").isEmpty()) {
			t.put("bTime", Store.now());
		}
		// no place picked: no coordinates, "0" (the app skips points near 0 on the map)
		for (String f : new String[] { "lat", "lng" }) {
			if (t.optString(f).isEmpty()) {
				t.put(f, "0");
			}
		}
		s.tracks.put(t.getString("id"), t);
		return t;
	}

	/** the unread items of one kind addressed to the user, newest first */
	private static List<JSONObject> addressed(Iterable<JSONObject> rows, String userId) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject o : rows) {
			if (o.optString("toUserId").equals(userId)) {
				list.add(o);
			}
		}
		Store.newestFirst(list);
		return list;
	}

	/** Copies the stored row with the actor's name and face; "returned" marks it as fetched. */
	private static JSONObject withActor(Store s, JSONObject o) throws Exception {
		o.put("returned", true);
		JSONObject copy = new JSONObject(o.toString());
		copy.remove("returned");
		JSONObject actor = s.users.get(o.optString("fromUserId"));
		return copy.put("userName", actor == null ? "" : actor.optString("name"))
				.put("userFace", actor == null ? "" : actor.optString("face"));
	}

	static void register(StubServer server) {
		Store s = server.store;
		server.route("track", r -> {
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject t : s.tracks.values()) {
				if (t.optString("userId").equals(r.p("uid"))) {
					list.add(t);
				}
			}
			Store.newestFirst(list);
			JSONArray a = new JSONArray();
			for (JSONObject t : Store.page(list, r.i("count", 999), r.i("page", 1))) {
				a.put(trackJson(s, t));
			}
			return new JSONObject().put("tracks", a);
		});
		server.route("addtrack", r -> {
			if (r.p("address").isEmpty()) {
				throw new StubServer.Fail("地点不能为空");
			}
			return new JSONObject().put("track", trackJson(s, newTrack(s, r.me(), r)));
		});
		server.route("edittrack", r -> {
			JSONObject t = ownTrack(s, r, r.p("trackId"));
			for (String f : TRACK_FIELDS) {
				if (!r.p(f).isEmpty()) {
					t.put(f, r.p(f));
				}
			}
			t.put("mTime", Store.now());
			return new JSONObject().put("track", trackJson(s, t));
		});
		server.route("deltrack", r -> {
			String id = ownTrack(s, r, r.p("trackId")).getString("id");
			s.tracks.remove(id);
			s.trackPhotos.values().removeIf(p -> p.optString("trackId").equals(id));
			return new JSONObject();
		});
		server.route("addtrackphoto", r -> {
			JSONObject me = r.me();
			if (r.file("pic") == null) {
				throw new StubServer.Fail("没有照片");
			}
			JSONObject t;
			if (r.p("trackId").isEmpty()) {
				// no footprint named: the newest one of the caller, or a new one
				List<JSONObject> mine = new ArrayList<>();
				for (JSONObject each : s.tracks.values()) {
					if (each.optString("userId").equals(me.getString("id"))) {
						mine.add(each);
					}
				}
				Store.newestFirst(mine);
				t = mine.isEmpty() ? newTrack(s, me, r) : mine.get(0);
			} else {
				t = ownTrack(s, r, r.p("trackId"));
			}
			JSONObject p = new JSONObject();
			p.put("id", s.newId()).put("trackId", t.getString("id")).put("travelId", "0").put("recordId", "0")
					.put("bTime", r.p("bTime").isEmpty() ? Store.now() : r.p("bTime")).put("lat", r.p("lat"))
					.put("lng", r.p("lng")).put("pic", s.saveFile(r.file("pic"), r.fileName("pic")))
					.put("cTime", Store.now()).put("readCount", "0").put("commentCount", "0").put("recommendCount", "0");
			s.trackPhotos.put(p.getString("id"), p);
			return new JSONObject().put("trackphoto", p);
		});
		server.route("checkMsg", r -> {
			JSONObject me = r.user();
			if (me == null) {
				return new JSONObject().put("ret", 0);
			}
			int n = 0;
			for (JSONObject o : addressed(s.notifys.values(), me.getString("id"))) {
				n += o.optBoolean("returned") ? 0 : 1;
			}
			for (JSONObject o : addressed(s.msgs.values(), me.getString("id"))) {
				n += o.optBoolean("returned") ? 0 : 1;
			}
			return new JSONObject().put("ret", n);
		});
		server.route("notify", r -> {
			JSONObject me = r.me();
			JSONArray a = new JSONArray();
			for (JSONObject n : Store.page(addressed(s.notifys.values(), me.getString("id")), r.i("count", 10), r.i("page", 1))) {
				JSONObject o = withActor(s, n);
				JSONObject rec = s.records.get(n.optString("record"));
				o.remove("record");
				if (rec != null) {
					o.put("record", s.recordJson(rec, me.getString("id")));
				}
				a.put(o);
			}
			return new JSONObject().put("notifys", a);
		});
		server.route("msg", r -> {
			JSONObject me = r.me();
			JSONArray a = new JSONArray();
			for (JSONObject m : Store.page(addressed(s.msgs.values(), me.getString("id")), r.i("count", 10), r.i("page", 1))) {
				a.put(withActor(s, m));
			}
			return new JSONObject().put("msgs", a);
		});
		server.route("addMsg", r -> {
			JSONObject me = r.me();
			if (!s.users.containsKey(r.p("toUserId"))) {
				throw new StubServer.Fail("用户不存在");
			}
			if (r.p("content").isEmpty() && r.file("voice") == null) {
				throw new StubServer.Fail("消息不能为空");
			}
			JSONObject m = new JSONObject();
			m.put("id", s.newId()).put("fromUserId", me.getString("id")).put("toUserId", r.p("toUserId"))
					.put("title", "").put("content", r.p("content"))
					.put("voice", r.file("voice") == null ? "" : s.saveFile(r.file("voice"), r.fileName("voice")))
					.put("status", "0").put("cTime", Store.now()).put("mTime", Store.now()).put("lastReadTime", "0")
					.put("replyId", "0").put("sendbox", "1").put("inbox", "1").put("type", "0").put("returned", false);
			s.msgs.put(m.getString("id"), m);
			return new JSONObject();
		});
		server.route("feedback", r -> {
			JSONObject me = r.me();
			if (r.p("content").isEmpty()) {
				throw new StubServer.Fail("反馈内容不能为空");
			}
			s.feedbacks.add(new JSONObject().put("userId", me.getString("id")).put("content", r.p("content"))
					.put("from", r.p("from")).put("cTime", Store.now()));
			return new JSONObject();
		});
		server.route("checkupdate", r -> {
			JSONObject v = new JSONObject(s.seed.getJSONObject("version").toString());
			return new JSONObject().put("version", v.put("url", s.base + v.getString("url")));
		});
		server.route("recommendapp", r -> {
			JSONArray apps = new JSONArray(s.seed.getJSONArray("apps").toString());
			for (int i = 0; i < apps.length(); i++) {
				apps.getJSONObject(i).put("pic", s.base + apps.getJSONObject(i).getString("pic"));
			}
			return new JSONObject().put("apps", apps);
		});
		server.route("defaultbg", r -> new JSONObject().put("bg", s.base + s.seed.getString("bg")));
	}
}
