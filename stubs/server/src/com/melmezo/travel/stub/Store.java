/*
 * Part of the backend replacement (see StubServer): the in-memory data and the one JSON shape of
 * each kind of object, as the app's parsers read it. Rows are JSONObjects holding the stored
 * fields; counters and caller-relative fields are derived when a row is written out.
 */
package com.melmezo.travel.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

public class Store {

	final String base;
	final Map<String, JSONObject> users = new LinkedHashMap<>();
	final Map<String, String> sessions = new LinkedHashMap<>();
	final Map<String, JSONObject> travels = new LinkedHashMap<>();
	final Map<String, JSONObject> records = new LinkedHashMap<>();
	final Map<String, JSONObject> comments = new LinkedHashMap<>();
	/** likes: userId, travelId, recordId ("0" for the travel itself), cTime */
	final List<JSONObject> zans = new ArrayList<>();
	/** follows: from, to */
	final List<String[]> follows = new ArrayList<>();
	final Map<String, JSONObject> msgs = new LinkedHashMap<>();
	final Map<String, JSONObject> notifys = new LinkedHashMap<>();
	final Map<String, JSONObject> tracks = new LinkedHashMap<>();
	final Map<String, JSONObject> trackPhotos = new LinkedHashMap<>();
	final List<JSONObject> feedbacks = new ArrayList<>();
	private final Map<String, byte[]> files = new LinkedHashMap<>();
	/** the reference data of stub-data.json */
	final JSONObject seed;
	private int lastId = 100;

	Store(String base) {
		this.base = base;
		try {
			seed = new JSONObject(new String(resource("stub-data.json"), StandardCharsets.UTF_8));
			JSONObject seedFiles = seed.getJSONObject("files");
			for (Iterator<String> it = seedFiles.keys(); it.hasNext();) {
				String path = it.next();
				files.put(path, resource(seedFiles.getString(path)));
			}
		} catch (Exception e) {
			throw new IllegalStateException("stub-data.json", e);
		}
	}

	private static byte[] resource(String name) throws Exception {
		try (InputStream in = Store.class.getResourceAsStream("/" + name)) {
			return StubServer.readAll(in);
		}
	}

	String newId() {
		return String.valueOf(++lastId);
	}

	static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	// ---- files ----

	/** Keeps the bytes and answers their site path, /Public/upload/<id>.<ext>. */
	String saveFile(byte[] data, String fileName) {
		String ext = "dat";
		if (fileName != null && fileName.lastIndexOf('.') >= 0) {
			ext = fileName.substring(fileName.lastIndexOf('.') + 1).replaceAll("[^A-Za-z0-9]", "");
		}
		String path = "/Public/upload/" + newId() + "." + (ext.isEmpty() ? "dat" : ext);
		files.put(path, data);
		return path;
	}

	byte[] file(String path) {
		return files.get(path.startsWith("./") ? path.substring(1) : path);
	}

	// ---- users and sessions ----

	JSONObject sessionUser(String sessionId) {
		String id = sessions.get(sessionId);
		return id == null ? null : users.get(id);
	}

	String newSession(JSONObject user) {
		String sessionId = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sessionId, user.optString("id"));
		return sessionId;
	}

	JSONObject newUser(String email, String password, String name) throws Exception {
		JSONObject u = new JSONObject();
		u.put("id", newId()).put("email", email).put("password", password).put("name", name);
		for (String key : new String[] { "sex", "birthday", "home_province", "connectTime", "xnUserId", "xn_name",
				"sinaUserId", "sina_name", "kxUserId", "kx_name", "wxUserId", "wx_name", "qqUserId", "qq_name",
				"dbUserId", "db_name", "top_bg", "mobile_bg", "token" }) {
			u.put(key, "");
		}
		u.put("sex", "1").put("score", "0").put("status", "1").put("registerTime", now());
		u.put("face", base + seed.getString("face"));
		users.put(u.getString("id"), u);
		return u;
	}

	JSONObject userByEmail(String email) {
		for (JSONObject u : users.values()) {
			if (u.optString("email").equalsIgnoreCase(email)) {
				return u;
			}
		}
		return null;
	}

	boolean follows(String from, String to) {
		for (String[] f : follows) {
			if (f[0].equals(from) && f[1].equals(to)) {
				return true;
			}
		}
		return false;
	}

	/** USER, with isFollow meaning that the viewer follows this user. */
	JSONObject userJson(JSONObject u, String viewerId) throws Exception {
		JSONObject o = new JSONObject(u.toString());
		o.remove("password");
		o.remove("token");
		String id = u.getString("id");
		int fans = 0, followed = 0;
		for (String[] f : follows) {
			fans += f[1].equals(id) ? 1 : 0;
			followed += f[0].equals(id) ? 1 : 0;
		}
		o.put("isFollow", viewerId != null && follows(viewerId, id));
		o.put("fanCount", fans).put("followCount", followed);
		o.put("travelCount", count(travels.values(), t -> t.optString("userId").equals(id)));
		o.put("trackCount", count(tracks.values(), t -> t.optString("userId").equals(id)));
		o.put("photoCount", count(records.values(), r -> isPhoto(r) && r.optString("userId").equals(id)));
		return o;
	}

	JSONArray usersJson(List<JSONObject> list, String viewerId) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject u : list) {
			a.put(userJson(u, viewerId));
		}
		return a;
	}

	// ---- travels, records, likes, comments ----

	static boolean isPhoto(JSONObject record) {
		return "photo".equals(record.optString("type"));
	}

	static boolean isPublic(JSONObject travel) {
		return "2".equals(travel.optString("status"));
	}

	List<JSONObject> recordsOf(String travelId) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject r : records.values()) {
			if (r.optString("travelId").equals(travelId)) {
				list.add(r);
			}
		}
		list.sort(Comparator.comparingInt((JSONObject r) -> r.optInt("row")).thenComparingInt(r -> r.optInt("pos"))
				.thenComparingLong(r -> Long.parseLong(r.optString("id"))));
		return list;
	}

	List<JSONObject> zansOf(String travelId, String recordId) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject z : zans) {
			if (z.optString("travelId").equals(travelId) && z.optString("recordId").equals(recordId)) {
				list.add(z);
			}
		}
		return list;
	}

	JSONObject zanOf(String userId, String travelId, String recordId) {
		for (JSONObject z : zansOf(travelId, recordId)) {
			if (z.optString("userId").equals(userId)) {
				return z;
			}
		}
		return null;
	}

	List<JSONObject> commentsOf(Predicate<JSONObject> which) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject c : comments.values()) {
			if (which.test(c)) {
				list.add(c);
			}
		}
		newestFirst(list);
		return list;
	}

	/** TRAVEL: counts from its records, comments and likes. */
	JSONObject travelJson(JSONObject t) throws Exception {
		JSONObject o = new JSONObject(t.toString());
		String id = t.getString("id");
		List<JSONObject> rs = recordsOf(id);
		Set<String> days = new HashSet<>();
		int photos = 0, texts = 0, voices = 0, videos = 0, places = 0;
		for (JSONObject r : rs) {
			String type = r.optString("type");
			days.add(r.optString("day"));
			photos += "photo".equals(type) ? 1 : 0;
			texts += "text".equals(type) ? 1 : 0;
			places += "place".equals(type) ? 1 : 0;
			voices += r.optString("voice").isEmpty() ? 0 : 1;
			videos += r.optString("video").isEmpty() ? 0 : 1;
		}
		o.put("dayCount", String.valueOf(days.size())).put("photoCount", String.valueOf(photos))
				.put("textCount", String.valueOf(texts)).put("voiceCount", String.valueOf(voices))
				.put("videoCount", String.valueOf(videos)).put("placeCount", String.valueOf(places));
		o.put("commentCount", String.valueOf(commentsOf(c -> c.optString("travelId").equals(id)).size()));
		o.put("recommendCount", String.valueOf(zansOf(id, "0").size()));
		JSONObject owner = users.get(t.optString("userId"));
		o.put("userName", owner == null ? "" : owner.optString("name"));
		o.put("userFace", owner == null ? "" : owner.optString("face"));
		return o;
	}

	JSONArray travelsJson(List<JSONObject> list) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject t : list) {
			a.put(travelJson(t));
		}
		return a;
	}

	/** RECORD, with zaned and commented for the viewer. */
	JSONObject recordJson(JSONObject r, String viewerId) throws Exception {
		JSONObject o = new JSONObject(r.toString());
		String id = r.getString("id");
		List<JSONObject> cs = commentsOf(c -> c.optString("recordId").equals(id));
		boolean commented = false;
		for (JSONObject c : cs) {
			commented |= c.optString("userId").equals(viewerId);
		}
		o.put("commentCount", String.valueOf(cs.size()));
		o.put("recommendCount", String.valueOf(zansOf(r.optString("travelId"), id).size()));
		o.put("zaned", viewerId != null && zanOf(viewerId, r.optString("travelId"), id) != null ? 1 : 0);
		o.put("commented", commented ? 1 : 0);
		return o;
	}

	/** COMMENT, with the author's name and face. */
	JSONObject commentJson(JSONObject c) throws Exception {
		JSONObject o = new JSONObject(c.toString());
		JSONObject author = users.get(c.optString("userId"));
		o.put("userName", author == null ? "" : author.optString("name"));
		o.put("userFace", author == null ? "" : author.optString("face"));
		return o;
	}

	JSONArray commentsJson(List<JSONObject> list) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject c : list) {
			a.put(commentJson(c));
		}
		return a;
	}

	/** ZANUSER */
	JSONObject zanJson(JSONObject z) throws Exception {
		JSONObject u = users.get(z.optString("userId"));
		return new JSONObject(z.toString()).put("userName", u == null ? "" : u.optString("name"))
				.put("userFace", u == null ? "" : u.optString("face"));
	}

	// ---- notifications ----

	/** Raises a notification for toUserId, unless the actor is that user. */
	void notify(String toUserId, JSONObject from, String action, String recordId, String commentId, String title,
			String pic, String recordRef) throws Exception {
		if (toUserId == null || toUserId.isEmpty() || toUserId.equals(from.optString("id"))) {
			return;
		}
		JSONObject n = new JSONObject();
		n.put("id", newId()).put("fromUserId", from.getString("id")).put("toUserId", toUserId).put("action", action)
				.put("recordId", recordId).put("commentId", commentId).put("info", "").put("cTime", now())
				.put("title", title).put("pic", pic).put("record", recordRef).put("returned", false);
		notifys.put(n.getString("id"), n);
	}

	// ---- helpers ----

	static int count(Iterable<JSONObject> rows, Predicate<JSONObject> which) {
		int n = 0;
		for (JSONObject o : rows) {
			n += which.test(o) ? 1 : 0;
		}
		return n;
	}

	static void newestFirst(List<JSONObject> list) {
		list.sort(Comparator.comparingLong((JSONObject o) -> Long.parseLong(o.optString("id"))).reversed());
	}

	/** Kilometres between two points; a point that cannot be read is far away. */
	static double distance(double lat, double lng, String lat2, String lng2) {
		try {
			double p1 = Math.toRadians(lat), p2 = Math.toRadians(Double.parseDouble(lat2));
			double dp = p2 - p1, dl = Math.toRadians(Double.parseDouble(lng2) - lng);
			double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
			return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		} catch (NumberFormatException e) {
			return Double.MAX_VALUE;
		}
	}

	/** The page (1-based) of count rows. */
	static <T> List<T> page(List<T> list, int count, int page) {
		int from = Math.max(0, (page - 1) * count);
		return from >= list.size() ? new ArrayList<T>() : new ArrayList<T>(list.subList(from, Math.min(list.size(), from + count)));
	}
}
