/*
 * Robolectric tests that drive the footprint screens against the stub server and check each result
 * both on screen and in the data. Footprints are seeded through the shared TravelService, and the
 * footprint list screen is opened through `zone` or from the profile. Rows and dialogs are then
 * tapped, and results are read back from the server with `onServer` and from the local DAOs. The
 * list has a header view, so every row helper offsets positions by one. `answered` briefly wraps
 * one stub route to count its responses, and puts the original handler back afterwards.
 */
package com.melmezo.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.melmezo.travel.R;
import com.melmezo.travel.Tests;
import com.melmezo.travel.common.adapter.TrackListAdapter;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.TrackDAO;
import com.melmezo.travel.service.dao.UserDAO;
import com.melmezo.travel.service.entity.LoginEntity;
import com.melmezo.travel.service.entity.TrackEntity;
import com.melmezo.travel.service.entity.TrackPhotoEntity;
import com.melmezo.travel.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Footprints: the list and the map of the places a user has been, adding one and its photos,
 * viewing, editing and deleting it.
 */
@RunWith(RobolectricTestRunner.class)
public class FootprintTest {

	/**
	 * Seeds footprints before a screen opens and reads them back afterwards, so assertions check
	 * what the server stored rather than what the screen shows.
	 */
	private final TravelService service = new TravelService();

	@Before
	public void setUp() {
		// Runs before each test; `answered` and the photo test call `Tests.server()` again to
		// reach the same stub's routes and base URL.
		Tests.server();
	}

	/** A footprint put up through the app's own service call; lat and lng null when no place was picked. */
	private TrackEntity footprint(LoginEntity owner, String address, String lat, String lng, String bTime) throws Exception {
		// The story becomes the address plus a fixed suffix, and the rating is always "3.0". bTime
		// is epoch seconds, as the assertions that divide `getTime()` by 1000 show, e.g.
		// "1400000000".
		return service.invokeAddTrack(owner.getSessionId(), address, address + "的故事", lat, lng, bTime, "3.0");
	}

	/** The user's footprints as a user's home opens them, once loaded. */
	private static TrackZoneHomeAcitivity zone(LoginEntity user) {
		// The userId extra decides whose footprints the screen lists, so `zone(bob)` shows Bob's
		// list even while Ann is the logged-in user.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrackZoneHomeAcitivity.class)
				.putExtra("userId", user.getUser().getId()).putExtra("userFace", user.getUser().getFace());
		// `setup()` runs create, start and resume; `loaded` then blocks until the fetch has
		// finished.
		return loaded(Robolectric.buildActivity(TrackZoneHomeAcitivity.class, intent).setup().get());
	}

	private static TrackZoneHomeAcitivity loaded(TrackZoneHomeAcitivity zone) {
		// The loading dialog closing is the signal that rows have arrived; reading the adapter
		// before this would see an empty list.
		Tests.waitFor("the footprints", () -> !zone.loadingDialog.isShowing());
		return zone;
	}

	private static TrackListAdapter rows(Activity zone) {
		ListAdapter adapter = ((ListView) zone.findViewById(R.id.track_list)).getAdapter();
		// The ListView wraps its adapter in a HeaderViewListAdapter because of its header.
		// Unwrapping gives the TrackListAdapter, whose count excludes the header.
		return (TrackListAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter();
	}

	/** A row (0 = the first footprint) as the list shows it. */
	private static View row(Activity zone, int row) {
		ListView list = (ListView) zone.findViewById(R.id.track_list);
		// Child 0 is the header, so footprint row n is child n + 1. The wait covers rows not yet
		// laid out, and only rows currently on screen can be found this way.
		Tests.waitFor("the row on screen", () -> list.getChildAt(row + 1) != null);
		return list.getChildAt(row + 1);
	}

	/** Taps a row and opens the screen it starts. */
	private static TrackNodeShowActivity open(Activity zone, int row) {
		ListView list = (ListView) zone.findViewById(R.id.track_list);
		// Position and id are both row + 1 for the header offset, e.g. row 0 is clicked as
		// position 1.
		list.performItemClick(row(zone, row), row + 1, row + 1);
		return Tests.next(zone);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private List<TrackEntity> onServer(LoginEntity user) throws Exception {
		// Bypasses the screen and asks the server directly, so the assertions see stored values
		// such as "5.0" or "0".
		return service.invokeTrack(user.getUser().getId(), 999, 1);
	}

	/** Does the action, then waits until the server has answered on the endpoint. */
	private static void answered(String endpoint, Runnable action) {
		// Reads the stub's private routes map by reflection. Keys are "/mobile/" plus the
		// endpoint, e.g. "deltrack" becomes "/mobile/deltrack".
		Map<String, StubServer.Api> routes = ReflectionHelpers.getField(Tests.server(), "routes");
		String key = "/mobile/" + endpoint;
		StubServer.Api real = routes.get(key);
		AtomicInteger answers = new AtomicInteger();
		// The count is raised in `finally`, so a handler that throws still counts as answered and
		// the wait below does not hang on it.
		routes.put(key, r -> {
			try {
				return real.handle(r);
			} finally {
				answers.incrementAndGet();
			}
		});
		// The original handler is restored in `finally` even if the action or the wait fails, so
		// later calls see the unwrapped route. The wait ends at the first response.
		try {
			action.run();
			Tests.waitFor("the answer on " + endpoint, () -> answers.get() > 0);
		} finally {
			routes.put(key, real);
		}
	}

	private static void idle(long millis) {
		// Advances the paused main looper's clock and runs posted work that falls due; `idle(0)`
		// runs only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void footprintsListNewestFirstAndFlipToAMapWhoseMarkerOpensTheFootprint() throws Exception {
		// The gate has coordinates and the later bTime (1400000000); "老家" has no place and an
		// earlier bTime. The list is expected newest first, which puts the gate in row 0.
		LoginEntity ann = Tests.login("Ann");
		TrackEntity gate = footprint(ann, "天安门", "39.9087", "116.3975", "1400000000");
		footprint(ann, "老家", null, null, "1300000000");

		// `Tests.module` returns the module shown for that index, cast here to MineActivity.
		MineActivity mine = Tests.module(Tests.main(2));
		// Waits until the profile has filled in the logged-in name, so the tap below hits a loaded
		// screen.
		Tests.waitFor("Ann's profile", () -> text(mine, R.id.nameTextView).equals("Ann"));
		mine.findViewById(R.id.trackLayout).performClick();
		TrackZoneHomeAcitivity zone = loaded(Tests.next(mine));
		assertEquals(2, rows(zone).getCount());
		ListView list = (ListView) zone.findViewById(R.id.track_list);
		assertEquals("天安门", ((TextView) row(zone, 0).findViewById(R.id.track_head_title)).getText().toString());
		assertEquals("老家", ((TextView) row(zone, 1).findViewById(R.id.track_head_title)).getText().toString());

		View changeMap = zone.findViewById(R.id.changeMap);
		assertEquals(View.VISIBLE, changeMap.getVisibility());
		changeMap.performClick();
		// Gives posted work up to 1.2 s to run before the visibility of map and list is checked.
		idle(1200);
		MapView mapView = (MapView) zone.findViewById(R.id.map);
		assertEquals(View.VISIBLE, mapView.getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		// only the footprint with a place has a marker
		AMap map = mapView.getMap();
		// Only one marker is expected, because the footprint with null lat and lng has no point to
		// place.
		List<Marker> markers = map.getMapScreenMarkers();
		assertEquals(1, markers.size());
		// The camera is expected to center on the gate's coordinates, within a tolerance of 0.001
		// degrees.
		assertEquals(39.9087, map.getCameraPosition().target.latitude, 0.001);
		assertEquals(116.3975, map.getCameraPosition().target.longitude, 0.001);
		// The touch lands 10 px above the marker's position, inside the icon drawn above that
		// point.
		Point at = map.getProjection().toScreenLocation(markers.get(0).getPosition());
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart, make a tap the map treats as a marker
		// click.
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.x, at.y - 10, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at.x, at.y - 10, 0));
		idle(500);
		TrackNodeShowActivity shown = Tests.next(zone);
		assertEquals("天安门", text(shown, R.id.track_node_show_address));

		// A second tap on the same control flips back from the map to the list.
		changeMap.performClick();
		idle(1200);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, mapView.getVisibility());
		TrackNodeShowActivity byRow = open(zone, 0);
		// The row's screen receives the footprint as the serializable "target" extra, so its id
		// must match the gate's.
		assertEquals(gate.getId(), ((TrackEntity) byRow.getIntent().getSerializableExtra("target")).getId());
	}

	@Test
	public void addingAFootprintTakesAPickedPlaceADateARatingAndAStory() throws Exception {
		LoginEntity ann = Tests.login("Ann");
		TrackZoneHomeAcitivity zone = zone(ann);
		// Robolectric records a started activity but does not launch it, so the test builds
		// AddTrackPointActivity itself from the captured intent.
		zone.findViewById(R.id.add_node_to_tracklist).performClick();
		ShadowActivity.IntentForResult request = shadowOf(zone).getNextStartedActivityForResult();
		AddTrackPointActivity add = Robolectric.buildActivity(AddTrackPointActivity.class, request.intent).setup().get();

		AutoCompleteTextView name = (AutoCompleteTextView) add.findViewById(R.id.add_track_name);
		name.setText("天安");
		// Typing "天安" is expected to produce exactly one suggestion from the stub.
		Tests.waitFor("suggestions", () -> name.getAdapter() != null && name.getAdapter().getCount() == 1);
		assertEquals("天安门", name.getAdapter().getItem(0));
		// The adapter is kept so the test can tell when picking a suggestion has replaced it.
		ListAdapter typed = name.getAdapter();
		// the user taps the suggestion in the drop-down
		name.showDropDown();
		// mPopup is AutoCompleteTextView's private ListPopupWindow; reflection reaches its list so
		// a real item click can be made.
		ListView dropDown = ReflectionHelpers.<ListPopupWindow>getField(name, "mPopup").getListView();
		dropDown.performItemClick(dropDown.getChildAt(0), 0, 0);
		assertEquals("天安门", name.getText().toString());
		// Picking a suggestion starts another lookup. Waiting for a new adapter ensures the picked
		// place's coordinates are in before saving, and the later lat and lng assertions depend on
		// this.
		Tests.waitFor("the picked place's suggestions", () -> name.getAdapter() != typed);

		add.findViewById(R.id.add_track_of_time).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so 5 means June and the field shows 2015-06-01.
		picker.updateDate(2015, 5, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the date listener's posted work, so the field text is updated before it is read.
		idle(0);
		assertEquals("2015-06-01", text(add, R.id.add_track_of_time));
		((RatingBar) add.findViewById(R.id.track_rate_bar)).setRating(4.5f);
		((TextView) add.findViewById(R.id.one_story)).setText("看升旗");
		add.findViewById(R.id.add_track_save).performClick();
		assertTrue(add.isFinishing());
		// Passes the add screen's result code and intent back to the list, as if that screen had
		// returned.
		shadowOf(zone).receiveResult(request.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());

		TrackListAdapter rows = rows(zone);
		Tests.waitFor("the new footprint", () -> rows.getCount() == 1);
		TrackEntity mine = onServer(ann).get(0);
		assertEquals(rows.getList().get(0).getId(), mine.getId());
		assertEquals("天安门", mine.getAddress());
		assertEquals("39.9087", mine.getLat());
		assertEquals("116.3975", mine.getLng());
		assertEquals("看升旗", mine.getTitle());
		assertEquals("4.5", mine.getEvaluate());
		// bTime is the picked date at local midnight in epoch seconds, since SimpleDateFormat uses
		// the default time zone.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2015-06-01").getTime() / 1000, Long.parseLong(mine.getbTime()));
		// The footprint is also cached locally. The user's footprint count is waited on because it
		// changes later than the row does.
		assertEquals(1, new TrackDAO(zone).query(null, "id = ?", new String[] { mine.getId() }, null).size());
		Tests.waitFor("the footprint count", () -> new UserDAO(zone).getOne(null, "id = ?", new String[] { ann.getUser().getId() }).getTrackCount() == 1);
	}

	@Test
	public void anEmptyPlaceIsRefusedAndATypedPlaceGoesUpWithoutCoordinates() throws Exception {
		LoginEntity ann = Tests.login("Ann");
		TrackZoneHomeAcitivity zone = zone(ann);
		// The other add control starts the same add screen for a result.
		zone.findViewById(R.id.add_track_node).performClick();
		ShadowActivity.IntentForResult request = shadowOf(zone).getNextStartedActivityForResult();
		assertEquals(AddTrackPointActivity.class.getName(), request.intent.getComponent().getClassName());
		AddTrackPointActivity add = Robolectric.buildActivity(AddTrackPointActivity.class, request.intent).setup().get();

		// Saving with an empty place shows the hint toast and keeps the screen open.
		add.findViewById(R.id.add_track_save).performClick();
		assertEquals("请填写足迹地址:)", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());

		AutoCompleteTextView name = (AutoCompleteTextView) add.findViewById(R.id.add_track_name);
		name.setText("外婆家的院子");
		// Any adapter shows that the lookup for the typed text has run, even though it matched
		// nothing.
		Tests.waitFor("no suggestions", () -> name.getAdapter() != null);
		add.findViewById(R.id.add_track_save).performClick();
		Intent result = shadowOf(add).getResultIntent();
		// The extra's default is true, so a missing "flag" would fail the check; a typed place
		// without a pick returns false.
		assertFalse(result.getBooleanExtra("flag", true));
		shadowOf(zone).receiveResult(request.intent, Activity.RESULT_OK, result);
		Tests.waitFor("the new footprint", () -> rows(zone).getCount() == 1);
		TrackEntity mine = onServer(ann).get(0);
		assertEquals("外婆家的院子", mine.getAddress());
		// A place that was typed but not picked is stored with "0" coordinates rather than null.
		assertEquals("0", mine.getLat());
		assertEquals("0", mine.getLng());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void tappingAFootprintsPhotoUploadsThePickedImageWithItsExifPlaceAndTime() throws Exception {
		LoginEntity ann = Tests.login("Ann");
		TrackEntity gate = footprint(ann, "天安门", "39.9087", "116.3975", "1400000000");
		// a photo in the gallery, taken on the square
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "square.jpg");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// A MediaStore row is created so the picker can return a real content URI; its DATA column
		// gives the file path ExifInterface needs.
		Uri picked = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		try (OutputStream out = resolver.openOutputStream(picked)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		String path;
		try (Cursor c = resolver.query(picked, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			c.moveToFirst();
			path = c.getString(0);
		}
		ExifInterface exif = new ExifInterface(path);
		// The GPS values are degree, minute and second rationals: 39 + 54/60 + 31.32/3600 =
		// 39.9087 and 116 + 23/60 + 51/3600 = 116.3975. No reference tags are set, and both values
		// are expected positive.
		exif.setAttribute(ExifInterface.TAG_DATETIME, "2014:05:13 10:20:30");
		exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "39/1,54/1,3132/100");
		exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "116/1,23/1,5100/100");
		exif.saveAttributes();

		TrackZoneHomeAcitivity zone = zone(ann);
		row(zone, 0).findViewById(R.id.track_node_photo).performClick();
		ShadowActivity.IntentForResult request = shadowOf(zone).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, request.intent.getAction());
		assertEquals("image/*", request.intent.getType());
		// Returns the MediaStore URI as the picked image, the same way a gallery app would answer
		// the pick.
		shadowOf(zone).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));

		TrackListAdapter rows = rows(zone);
		// The adapter sets pEntity once the upload has answered, and it must carry the gate's id.
		Tests.waitFor("the upload", () -> rows.pEntity != null);
		assertEquals(gate.getId(), rows.pEntity.getTrackId());
		List<TrackPhotoEntity> photos = onServer(ann).get(0).getPhotoList();
		assertEquals(1, photos.size());
		TrackPhotoEntity photo = photos.get(0);
		assertEquals(gate.getId(), photo.getTrackId());
		assertEquals(39.9087, Double.parseDouble(photo.getLat()), 0.0001);
		assertEquals(116.3975, Double.parseDouble(photo.getLng()), 0.0001);
		// The photo's bTime is the EXIF timestamp in epoch seconds in the default time zone.
		assertEquals(new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").parse("2014:05:13 10:20:30").getTime() / 1000,
				Long.parseLong(photo.getbTime()));
		// what went up is the thumbnail made from the picked image
		try (InputStream in = new URL(Tests.server().base + photo.getPic()).openStream()) {
			Bitmap thumb = BitmapFactory.decodeStream(in);
			assertEquals(64, thumb.getWidth());
			assertEquals(48, thumb.getHeight());
		}
		// the footprint now shows the photo
		GridView grid = (GridView) open(zone, 0).findViewById(R.id.track_node_show_photos);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(photo.getPic(), ((TrackPhotoEntity) grid.getAdapter().getItem(0)).getPic());
	}

	@Test
	public void theOwnerEditsAFootprintAndSavesItOnBack() throws Exception {
		LoginEntity ann = Tests.login("Ann");
		footprint(ann, "天安门", "39.9087", "116.3975", "1400000000");
		TrackZoneHomeAcitivity zone = zone(ann);

		TrackNodeShowActivity shown = open(zone, 0);
		// With nothing edited, back finishes the screen at once and shows no dialog.
		shown.findViewById(R.id.track_node_show_back).performClick();
		assertTrue("nothing changed: no question", shown.isFinishing());

		shown = open(zone, 0);
		((TextView) shown.findViewById(R.id.track_node_show_address)).setText("故宫");
		((RatingBar) shown.findViewById(R.id.track_node_show_rate)).setRating(5f);
		((TextView) shown.findViewById(R.id.track_node_show_story)).setText("下雪了");
		shown.findViewById(R.id.track_node_show_back).performClick();
		// After edits, back asks whether to save, and the positive button saves.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您对足迹的修改是否保存?", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(shown.isFinishing());

		TrackListAdapter rows = rows(zone);
		// The row is updated in place. Lat stays "39.9087" because only the address, rating and
		// story were edited.
		Tests.waitFor("the row updated", () -> rows.getList().get(0).getAddress().equals("故宫"));
		assertEquals("足迹已更新", ShadowToast.getTextOfLatestToast());
		TrackEntity saved = onServer(ann).get(0);
		assertEquals("故宫", saved.getAddress());
		assertEquals("下雪了", saved.getTitle());
		// A rating of 5f is stored as "5.0".
		assertEquals("5.0", saved.getEvaluate());
		assertEquals("39.9087", saved.getLat());
	}

	@Test
	public void theOwnerDeletesAFootprint() throws Exception {
		LoginEntity ann = Tests.login("Ann");
		footprint(ann, "天安门", "39.9087", "116.3975", "1400000000");
		TrackEntity home = footprint(ann, "老家", null, null, "1300000000");
		TrackZoneHomeAcitivity zone = zone(ann);

		TrackNodeShowActivity shown = open(zone, 0);
		shown.findViewById(R.id.track_node_show_delete).performClick();
		// Delete opens a menu dialog; `deleteButton` picks the entry by its label.
		deleteButton().performClick();
		assertTrue(shown.isFinishing());
		TrackListAdapter rows = rows(zone);
		// Only the deleted row goes; the other footprint stays on screen and on the server.
		Tests.waitFor("the row removed", () -> rows.getCount() == 1);
		assertEquals("足迹已删除", ShadowToast.getTextOfLatestToast());
		assertEquals("老家", rows.getList().get(0).getAddress());
		List<TrackEntity> left = onServer(ann);
		assertEquals(1, left.size());
		assertEquals(home.getId(), left.get(0).getId());
	}

	/** The "删除足迹" button of the footprint's menu. */
	private static Button deleteButton() {
		// The menu's buttons are children of multi_btns in the latest dialog and are found by
		// text, so their order does not matter.
		LinearLayout buttons = (LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.multi_btns);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			Button b = (Button) buttons.getChildAt(i);
			if (b.getText().toString().equals("删除足迹")) {
				return b;
			}
		}
		// Fails the test at once when the menu has no such entry.
		throw new AssertionError("no delete button");
	}

	@Test
	public void someoneElsesFootprintIsReadOnlyAndTheServerRefusesToEditOrDeleteIt() throws Exception {
		LoginEntity bob = Tests.register("Bob");
		TrackEntity his = footprint(bob, "外滩", "31.2400", "121.4900", "1400000000");
		// Ann logs in after Bob's footprint exists, so the zone below shows another user's
		// footprints.
		LoginEntity ann = Tests.login("Ann");

		TrackZoneHomeAcitivity zone = zone(bob);
		// For another user's list, one add control is invisible and the other is absent from the
		// layout.
		assertEquals(View.INVISIBLE, zone.findViewById(R.id.add_track_node).getVisibility());
		assertNull(zone.findViewById(R.id.add_node_to_tracklist));
		TrackNodeShowActivity shown = open(zone, 0);
		assertEquals(View.GONE, shown.findViewById(R.id.track_node_show_delete).getVisibility());
		assertFalse(shown.findViewById(R.id.track_node_show_address).isEnabled());
		assertTrue(((RatingBar) shown.findViewById(R.id.track_node_show_rate)).isIndicator());
		shown.findViewById(R.id.track_node_show_back).performClick();
		assertTrue(shown.isFinishing());

		// a copy that claims to be Ann's gets as far as the server, which refuses
		his.setUserId(ann.getUser().getId());
		Intent forged = new Intent(zone, TrackNodeShowActivity.class).putExtra("target", his);
		TrackNodeShowActivity edit = Robolectric.buildActivity(TrackNodeShowActivity.class, forged).setup().get();
		((TextView) edit.findViewById(R.id.track_node_show_address)).setText("我的外滩");
		edit.findViewById(R.id.track_node_show_back).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Tests.waitFor("the refusal", () -> edit.getString(R.string.network_bad).equals(ShadowToast.getTextOfLatestToast()));

		TrackNodeShowActivity delete = Robolectric.buildActivity(TrackNodeShowActivity.class, forged).setup().get();
		// No toast is checked for the delete, so the test waits for the deltrack response itself.
		// The `idle` after it lets the reply's handling run before the server and list are
		// checked.
		answered("deltrack", () -> {
			delete.findViewById(R.id.track_node_show_delete).performClick();
			deleteButton().performClick();
		});
		idle(100);
		assertEquals("外滩", onServer(bob).get(0).getAddress());
		assertEquals(1, rows(zone).getCount());
		assertEquals("外滩", rows(zone).getList().get(0).getAddress());
	}
}
