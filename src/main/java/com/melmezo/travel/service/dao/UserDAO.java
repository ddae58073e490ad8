/*
 * Moves UserEntity objects in and out of TABLE_USER, always through the app's ContentResolver and
 * URI_USER rather than by opening the database itself. createTableString supplies the statement
 * that TravelProvider's helper runs to build the table. The same column-name fields serve as the
 * ContentValues keys in insert and update and as the cursor lookups in query. insert works as an
 * upsert keyed on the text id column, and getOne returns the first result of query. setLogin saves
 * a logged-in user and the session preferences, then gives that user the travels that were saved
 * without one.
 */
package com.melmezo.travel.service.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.entity.BaseEntity;
import com.melmezo.travel.service.entity.LoginEntity;
import com.melmezo.travel.service.entity.TravelEntity;
import com.melmezo.travel.service.entity.UserEntity;

import java.util.ArrayList;

public class UserDAO extends BaseDAO {

	/**
	 * Column names. Each string serves as the name in the DDL, the ContentValues key and the
	 * cursor lookup, so changing one renames it throughout this class. TravelProvider's upgrade
	 * statements spell out wxUserId and wxName on their own and would not follow the change.
	 */
	private String id = "id";
	private String name = "name";
	private String email = "email";
	private String sex = "sex";
	private String registerTime = "registerTime";
	private String birthday = "birthday";
	private String home_province = "home_province";
	private String score = "score";
	private String status = "status";
	private String connectTime = "connectTime";
	private String face = "face";
	private String top_bg = "top_bg";
	private String mobile_bg = "mobile_bg";
	private String xnUserId = "xnUserId";
	private String xn_name = "xn_name";
	private String sinaUserId = "sinaUserId";
	private String sina_name = "sina_name";
	private String kxUserId = "kxUserId";
	private String kx_name = "kx_name";
	private String qqUserId = "qqUserId";
	private String qq_name = "qq_name";
	private String dbUserId = "dbUserId";
	private String db_name = "db_name";
	private String fanCount = "fanCount";
	private String followCount = "followCount";
	private String travelCount = "travelCount";
	private String trackCount = "trackCount";
	private String photoCount = "photoCount";
	private String isFollow = "isFollow";
	private String wxUserId = "wxUserId";
	private String wxName = "wxName";

	private Context context;

	public UserDAO(Context context) {
		this.context = context;
	}

	@Override
	public String createTableString() {
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append("TABLE_USER");
		sb.append("(");
		// _ID is an automatic local row key. The separate text id column is the one every lookup
		// and upsert here matches on, and it is not declared unique, so the table itself accepts
		// duplicates.
		sb.append(BaseColumns._ID + " integer primary key AUTOINCREMENT,");
		sb.append(id + " text,");
		sb.append(name + " text,");
		sb.append(email + " text,");
		sb.append(sex + " text,");
		sb.append(registerTime + " text,");
		sb.append(birthday + " text,");
		sb.append(home_province + " text,");
		sb.append(score + " text,");
		sb.append(status + " text,");
		sb.append(xnUserId + " text,");
		sb.append(xn_name + " text,");
		sb.append(sinaUserId + " text,");
		sb.append(sina_name + " text,");
		sb.append(kxUserId + " text,");
		sb.append(kx_name + " text,");
		sb.append(qqUserId + " text,");
		sb.append(qq_name + " text,");
		sb.append(dbUserId + " text,");
		sb.append(db_name + " text,");
		sb.append(connectTime + " text,");
		sb.append(wxUserId + " text,");
		sb.append(wxName + " text,");
		sb.append(face + " text,");
		sb.append(top_bg + " text,");
		sb.append(mobile_bg + " text,");
		sb.append(fanCount + " integer,");
		sb.append(followCount + " integer,");
		sb.append(travelCount + " integer,");
		sb.append(trackCount + " integer,");
		sb.append(photoCount + " integer,");
		sb.append(isFollow + " integer");
		sb.append(");");
		return sb.toString();
	}

	@Override
	public String dropTable() {
		StringBuffer sb = new StringBuffer();
		sb.append("DROP TABLE IF EXISTS ");
		sb.append("TABLE_USER");
		return sb.toString();
	}

	@Override
	public <T extends BaseEntity> void insert(T entityT) {

		// Passing any entity other than a UserEntity makes this cast throw ClassCastException.
		UserEntity entity = (UserEntity) entityT;

		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put(id, entity.getId());
		values.put(name, entity.getName());
		values.put(email, entity.getEmail());
		values.put(sex, entity.getSex());
		values.put(registerTime, entity.getRegisterTime());
		values.put(birthday, entity.getBirthday());
		values.put(home_province, entity.getHome_province());
		values.put(score, entity.getScore());
		values.put(status, entity.getStatus());
		values.put(connectTime, entity.getConnectTime());
		values.put(face, entity.getFace());
		values.put(top_bg, entity.getTop_bg());
		values.put(mobile_bg, entity.getMobile_bg());
		values.put(xnUserId, entity.getXnUserId());
		values.put(xn_name, entity.getXn_name());
		values.put(sinaUserId, entity.getSinaUserId());
		values.put(sina_name, entity.getSina_name());
		values.put(kxUserId, entity.getKxUserId());
		values.put(kx_name, entity.getKx_name());
		values.put(qqUserId, entity.getQqUserId());
		values.put(qq_name, entity.getQq_name());
		values.put(dbUserId, entity.getDbUserId());
		values.put(db_name, entity.getDb_name());
		values.put(fanCount, entity.getFanCount());
		values.put(followCount, entity.getFollowCount());
		values.put(travelCount, entity.getTravelCount());
		values.put(trackCount, entity.getTrackCount());
		values.put(photoCount, entity.getPhotoCount());
		values.put(wxUserId, entity.getWxUserId());
		values.put(wxName, entity.getWx_name());
		// isFollow is stored inverted: true becomes 0 and false becomes 1, and query turns 0 back
		// into true, so both sides must change together.
		values.put(isFollow, entity.isFollow() ? 0 : 1);

		// insert a new row, or update the existing one with the same id
		Cursor cur = resolver.query(URI_USER, null, id + " = ?",
				new String[] { entity.getId() }, null);
		// If several rows already share this id, the update rewrites all of them with the same
		// values.
		if (cur.getCount() == 0) {
			resolver.insert(URI_USER, values);
		} else {
			resolver.update(URI_USER, values, id + " = ?",
					new String[] { entity.getId() });
		}
		cur.close();
	}

	@Override
	public <T extends BaseEntity> void insert(
			ArrayList<T> entities) {
		// Each element goes through the single-entity upsert, so two entities with the same id
		// leave one row that holds the later one's values.
		for (T entity : entities) {
			insert(entity);
		}
	}

	@Override
	public void delete(String selection, String[] selectionArgs) {
		ContentResolver resolver = context.getContentResolver();
		resolver.delete(URI_USER, selection, selectionArgs);
	}

	/**
	 * Returns the first row of query, or null when none match.
	 */
	@Override
	public UserEntity getOne(String[] columns, String selection, String[] selectionArgs) {
		// No sort order is passed, so "first" is whichever row the provider returns first; a
		// selection that matches two users yields just one of them.
		ArrayList<UserEntity> temps = query(columns, selection, selectionArgs, null);
		return temps.size() == 0 ? null : temps.get(0);
	}

	@Override
	public ArrayList<UserEntity> query(String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// sortOrder is not forwarded, and the provider ignores projection for this table. Every
		// column is therefore present and each getColumnIndex call below finds its column; if
		// projection were honoured, an omitted column would give -1.
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(URI_USER, projection, selection,
				selectionArgs, null);
		ArrayList<UserEntity> users = new ArrayList<UserEntity>();
		// A null cursor and an empty cursor both yield an empty list, and the empty one is closed
		// first.
		if (cursor == null) {
			return users;
		}

		if (cursor.getCount() < 1) {
			cursor.close();
			return users;
		}
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
		}

		// The do-while reads the row that moveToFirst positioned on before moveToNext is tried, so
		// a single-row result still produces one entity.
		do {
			UserEntity userEntity = new UserEntity();
			userEntity.setId(cursor.getString(cursor.getColumnIndex(id)));
			userEntity.setName(cursor.getString(cursor.getColumnIndex(name)));
			userEntity.setEmail(cursor.getString(cursor.getColumnIndex(email)));
			userEntity.setSex(cursor.getString(cursor.getColumnIndex(sex)));
			userEntity.setRegisterTime(cursor.getString(cursor
					.getColumnIndex(registerTime)));
			userEntity.setBirthday(cursor.getString(cursor
					.getColumnIndex(birthday)));
			userEntity.setHome_province(cursor.getString(cursor
					.getColumnIndex(home_province)));
			userEntity.setScore(cursor.getString(cursor.getColumnIndex(score)));
			userEntity.setStatus(cursor.getString(cursor.getColumnIndex(status)));
			userEntity.setConnectTime(cursor.getString(cursor
					.getColumnIndex(connectTime)));
			userEntity.setFace(cursor.getString(cursor.getColumnIndex(face)));
			userEntity.setTop_bg(cursor.getString(cursor
					.getColumnIndex(top_bg)));
			userEntity.setMobile_bg(cursor.getString(cursor
					.getColumnIndex(mobile_bg)));
			userEntity.setXnUserId(cursor.getString(cursor
					.getColumnIndex(xnUserId)));
			userEntity.setXn_name(cursor.getString(cursor
					.getColumnIndex(xn_name)));
			userEntity.setSinaUserId(cursor.getString(cursor
					.getColumnIndex(sinaUserId)));
			userEntity.setSina_name(cursor.getString(cursor
					.getColumnIndex(sina_name)));
			userEntity.setKxUserId(cursor.getString(cursor
					.getColumnIndex(kxUserId)));
			userEntity.setKx_name(cursor
					.getString(cursor.getColumnIndex(kx_name))); 
			userEntity.setQqUserId(cursor.getString(cursor
					.getColumnIndex(qqUserId)));
			userEntity.setQq_name(cursor.getString(cursor
					.getColumnIndex(qq_name)));
			userEntity.setWx_name(cursor.getString(cursor
					.getColumnIndex(wxName)));
			userEntity.setWxUserId(cursor.getString(cursor
					.getColumnIndex(wxUserId)));
			userEntity.setDbUserId(cursor.getString(cursor
					.getColumnIndex(dbUserId)));
			userEntity.setDb_name(cursor
					.getString(cursor.getColumnIndex(db_name)));
			userEntity.setFanCount(cursor.getInt(cursor
					.getColumnIndex(fanCount)));
			userEntity.setFollowCount(cursor.getInt(cursor
					.getColumnIndex(followCount)));
			userEntity.setTravelCount(cursor.getInt(cursor
					.getColumnIndex(travelCount)));
			userEntity.setTrackCount(cursor.getInt(cursor
					.getColumnIndex(trackCount)));
			userEntity.setPhotoCount(cursor.getInt(cursor
					.getColumnIndex(photoCount)));
			// A stored 0 means followed, matching the inversion in insert and update.
			userEntity.setFollow((cursor.getInt(cursor.getColumnIndex(isFollow)) == 0 ? true
					: false));
			users.add(userEntity);
		} while (cursor.moveToNext());
		cursor.close();

		return users;
	}

	@Override
	public <T extends BaseEntity> void update(T entityT, String selection,
			String[] selectionArgs) {
		// Writes every column, including id, to all rows matching selection. Unlike insert it
		// never adds a row, so a selection that matches nothing changes nothing.
		UserEntity entity = (UserEntity) entityT;
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put(id, entity.getId());
		values.put(name, entity.getName());
		values.put(email, entity.getEmail());
		values.put(sex, entity.getSex());
		values.put(registerTime, entity.getRegisterTime());
		values.put(birthday, entity.getBirthday());
		values.put(home_province, entity.getHome_province());
		values.put(score, entity.getScore());
		values.put(status, entity.getStatus());
		values.put(connectTime, entity.getConnectTime());
		values.put(face, entity.getFace());
		values.put(top_bg, entity.getTop_bg());
		values.put(mobile_bg, entity.getMobile_bg());
		values.put(xnUserId, entity.getXnUserId());
		values.put(xn_name, entity.getXn_name());
		values.put(sinaUserId, entity.getSinaUserId());
		values.put(sina_name, entity.getSina_name());
		values.put(kxUserId, entity.getKxUserId());
		values.put(kx_name, entity.getKx_name());
		values.put(qqUserId, entity.getQqUserId());
		values.put(qq_name, entity.getQq_name());
		values.put(dbUserId, entity.getDbUserId());
		values.put(db_name, entity.getDb_name());
		values.put(fanCount, entity.getFanCount());
		values.put(followCount, entity.getFollowCount());
		values.put(travelCount, entity.getTravelCount());
		values.put(trackCount, entity.getTrackCount());
		values.put(photoCount, entity.getPhotoCount());
		values.put(wxUserId, entity.getWxUserId());
		values.put(wxName, entity.getWx_name());
		values.put(isFollow, entity.isFollow() ? 0 : 1);
		resolver.update(URI_USER, values, selection, selectionArgs);
	}

	/**
	 * Returns without effect when the login or its user is null. Otherwise it upserts the user row
	 * first, then writes the preferences, then reassigns travels.
	 */
	public void setLogin(final LoginEntity loginEntity) {
		if (loginEntity == null || loginEntity.getUser() == null) {
			return;
		}
		final CommonPreferenceDAO preferenceDAO = new CommonPreferenceDAO(context);
		UserEntity user = loginEntity.getUser();
		insert(user);
		// Stores the session id and the user's id, name and face in preferences, and passes the
		// sina, qq and wx user ids from the entity to setBindThird.
		preferenceDAO.setSessionId(loginEntity.getSessionId());
		preferenceDAO.setLoginUserId(loginEntity.getUser().getId());
		preferenceDAO.setLoginUserName(loginEntity.getUser().getName());
		preferenceDAO.setLoginUserFace(loginEntity.getUser().getFace());
		preferenceDAO.setBindThird(user.getSinaUserId(), user.getQqUserId(), user.getWxUserId());

		// assign travels created before login to the logged-in user
		TravelDAO dao = new TravelDAO(context);
		// Finds travels whose userId is the empty string and whose state is "1". A row with a NULL
		// userId does not satisfy "= ''" in SQL, so it is left unassigned.
		ArrayList<TravelEntity> noLogins = dao.query(null, "userId"
				+ " = ? and "+ "state" + " = ?", new String[] {"", "1"}, null);
		for (TravelEntity travelEntity : noLogins) {
			travelEntity.setUserId(user.getId());
			travelEntity.setUserName(user.getName());
			// Each match is rewritten in full, by its id, with the new user's id and name.
			dao.update(travelEntity,  "id" + " = ?", new String[]{travelEntity.getId()});
		}
		// The token call runs on a new thread only when getBaiduUserId returns a non-empty value.
		// It uses the session id stored above, and any exception it throws is discarded without a
		// trace.
		if (!TextUtils.isEmpty(preferenceDAO.getBaiduUserId())) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					TravelService travelService = new TravelService();
					try {
						travelService.invokeSetToken(preferenceDAO.getSessionId(), preferenceDAO.getBaiduUserId());
					} catch (Exception e) {
					}
				}
			}).start();
		}
	}
}
