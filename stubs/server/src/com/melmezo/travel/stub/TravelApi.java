/*
 * Part of the backend replacement (see StubServer): travels, their records, likes and comments,
 * the photo walls (a photo is a record of type photo) and the place catalogue.
 */
package com.melmezo.travel.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class TravelApi {

	/** record fields an upload or an edit may set, with their defaults */
	private static final String[][] RECORD_FIELDS = { { "type", "" }, { "row", "0" }, { "layout", "0" }, { "pos", "0" },
			{ "time", "" }, { "day", "" }, { "info", "" }, { "lat", "0" }, { "lng", "0" }, { "placeId", "0" },
			{ "placeName", "" }, { "width", "0" }, { "height", "0" }, { "evaluate", "0" }, { "name", "" } };

	static JSONObject travel(Store s, String id) {
		JSONObject t = s.travels.get(id);
		if (t == null) {
			throw new StubServer.Fail("游记不存在");
		}
		return t;
	}

	static JSONObject ownTravel(Store s, Req r, String id) {
		JSONObject t = travel(s, id);
		if (!t.optString("userId").equals(r.me().optString("id"))) {
			throw new StubServer.Fail("只能修改自己的游记");
		}
		return t;
	}

	static JSONObject record(Store s, String id) {
		JSONObject rec = s.records.get(id);
		if (rec == null) {
			throw new StubServer.Fail("记录不存在");
		}
		return rec;
	}

	private static JSONObject ownRecord(Store s, Req r, String id) {
		JSONObject rec = record(s, id);
		ownTravel(s, r, rec.optString("travelId"));
		return rec;
	}

	/** digits only, else the default: the app reads these with Integer.valueOf */
	private static String digits(String v, String def) {
		return v.matches("-?\\d+") ? v : def;
	}

	/** the catalogue place and its sub-places */
	private static Set<String> placeIds(Store s, String pid) {
		Set<String> ids = new HashSet<>();
		ids.add(pid);
		JSONArray subs = s.seed.optJSONArray("subplaces");
		for (int i = 0; i < subs.length(); i++) {
			if (subs.optJSONObject(i).optString("parentId").equals(pid)) {
				ids.add(subs.optJSONObject(i).optString("id"));
			}
		}
		return ids;
	}

	/** the places abroad (the world tab) and their sub-places */
	private static Set<String> abroadIds(Store s) {
		Set<String> ids = new HashSet<>();
		JSONArray places = s.seed.optJSONArray("places");
		for (int i = 0; i < places.length(); i++) {
			if (places.optJSONObject(i).optBoolean("abroad")) {
				ids.addAll(placeIds(s, places.optJSONObject(i).optString("id")));
			}
		}
		return ids;
	}

	private static boolean atPlace(Store s, JSONObject t, Set<String> ids) {
		if (ids.contains(t.optString("placeId"))) {
			return true;
		}
		for (JSONObject rec : s.recordsOf(t.optString("id"))) {
			if (ids.contains(rec.optString("placeId"))) {
				return true;
			}
		}
		return false;
	}

	private static List<JSONObject> publicTravels(Store s) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject t : s.travels.values()) {
			if (Store.isPublic(t)) {
				list.add(t);
			}
		}
		Store.newestFirst(list);
		return list;
	}

	/** photos of public travels, newest first */
	private static List<JSONObject> publicPhotos(Store s) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject rec : s.records.values()) {
			JSONObject t = s.travels.get(rec.optString("travelId"));
			if (Store.isPhoto(rec) && t != null && Store.isPublic(t)) {
				list.add(rec);
			}
		}
		Store.newestFirst(list);
		return list;
	}

	/** PHOTO of a photo record */
	private static JSONObject photoJson(Store s, JSONObject rec, String viewerId) throws Exception {
		JSONObject r = s.recordJson(rec, viewerId);
		JSONObject owner = s.users.get(rec.optString("userId"));
		return new JSONObject().put("id", r.getString("id")).put("placeId", r.optString("placeId"))
				.put("placeName", r.optString("placeName")).put("info", r.optString("info"))
				.put("imagePath", r.optString("pic")).put("cTime", r.optString("cTime"))
				.put("width", r.optString("width")).put("height", r.optString("height"))
				.put("lat", r.optString("lat")).put("lng", r.optString("lng")).put("readCount", "0")
				.put("commentCount", r.optString("commentCount")).put("recommendCount", r.optString("recommendCount"))
				.put("userName", owner == null ? "" : owner.optString("name"))
				.put("userFace", owner == null ? "" : owner.optString("face")).put("zaned", r.optInt("zaned"));
	}

	private static JSONArray photosJson(Store s, List<JSONObject> recs) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject rec : recs) {
			a.put(photoJson(s, rec, null));
		}
		return a;
	}

	/** Toggles a like; 1 = now liked, 2 = like removed. Likes raise the owner's notification. */
	private static JSONObject zan(Store s, JSONObject me, String travelId, String recordId) throws Exception {
		JSONObject t = travel(s, travelId);
		JSONObject z = s.zanOf(me.getString("id"), travelId, recordId);
		if (z != null) {
			s.zans.remove(z);
			return new JSONObject().put("ret", 2);
		}
		s.zans.add(new JSONObject().put("userId", me.getString("id")).put("travelId", travelId).put("recordId", recordId)
				.put("cTime", Store.now()));
		if ("0".equals(recordId)) {
			s.notify(t.optString("userId"), me, "zanTravel", travelId, "0", t.optString("title"), t.optString("cover"), "");
		} else {
			JSONObject rec = record(s, recordId);
			s.notify(rec.optString("userId"), me, "zanRecord", recordId, "0", t.optString("title"), rec.optString("pic"),
					recordId);
		}
		return new JSONObject().put("ret", 1);
	}

	/** Stores a comment or reply on a travel or a record; raises the notifications. */
	private static JSONObject comment(Store s, Req r, JSONObject me, String travelId, String recordId) throws Exception {
		String content = r.p("content");
		byte[] voice = r.file("voice");
		if (content.isEmpty() && voice == null) {
			throw new StubServer.Fail("评论内容不能为空");
		}
		JSONObject t = travel(s, travelId);
		JSONObject c = new JSONObject();
		c.put("id", s.newId()).put("travelId", travelId).put("recordId", recordId).put("userId", me.getString("id"))
				.put("commentId", "0").put("status", "1").put("cTime", Store.now()).put("content", content)
				.put("voice", voice == null ? "" : s.saveFile(voice, r.fileName("voice")))
				.put("replyId", digits(r.p("replyId"), "0")).put("hfUserId", digits(r.p("hfUserId"), "0"))
				.put("device", "");
		if (!"0".equals(c.getString("replyId"))) {
			JSONObject root = s.comments.get(c.getString("replyId"));
			if (root == null) {
				throw new StubServer.Fail("评论不存在");
			}
			// a reply to a reply joins the thread of its root
			if (!"0".equals(root.optString("replyId"))) {
				c.put("replyId", root.optString("replyId"));
			}
		}
		s.comments.put(c.getString("id"), c);
		boolean onRecord = !"0".equals(recordId);
		String owner = onRecord ? record(s, recordId).optString("userId") : t.optString("userId");
		String pic = onRecord ? record(s, recordId).optString("pic") : t.optString("cover");
		String ref = onRecord ? recordId : travelId;
		if (!"0".equals(c.getString("hfUserId"))) {
			s.notify(c.getString("hfUserId"), me, onRecord ? "huifuRecord" : "huifuTravel", ref, c.getString("id"),
					t.optString("title"), pic, onRecord ? recordId : "");
		}
		if (!owner.equals(c.getString("hfUserId"))) {
			s.notify(owner, me, onRecord ? "replyRecord" : "replyTravel", ref, c.getString("id"), t.optString("title"), pic,
					onRecord ? recordId : "");
		}
		return new JSONObject().put("comment", s.commentJson(c));
	}

	private static JSONObject delComment(Store s, Req r) {
		JSONObject c = s.comments.get(r.p("commentId"));
		if (c == null) {
			throw new StubServer.Fail("评论不存在");
		}
		if (!c.optString("userId").equals(r.me().optString("id"))) {
			throw new StubServer.Fail("只能删除自己的评论");
		}
		s.comments.remove(r.p("commentId"));
		return new JSONObject();
	}

	private static void setRecordFields(JSONObject rec, Req r, boolean all) throws Exception {
		for (String[] f : RECORD_FIELDS) {
			String v = r.p(f[0]);
			if (all || !v.isEmpty()) {
				rec.put(f[0], v.isEmpty() ? f[1] : v);
			}
		}
		for (String f : new String[] { "row", "layout", "pos", "width", "height", "evaluate", "placeId" }) {
			rec.put(f, digits(rec.optString(f), "0"));
		}
	}

	static void register(StubServer server) {
		Store s = server.store;
		server.route("travels", r -> {
			List<JSONObject> list = publicTravels(s);
			if (!r.p("uid").isEmpty()) {
				list.removeIf(t -> !t.optString("userId").equals(r.p("uid")));
			} else {
				// the recommended feed: travels abroad have the world tab
				Set<String> abroad = abroadIds(s);
				list.removeIf(t -> atPlace(s, t, abroad));
			}
			return new JSONObject().put("travels", s.travelsJson(Store.page(list, r.i("count", 10), r.i("page", 1))));
		});
		server.route("placetravels", r -> {
			List<JSONObject> list = publicTravels(s);
			// a place's travels, or without a place the world tab: the travels abroad
			Set<String> ids = r.p("pid").isEmpty() ? abroadIds(s) : placeIds(s, r.p("pid"));
			list.removeIf(t -> !atPlace(s, t, ids));
			return new JSONObject().put("travels", s.travelsJson(Store.page(list, r.i("count", 10), r.i("page", 1))));
		});
		server.route("travel", r -> {
			JSONObject t = travel(s, r.p("travelId"));
			t.put("readCount", String.valueOf(Integer.parseInt(t.optString("readCount", "0")) + 1));
			return new JSONObject().put("travel", s.travelJson(t));
		});
		server.route("my", r -> {
			String me = r.me().getString("id");
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject t : s.travels.values()) {
				if (t.optString("userId").equals(me)) {
					list.add(t);
				}
			}
			Store.newestFirst(list);
			return new JSONObject().put("travels", s.travelsJson(Store.page(list, r.i("count", 200), r.i("page", 1))));
		});
		server.route("add", r -> {
			JSONObject me = r.me();
			if (r.p("title").isEmpty()) {
				throw new StubServer.Fail("标题不能为空");
			}
			JSONObject t = new JSONObject();
			t.put("id", s.newId()).put("userId", me.getString("id")).put("blogId", "0").put("placeId", "0")
					.put("title", r.p("title")).put("info", "").put("cover", "").put("sound", "").put("track", "")
					.put("cTime", Store.now()).put("oTime", "0").put("dTime", "0").put("readCount", "0")
					.put("fromApp", "1").put("device", r.p("from")).put("type", "0")
					.put("status", "2".equals(r.p("status")) ? "2" : "1").put("level", "0");
			s.travels.put(t.getString("id"), t);
			return new JSONObject().put("travelId", t.getString("id"));
		});
		server.route("edit", r -> {
			JSONObject t = ownTravel(s, r, r.p("travelId"));
			if (!r.p("title").isEmpty()) {
				t.put("title", r.p("title"));
			}
			if (r.p("cover").startsWith("/Public")) {
				t.put("cover", r.p("cover"));
			}
			if ("1".equals(r.p("status")) || "2".equals(r.p("status"))) {
				t.put("status", r.p("status"));
			}
			return new JSONObject();
		});
		server.route("del", r -> {
			String id = ownTravel(s, r, r.p("travelId")).getString("id");
			s.travels.remove(id);
			s.records.values().removeIf(rec -> rec.optString("travelId").equals(id));
			s.comments.values().removeIf(c -> c.optString("travelId").equals(id));
			s.zans.removeIf(z -> z.optString("travelId").equals(id));
			return new JSONObject();
		});
		server.route("records", r -> {
			JSONObject viewer = r.user();
			travel(s, r.p("travelId"));
			JSONArray a = new JSONArray();
			for (JSONObject rec : Store.page(s.recordsOf(r.p("travelId")), r.i("count", 1000), 1)) {
				a.put(s.recordJson(rec, viewer == null ? null : viewer.getString("id")));
			}
			return new JSONObject().put("records", a);
		});
		server.route("addRecord", r -> {
			JSONObject me = r.me();
			ownTravel(s, r, r.p("travelId"));
			if (r.p("type").isEmpty() || r.p("time").isEmpty() || r.p("day").isEmpty()) {
				throw new StubServer.Fail("记录不完整");
			}
			JSONObject rec = new JSONObject();
			rec.put("id", s.newId()).put("travelId", r.p("travelId")).put("userId", me.getString("id"))
					.put("cTime", Store.now()).put("video", "").put("videoDuration", "0").put("status", "1");
			setRecordFields(rec, r, true);
			rec.put("pic", r.file("pic") == null ? "" : s.saveFile(r.file("pic"), r.fileName("pic")));
			rec.put("voice", r.file("voice") == null ? "" : s.saveFile(r.file("voice"), r.fileName("voice")));
			rec.put("duration", r.file("voice") == null ? "0" : digits(r.p("duration"), "0"));
			s.records.put(rec.getString("id"), rec);
			return new JSONObject().put("record", s.recordJson(rec, me.getString("id")));
		});
		server.route("editRecord", r -> {
			JSONObject rec = ownRecord(s, r, r.p("recordId"));
			setRecordFields(rec, r, false);
			if (r.file("voice") != null) {
				rec.put("voice", s.saveFile(r.file("voice"), r.fileName("voice"))).put("duration", digits(r.p("duration"), "0"));
			}
			return new JSONObject();
		});
		server.route("delRecord", r -> {
			r.me();
			// gone already (with its travel, by /del): nothing left to delete
			if (!s.records.containsKey(r.p("recordId"))) {
				return new JSONObject();
			}
			String id = ownRecord(s, r, r.p("recordId")).getString("id");
			s.records.remove(id);
			s.comments.values().removeIf(c -> c.optString("recordId").equals(id));
			s.zans.removeIf(z -> z.optString("recordId").equals(id));
			return new JSONObject();
		});
		server.route("zan", r -> zan(s, r.me(), r.p("travelId"), digits(r.p("recordId"), "0")));
		server.route("zans", r -> {
			JSONArray a = new JSONArray();
			for (JSONObject z : s.zansOf(r.p("travelId"), digits(r.p("recordId"), "0"))) {
				a.put(s.zanJson(z));
			}
			return new JSONObject().put("zans", a);
		});
		server.route("comment", r -> {
			JSONObject me = r.me();
			String recordId = digits(r.p("recordId"), "0");
			// a record comment may come without its travel: the record names it
			String travelId = r.p("travelId").isEmpty() && !"0".equals(recordId)
					? record(s, recordId).optString("travelId") : r.p("travelId");
			return comment(s, r, me, travelId, recordId);
		});
		server.route("comments", r -> {
			String travelId = r.p("travelId"), recordId = digits(r.p("recordId"), "");
			List<JSONObject> list = s.commentsOf(c -> recordId.isEmpty() ? c.optString("travelId").equals(travelId)
					: c.optString("recordId").equals(recordId));
			return new JSONObject().put("comments", s.commentsJson(list));
		});
		server.route("delcomment", r -> delComment(s, r));
		server.route("placephotos", r -> {
			Set<String> ids = placeIds(s, r.p("pid"));
			List<JSONObject> list = publicPhotos(s);
			list.removeIf(rec -> !ids.contains(rec.optString("placeId")));
			return new JSONObject().put("total", list.size())
					.put("photos", photosJson(s, Store.page(list, r.i("count", 10), r.i("page", 1))));
		});
		server.route("wallphotos", r -> {
			List<JSONObject> list = publicPhotos(s);
			list.removeIf(rec -> !rec.optString("userId").equals(r.p("uid")));
			return new JSONObject().put("photos", photosJson(s, Store.page(list, r.i("count", 10), r.i("page", 1))));
		});
		server.route("photo", r -> {
			JSONObject viewer = r.user();
			JSONObject rec = record(s, r.p("photoId"));
			JSONArray zans = new JSONArray();
			for (JSONObject z : s.zansOf(rec.optString("travelId"), rec.getString("id"))) {
				zans.put(s.zanJson(z));
			}
			return new JSONObject().put("photo", photoJson(s, rec, viewer == null ? null : viewer.getString("id")))
					.put("comments", s.commentsJson(s.commentsOf(c -> c.optString("recordId").equals(rec.optString("id")))))
					.put("zans", zans);
		});
		server.route("photozan", r -> {
			JSONObject rec = record(s, r.p("photoId"));
			return zan(s, r.me(), rec.optString("travelId"), rec.getString("id"));
		});
		server.route("photocomment", r -> {
			JSONObject rec = record(s, r.p("photoId"));
			return comment(s, r, r.me(), rec.optString("travelId"), rec.getString("id"));
		});
		server.route("delphotocomment", r -> delComment(s, r));
		server.route("places", r -> {
			JSONArray places = s.seed.getJSONArray("places"), a = new JSONArray();
			for (int i = 0; i < places.length(); i++) {
				JSONObject p = new JSONObject(places.getJSONObject(i).toString());
				// type 0 the places at home, 1 those abroad
				if (p.optBoolean("abroad") != "1".equals(r.p("type"))) {
					continue;
				}
				p.remove("abroad");
				Set<String> ids = placeIds(s, p.getString("id"));
				List<JSONObject> ts = publicTravels(s);
				ts.removeIf(t -> !atPlace(s, t, ids));
				List<JSONObject> photos = publicPhotos(s);
				photos.removeIf(rec -> !ids.contains(rec.optString("placeId")));
				p.put("travelCount", String.valueOf(ts.size())).put("photoCount", String.valueOf(photos.size()));
				p.put("cover", photos.isEmpty() ? "" : photos.get(0).optString("pic"));
				a.put(p);
			}
			return new JSONObject().put("places", a);
		});
		server.route("suggest", r -> {
			JSONArray subs = s.seed.getJSONArray("subplaces"), a = new JSONArray();
			for (int i = 0; i < subs.length(); i++) {
				JSONObject p = subs.getJSONObject(i);
				if (!r.p("kw").isEmpty() && (p.optString("title").contains(r.p("kw")) || p.optString("pinyin").contains(r.p("kw")))) {
					a.put(p);
				}
			}
			return new JSONObject().put("places", a);
		});
		server.route("latlng", r -> {
			double lat = Double.parseDouble(r.p("lat")), lng = Double.parseDouble(r.p("lng"));
			JSONArray subs = s.seed.getJSONArray("subplaces");
			List<JSONObject> list = new ArrayList<>();
			for (int i = 0; i < subs.length(); i++) {
				JSONObject p = new JSONObject(subs.getJSONObject(i).toString());
				p.put("dis", String.valueOf(Math.round(Store.distance(lat, lng, p.optString("lat"), p.optString("lng")) * 1000)));
				list.add(p);
			}
			list.sort((a, b) -> Long.compare(Long.parseLong(a.optString("dis")), Long.parseLong(b.optString("dis"))));
			return new JSONObject().put("places", new JSONArray(list));
		});
	}
}
