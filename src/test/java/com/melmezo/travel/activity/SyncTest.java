/*
 * Robolectric tests of the upload of travels made or changed on the phone. Each test writes
 * travels and records into the local DAOs as the editing screens would, runs the service's
 * onHandleIntent directly and waits on its pool, then reads the server through TravelService or
 * through a detail screen opened after the local tables are cleared. setUp puts the device on
 * wifi; the tests expect state 0 once uploaded, leave 1 on what must not go up, and set 2 for an
 * edit and 3 for a deletion.
 */
package com.melmezo.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.melmezo.travel.R;
import com.melmezo.travel.Tests;
import com.melmezo.travel.common.adapter.TravelDetailListAdapter;
import com.melmezo.travel.common.update.TravelUpdateService;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.service.dao.RecordDAO;
import com.melmezo.travel.service.dao.TravelDAO;
import com.melmezo.travel.service.entity.PhotoEntity;
import com.melmezo.travel.service.entity.RecordEntity;
import com.melmezo.travel.service.entity.TravelEntity;
import com.melmezo.travel.utils.StringUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * N1: TravelUpdateService uploads what was made or changed on the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	private Context app;
	private CommonPreferenceDAO preferences;
	private TravelDAO travelDAO;
	private RecordDAO recordDAO;
	/**
	 * Reads the server directly, bypassing the local tables.
	 */
	private final TravelService service = new TravelService();

	@Before
	public void setUp() {
		Tests.server();
		app = RuntimeEnvironment.getApplication();
		preferences = new CommonPreferenceDAO(app);
		travelDAO = new TravelDAO(app);
		recordDAO = new RecordDAO(app);
		// Wifi by default, so the wifi-only switch does not hold uploads back.
		Tests.network(ConnectivityManager.TYPE_WIFI, "WIFI");
	}

	/** A text record, as AddTextActivity adds it. */
	private void addText(String travelId, String text) {
		RecordEntity record = new RecordEntity();
		// Type 7 is stored and later read back as type "text".
		record.setRecordType(7);
		// The record time is in seconds, kept as a string.
		record.setTime("" + System.currentTimeMillis() / 1000);
		record.setTravelId(travelId);
		record.setUserId(preferences.getLoginUserId());
		record.setWidth(300);
		record.setHeight(200);
		record.setInfo(text);
		record.setDay(StringUtils.convertSecondsToYYMMDDString(System.currentTimeMillis()));
		recordDAO.insertRecord(record);
	}

	/** A photo record, as AddPhotoDescriptionActivity adds it. */
	private void addPhoto(String travelId, String caption) throws Exception {
		// nanoTime keeps each photo file distinct within a test.
		File file = new File(app.getCacheDir(), "IMG_" + System.nanoTime() + ".png");
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		RecordEntity record = new RecordEntity();
		// Type 6 is stored and later read back as type "photo".
		record.setRecordType(6);
		record.setcTime("" + System.currentTimeMillis() / 1000);
		record.setTime("" + System.currentTimeMillis() / 1000);
		record.setTravelId(travelId);
		record.setUserId(preferences.getLoginUserId());
		// The size matches the 64 by 48 bitmap written above.
		record.setWidth(64);
		record.setHeight(48);
		record.setPic(file.getAbsolutePath());
		record.setInfo(caption);
		record.setDay(StringUtils.convertSecondsToYYMMDDString(System.currentTimeMillis()));
		recordDAO.insertRecord(record);
		recordDAO.updateTravel(travelId);
	}

	/**
	 * Ties the travel's photos to a place of the catalogue, as RelatedPhotoActivity does with what
	 * AddPlaceActivity returns.
	 */
	private void relateToPlace(String travelId, String placeId, String name) {
		String day = StringUtils.convertSecondsToYYMMDDString(System.currentTimeMillis());
		RecordEntity place = new RecordEntity();
		// Type 2 is the place record, read back as type "place".
		place.setRecordType(2);
		place.setPlaceId(placeId);
		place.setPlaceName(name);
		place.setLat("0");
		place.setLng("0");
		place.setDay(day);
		// The place time is the start of its day in seconds.
		place.setTime(StringUtils.convertYYMMDDtoSeconds(day) + "");
		place.setTravelId(travelId);
		place.setUserId(preferences.getLoginUserId());
		// A new local id is given before insert, so the photos can be related to it.
		place.setId(recordDAO.getNewLocalId());
		recordDAO.insertPlace(place);
		// Every photo record of the travel is related to the place.
		recordDAO.relatePhotos(recordDAO.query(null, "travelId = ? and type = ?", new String[] { travelId, "photo" }, null), place);
	}

	/**
	 * Runs the service as the splash starts it and waits until the upload it began has ended (the
	 * service hands the work to its own pool).
	 */
	private void sync() throws Exception {
		Intent intent = new Intent(app, TravelUpdateService.class);
		// create builds the service, but its work is started below by calling onHandleIntent
		// directly.
		TravelUpdateService service = Robolectric.buildIntentService(TravelUpdateService.class, intent).create().get();
		// onHandleIntent is protected, so it is called by reflection with the same intent.
		ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ClassParameter.from(Intent.class, intent));
		// The field may be null, in which case there is nothing to wait for.
		ExecutorService pool = ReflectionHelpers.getField(service, "httpManager");
		if (pool != null) {
			// shutdown lets queued uploads finish and makes awaitTermination end once they have.
			pool.shutdown();
			assertTrue("the upload did not end", pool.awaitTermination(30, TimeUnit.SECONDS));
		}
		// Idling delivers what the run posted to the main looper, such as toasts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private TravelEntity travel(String title) {
		// Finds the local travel by title; deleted travels come back as null.
		return travelDAO.getOne(null, "title = ?", new String[] { title });
	}

	private List<String> serverRecords(String travelId) {
		List<String> list = new ArrayList<>();
		// Page "1" of the travel's records as the server holds them.
		for (RecordEntity r : service.invokeRecords(preferences.getSessionId(), travelId, "1")) {
			list.add(describe(r));
		}
		return list;
	}

	/** type:info:pic, with an uploaded picture as /Public/ */
	private static String describe(RecordEntity r) {
		// An uploaded name such as "/Public/upload/x.png" becomes "/Public/" so it compares equal
		// whatever name the server chose; a local path is kept.
		String pic = r.getPic() == null ? "" : r.getPic().replaceAll("^/Public/.*", "/Public/");
		// For example "text:到杭州了:" or "photo:断桥:/Public/".
		return r.getType() + ":" + r.getInfo() + ":" + pic;
	}

	@Test
	public void aTravelMadeOnThePhoneIsWhatOthersRead() throws Exception {
		Tests.login("Ann");
		String localId = Tests.localTravel("西湖三日");
		addText(localId, "到杭州了");
		addPhoto(localId, "断桥");
		relateToPlace(localId, "41", "西湖");

		sync();
		TravelEntity travel = travel("西湖三日");
		// The local id is replaced by the server's once the travel is uploaded.
		assertFalse(travel.getId().startsWith("local_"));
		// The last edited travel follows the new id.
		assertEquals(travel.getId(), preferences.getLastEditTravelId());
		for (RecordEntity r : recordDAO.query(null, "travelId = ?", new String[] { travel.getId() }, null)) {
			// Every record of the uploaded travel is back at state 0.
			assertEquals(describe(r), 0, r.getState());
		}
		// the cover, now the uploaded picture, goes up with the next run
		assertTrue(travel.getCover().startsWith("/Public/"));
		// A second run is needed for the cover, per the comment above.
		sync();
		assertEquals(0, travel("西湖三日").getState());

		// another phone: nothing cached, another user
		travelDAO.delete(null, null);
		recordDAO.delete(null, null);
		Tests.login("Bob");
		Intent intent = new Intent(app, TravelDetailSimpleActivity.class).putExtra("travelId", travel.getId());
		TravelDetailSimpleActivity detail = Robolectric.buildActivity(TravelDetailSimpleActivity.class, intent).setup().get();
		ListView list = (ListView) detail.findViewById(R.id.detail_ListView);
		// Polls until the adapter holds at least the three records added.
		Tests.waitFor("the records", () -> list.getAdapter() != null && list.getAdapter().getCount() >= 3);
		assertEquals("西湖三日", ((TextView) detail.findViewById(R.id.detal_title_TextView)).getText().toString());
		List<String> shown = new ArrayList<>();
		for (RecordEntity r : ((TravelDetailListAdapter) list.getAdapter()).getDataSource()) {
			shown.add(describe(r));
		}
		assertTrue(shown.toString(), shown.contains("text:到杭州了:"));
		assertTrue(shown.toString(), shown.contains("photo:断桥:/Public/"));
		assertTrue(shown.toString(), shown.contains("place::"));
		assertTrue(service.invokeTravel(travel.getId()).getCover().startsWith("/Public/"));
		// the photo is on the wall of 杭州, the place 西湖 belongs to
		List<String> wall = new ArrayList<>();
		for (PhotoEntity photo : service.invokePlacePhotos("4", 100, 1)) {
			wall.add(photo.getInfo() + "@" + photo.getPlaceName());
		}
		assertTrue(wall.toString(), wall.contains("断桥@西湖"));
	}

	@Test
	public void nothingGoesUpDuringARunLoggedOutOrOffWifiWhileTheWifiOnlySwitchIsOn() throws Exception {
		// Made while logged out, so the first runs must leave it alone.
		Tests.localTravel("地铁上写的");
		addText(preferences.getLastEditTravelId(), "还没到");
		// while a run is going, another one leaves at once
		TravelUpdateService.isSync = true;
		try {
			sync();
		} finally {
			TravelUpdateService.isSync = false;
		}
		// The blocked run left without even the logged-out toast.
		assertNull(ShadowToast.getTextOfLatestToast());
		sync();
		assertEquals("登录之后就可以同步纪念册到服务器了", ShadowToast.getTextOfLatestToast());
		// State 1 shows the travel is still waiting to go up.
		assertEquals(1, travel("地铁上写的").getState());

		Tests.login("Ann");
		// Mobile data with the wifi-only switch still on holds the upload back.
		Tests.network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
		sync();
		assertEquals(1, travel("地铁上写的").getState());
		// The server has no travels of the user yet.
		assertTrue(service.invokeMyTravels(preferences.getSessionId(), 200, 1).isEmpty());

		// Turning the switch off lets the upload go over mobile data.
		preferences.setWifiSync(false);
		sync();
		TravelEntity travel = travel("地铁上写的");
		assertEquals(0, travel.getState());
		// The server holds the day record and the text, in that order.
		assertEquals(Arrays.asList("day::", "text:还没到:"), serverRecords(travel.getId()));
	}

	@Test
	public void editsAndDeletesReachTheServer() throws Exception {
		Tests.login("Ann");
		String localId = Tests.localTravel("草稿");
		addText(localId, "初稿");
		addPhoto(localId, "删掉这张");
		sync();
		// Two runs, so the cover also goes up before the edits start.
		sync();
		TravelEntity travel = travel("草稿");

		// renamed (EditTravelTitleActivity), text changed (TextEditActivity), photo deleted (PhotoEditActivity)
		travel.setTitle("定稿");
		// State 2 marks the travel as edited since its upload.
		travel.setState(2);
		travelDAO.update(travel, "id = ?", new String[] { travel.getId() });
		RecordEntity text = recordDAO.getOne(null, "travelId = ? and type = ?", new String[] { travel.getId(), "text" });
		text.setInfo("改过了");
		text.setState(2);
		recordDAO.update(text, "id = ?", new String[] { text.getId() });
		// The photo is removed from the local table outright.
		recordDAO.delete(recordDAO.getOne(null, "travelId = ? and type = ?", new String[] { travel.getId(), "photo" }));
		sync();
		assertEquals("定稿", service.invokeTravel(travel.getId()).getTitle());
		// Only the day record and the edited text remain on the server.
		assertEquals(Arrays.asList("day::", "text:改过了:"), serverRecords(travel.getId()));

		// deleted (DeleteTravelDialog keeps a synced travel as state 3)
		travel = travel("定稿");
		travel.setState(3);
		travelDAO.update(travel, "id = ?", new String[] { travel.getId() });
		sync();
		// After the run the deleted travel is gone locally and from the user's travels on the
		// server.
		assertNull(travel("定稿"));
		assertTrue(service.invokeMyTravels(preferences.getSessionId(), 200, 1).isEmpty());
	}
}
