/*
 * Drives the travel screens of a logged-out phone under Robolectric from start to end, against the
 * local database. Each test builds real activities and clicks their views, then reads the stored
 * rows back through TravelDAO and RecordDAO. The helpers create a travel through the create screen
 * and insert text, photo and place records directly. They find or tap rows in the editor's drag
 * list after forcing a layout, and press the positive button of the latest dialog. The last two
 * tests log in and add a travel on the server through TravelService, and one of them holds back
 * HttpTaskManager's pool so the server's records arrive late.
 */
package com.melmezo.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.melmezo.travel.R;
import com.melmezo.travel.Tests;
import com.melmezo.travel.common.adapter.PhotoCoverGridAdapter;
import com.melmezo.travel.common.adapter.TravelDetailListAdapter;
import com.melmezo.travel.common.update.TravelUpdateService;
import com.melmezo.travel.common.voice.VoiceDialog;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.service.dao.RecordDAO;
import com.melmezo.travel.service.dao.TravelDAO;
import com.melmezo.travel.service.net.HttpTaskManager;
import com.melmezo.travel.service.entity.LoginEntity;
import com.melmezo.travel.service.entity.RecordEntity;
import com.melmezo.travel.service.entity.TravelEntity;
import com.melmezo.travel.utils.StringUtils;
import com.melmezo.travel.views.MineTravelDragListView;
import com.melmezo.travel.views.PhotoDialog;
import com.melmezo.travel.views.StarbuttonView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * My travel on the phone, logged out and local: create it, write and edit its records, rename it,
 * set its cover and privacy, preview it, delete it.
 */
@RunWith(RobolectricTestRunner.class)
public class MyTravelTest {

	/**
	 * The Robolectric application context; every DAO in the helpers is opened on it, so the
	 * helpers read back what the screens stored.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Runs before every test, so each one starts on a mobile connection and in touch mode; the
	 * Wi-Fi test switches the network again inside its own body.
	 */
	@Before
	public void setUp() {
		Tests.server();
		Tests.network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
		// a finger works the phone
		((Instrumentation) ReflectionHelpers.callInstanceMethod(RuntimeEnvironment.getActivityThread(), "getInstrumentation")).setInTouchMode(true);
	}

	/** Creates a travel on the create screen and returns it from the local database. */
	private TravelEntity create(String title) {
		// setup takes the create screen through its whole lifecycle before the title is typed. The
		// wait is needed because the screen finishes only once its work is done.
		CreateTravelActivity create = Robolectric.buildActivity(CreateTravelActivity.class).setup().get();
		((EditText) create.findViewById(R.id.create_name_EditText)).setText(title);
		create.findViewById(R.id.create_ok_ImageButton).performClick();
		Tests.waitFor("the travel", create::isFinishing);
		// The started activity is taken off this screen's queue and dropped, so the helper never
		// opens the editor itself.
		shadowOf(create).getNextStartedActivity();
		// The new travel's id comes from the last-edit preference, which the first test shows the
		// create screen sets.
		return travel(new CommonPreferenceDAO(app).getLastEditTravelId());
	}

	private TravelEntity travel(String id) {
		// One bound id in the selection; getOne gives null when no row matches, which the delete
		// tests rely on.
		return new TravelDAO(app).getOne(null, "id = ?", new String[] { id });
	}

	private RecordEntity record(String id) {
		return new RecordDAO(app).getOne(null, "id = ?", new String[] { id });
	}

	/** Records of the travel in the order the editor shows them. */
	private List<RecordEntity> records(String travelId) {
		// Rows with state 3 are left out, the state that deleted records of an uploaded travel
		// get. Ordering by row and then pos puts the day header at index 0, as several tests
		// assert.
		return new RecordDAO(app).query(null, "travelId = ? and state <> ? order by row asc, pos asc", new String[] { travelId, "3" }, null);
	}

	private static long seconds(String day, int hour) {
		// Starts from the day's seconds and adds whole hours, so hour 10 is 36000 seconds past the
		// day's start. Hours above 23 give a time past the day's end, but the day field of the
		// record stays as given.
		return StringUtils.convertYYMMDDtoSeconds(day) + hour * 3600;
	}

	/** A text record written on the given day, put in as AddTextActivity does. */
	private RecordEntity text(TravelEntity travel, String day, int hour, String info) {
		RecordEntity r = new RecordEntity();
		r.setRecordType(7);
		r.setTime("" + seconds(day, hour));
		r.setTravelId(travel.getId());
		r.setUserId(travel.getUserId());
		r.setWidth(300);
		r.setHeight(200);
		r.setInfo(info);
		r.setDay(day);
		// No id is set before this call, unlike place; the tests compare r.getId() with rows read
		// back, so insertRecord must fill the id into this same object.
		new RecordDAO(app).insertRecord(r);
		return r;
	}

	/** A photo record of a PNG on the phone, put in as the photo screens do. */
	private RecordEntity photo(TravelEntity travel, String day, int hour) throws IOException {
		// The nanoTime suffix keeps two photos of one test from writing to the same file.
		File file = new File(app.getCacheDir(), "photo" + System.nanoTime() + ".png");
		// A real 64 by 48 PNG is written so the pic path points to an image, and the width and
		// height set below match it.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", file);
		RecordEntity r = new RecordEntity();
		r.setRecordType(6);
		r.setState(1);
		r.setTime("" + seconds(day, hour));
		// cTime is given the same seconds string as time.
		r.setcTime(r.getTime());
		r.setDay(day);
		r.setTravelId(travel.getId());
		r.setUserId(travel.getUserId());
		r.setPic(file.getPath());
		r.setInfo("");
		r.setWidth(64);
		r.setHeight(48);
		r.setLat("0.0");
		r.setLng("0.0");
		new RecordDAO(app).insertRecord(r);
		return r;
	}

	/** A place record of the day, put in as RelatedPhotoActivity does after AddPlaceActivity. */
	private RecordEntity place(TravelEntity travel, String day, String name) {
		// Places go in through insertPlace with an id taken from getNewLocalId beforehand, unlike
		// the text and photo helpers.
		RecordDAO dao = new RecordDAO(app);
		RecordEntity r = new RecordEntity();
		r.setRecordType(2);
		r.setPlaceId("11");
		r.setPlaceName(name);
		r.setLat("39.9");
		r.setLng("116.4");
		r.setDay(day);
		// Hour 0, the very start of the day.
		r.setTime("" + seconds(day, 0));
		r.setTravelId(travel.getId());
		r.setUserId(travel.getUserId());
		r.setId(dao.getNewLocalId());
		dao.insertPlace(r);
		return r;
	}

	private MineTravelDetailSimpleActivity editor() {
		// setup runs create, start, postCreate, resume and visible, so the editor's list is
		// attached and laid out before the row lookups.
		return Robolectric.buildActivity(MineTravelDetailSimpleActivity.class).setup().get();
	}

	/** The position of the record in the editor's list. */
	private static int position(MineTravelDetailSimpleActivity editor, String recordId) {
		// Positions index the adapter's data source, day headers included, so the first record of
		// a one-day travel sits at 1.
		List<RecordEntity> shown = shown(editor);
		for (int i = 0; i < shown.size(); i++) {
			if (recordId.equals(shown.get(i).getId())) {
				return i;
			}
		}
		// A missing record fails the test at once instead of giving an index that would pick the
		// wrong row.
		throw new AssertionError("no row for " + recordId);
	}

	/** The row of the editor's list that shows the record, laid out. */
	private static View row(MineTravelDetailSimpleActivity editor, String recordId) {
		// The layout pass comes first so the children match the current data. A ListView holds
		// views only for the rows in view, so the child index is the position minus the first
		// visible position, and a row out of view gives null.
		layout(editor);
		return list(editor).getChildAt(position(editor, recordId) - list(editor).getFirstVisiblePosition());
	}

	private static <T extends Dialog> T latestDialog() {
		// The cast is unchecked: a caller naming the wrong dialog type gets a ClassCastException
		// at its own assignment.
		@SuppressWarnings("unchecked")
		T dialog = (T) ShadowDialog.getLatestDialog();
		return dialog;
	}

	/** Picks a date in the latest date picker. */
	private static void pickDate(int year, int month, int day) {
		DatePickerDialog picker = latestDialog();
		// The picker's months count from zero, so callers pass 1 to 12: pickDate(2024, 8, 3) sets
		// month index 7, which is August 3.
		picker.updateDate(year, month - 1, day);
		press(picker);
	}

	/** A tap on the dialog's positive button; the dialog hands the click on through the main looper. */
	private static void press(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Lays out the window again, as the next frame would. */
	private static void layout(Activity activity) {
		View root = activity.getWindow().getDecorView();
		// The decor view's current size is reused with EXACTLY specs, so the window is laid out
		// again at the same size; this needs a first layout, which setup gives.
		int w = root.getWidth(), h = root.getHeight();
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
	}

	private static MineTravelDragListView list(MineTravelDetailSimpleActivity editor) {
		return (MineTravelDragListView) editor.findViewById(R.id.detail_ListView);
	}

	private static List<RecordEntity> shown(MineTravelDetailSimpleActivity editor) {
		// The list the adapter draws from, so its indexes are the list positions.
		return ((TravelDetailListAdapter) list(editor).getAdapter()).getDataSource();
	}

	/** A tap on a row of the editor's list: the finger down marks the list as touched. */
	private static void tapRow(MineTravelDetailSimpleActivity editor, int position) {
		ListView list = list(editor);
		long t = SystemClock.uptimeMillis();
		// Only a down at 5,5 is sent, with no up; performItemClick then calls the click listener
		// with the position as both position and id.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		list.performItemClick(null, position, position);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void createsALocalTravelLoggedOutAndOpensItsEditor() {
		// Home's botRightBtn opens the Mine module even for a guest
		MainActivity main = Tests.main(2);
		// Tests.main(2) and Tests.module give the Mine module of the home screen. Flipper child 0
		// is what Mine shows with no travel; the delete test finds child 1 once a travel exists.
		MineActivity mine = Tests.module(main);
		assertEquals(0, ((ViewFlipper) mine.findViewById(R.id.rootViewFlipper)).getDisplayedChild());
		// with no travel yet, the plus menu asks for one first
		mine.findViewById(R.id.plusV).performClick();
		// getNextStartedActivity removes this intent from the shadow's queue, so the start made by
		// the try-now button is the next one.
		assertEquals(CreateTravelActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
		mine.findViewById(R.id.mine_try_now_Button).performClick();
		CreateTravelActivity create = Tests.next(mine);

		create.findViewById(R.id.create_ok_ImageButton).performClick();
		// Confirming with an empty name shows a toast and stores nothing: the travel table is
		// still empty.
		assertEquals("尴尬！木有纪念册名称", ShadowToast.getTextOfLatestToast());
		assertEquals(0, new TravelDAO(app).query(null, null, null, null).size());

		((EditText) create.findViewById(R.id.create_name_EditText)).setText("  西藏之行 ");
		create.findViewById(R.id.setSelfButton).performClick();
		create.findViewById(R.id.create_ok_ImageButton).performClick();
		Tests.waitFor("the editor", create::isFinishing);
		MineTravelDetailSimpleActivity editor = Tests.next(create);

		List<TravelEntity> travels = new TravelDAO(app).query(null, null, null, null);
		assertEquals(1, travels.size());
		TravelEntity travel = travels.get(0);
		assertEquals("西藏之行", travel.getTitle());
		// A travel made while logged out gets an id with the local_ prefix.
		assertTrue(travel.getId().startsWith("local_"));
		assertEquals(1, travel.getState());
		assertEquals("1", travel.getStatus());
		assertEquals(travel.getId(), new CommonPreferenceDAO(app).getLastEditTravelId());
		assertEquals("西藏之行", text(editor, R.id.detal_title_TextView));
		// an empty travel offers to add photos: here from the gallery
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof PhotoDialog && d.isShowing()));
		// The photo dialog lists the photo sources, and item 1 starts AddPhotoListActivity.
		AlertDialog photos = latestDialog();
		photos.getListView().performItemClick(null, 1, 1);
		assertEquals(AddPhotoListActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void onWifiANewTravelGoesStraightToTheChosenPhotoSource() {
		// Replaces the mobile connection set up before the test.
		Tests.network(ConnectivityManager.TYPE_WIFI, "WIFI");
		CreateTravelActivity create = Robolectric.buildActivity(CreateTravelActivity.class).setup().get();
		((EditText) create.findViewById(R.id.create_name_EditText)).setText("海边");
		// cameraButton chooses the source, and the create screen then starts CameraActivity
		// instead of the editor.
		create.findViewById(R.id.cameraButton).performClick();
		create.findViewById(R.id.create_ok_ImageButton).performClick();
		Tests.waitFor("the camera", create::isFinishing);
		assertEquals(CameraActivity.class.getName(), shadowOf(create).getNextStartedActivity().getComponent().getClassName());
		// Without setSelfButton the status is "2", not the "1" of the first test.
		assertEquals("2", travel(new CommonPreferenceDAO(app).getLastEditTravelId()).getStatus());
	}

	@Test
	public void editorShowsTheRecordsTheGuideAndThePanelAndStartsTheUploadOnLeaving() {
		TravelEntity travel = create("成都");
		// Thirty texts with one day field; hours 24 to 30 pass the day's end but keep that day.
		for (int hour = 1; hour <= 30; hour++) {
			text(travel, "2024-05-01", hour, "第" + hour + "条");
		}
		ActivityController<MineTravelDetailSimpleActivity> controller = Robolectric.buildActivity(MineTravelDetailSimpleActivity.class).setup();
		MineTravelDetailSimpleActivity editor = controller.get();

		List<RecordEntity> shown = shown(editor);
		// The day header is at 0, the first text at 1 and the thirtieth at 30, and the size counts
		// one row more than the header and the thirty texts.
		assertEquals(32, shown.size());
		assertEquals("day", shown.get(0).getType());
		assertEquals("第1条", shown.get(1).getInfo());
		assertEquals("第30条", shown.get(30).getInfo());
		// Child 1 of the editor's root flipper is expected once the travel has records.
		assertEquals(1, ((ViewFlipper) editor.findViewById(R.id.detail_root_ViewFlipper)).getDisplayedChild());
		// the list opens at the record inserted last, once
		assertTrue(list(editor).getFirstVisiblePosition() > 0);
		assertTrue(list(editor).getLastVisiblePosition() >= 30);
		// getLastInsertRecordId reads empty once the editor is open.
		assertEquals("", new CommonPreferenceDAO(app).getLastInsertRecordId());

		View guide = editor.findViewById(R.id.firstpromptView);
		// The guide becomes visible only after a while, so the test waits for it; a tap hides it
		// and stores showprompt as false in promptSharedPreferences.
		Tests.waitFor("the guide", () -> guide.getVisibility() == View.VISIBLE);
		guide.performClick();
		assertEquals(View.INVISIBLE, guide.getVisibility());
		assertEquals(false, editor.getSharedPreferences("promptSharedPreferences", 0).getBoolean("showprompt", true));

		View panel = editor.findViewById(R.id.editorView);
		// mineBottomMoreBtn toggles the editor panel between VISIBLE and GONE.
		editor.findViewById(R.id.mineBottomMoreBtn).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		editor.findViewById(R.id.mineBottomMoreBtn).performClick();
		assertEquals(View.GONE, panel.getVisibility());

		// Taking the editor down through pause, stop and destroy starts TravelUpdateService, and
		// the shadow keeps that service intent.
		controller.pause().stop().destroy();
		assertEquals(TravelUpdateService.class.getName(), shadowOf(editor).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void plusMenuWritesATextRecordIntoTheTravelBeingEdited() {
		TravelEntity travel = create("大理");
		MineTravelDetailSimpleActivity editor = editor();
		editor.findViewById(R.id.plusV).performClick();
		editor.findViewById(R.id.wenziV).performClick();
		AddTextActivity add = Tests.next(editor);
		// The add screen opens on the travel being edited, the one named in the last-edit
		// preference.
		assertEquals("大理", text(add, R.id.editTravelTextView));

		// row 0 of the travel picker creates a new travel
		add.findViewById(R.id.chooseTravelRelativeLayout).performClick();
		ListView travels = (ListView) add.findViewById(R.id.editTravelListView);
		travels.performItemClick(null, 0, 0);
		assertEquals(CreateTravelActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());

		// Saving with no content shows a toast and writes nothing.
		add.findViewById(R.id.topRightImageButton).performClick();
		assertEquals("尴尬！木有内容", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.contentEditText)).setText("洱海边骑车");
		add.findViewById(R.id.topRightImageButton).performClick();
		// The record is polled for instead of being read at once.
		Tests.waitFor("the record", () -> records(travel.getId()).size() == 1);
		RecordEntity r = records(travel.getId()).get(0);
		assertEquals("text", r.getType());
		assertEquals("洱海边骑车", r.getInfo());
		assertEquals(1, r.getState());
		// The new record's id is also stored as the last inserted record id.
		assertEquals(r.getId(), new CommonPreferenceDAO(app).getLastInsertRecordId());
		assertTrue(add.isFinishing());
	}

	@Test
	public void spreadingTwoRowsApartWritesATextBetweenThem() {
		TravelEntity travel = create("桂林");
		RecordEntity upper = text(travel, "2024-06-01", 9, "漓江");
		RecordEntity lower = text(travel, "2024-06-01", 15, "阳朔");
		MineTravelDetailSimpleActivity editor = editor();
		MineTravelDragListView list = list(editor);
		// Child 0 is the day header, so children 1 and 2 are the two texts; the fingers land at
		// the vertical centres of those rows.
		View upperRow = list.getChildAt(1);
		View lowerRow = list.getChildAt(2);
		float y0 = upperRow.getTop() + upperRow.getHeight() / 2f;
		float y1 = lowerRow.getTop() + lowerRow.getHeight() / 2f;

		long t = SystemClock.uptimeMillis();
		// The first finger goes down at x 100 on the upper row. The second goes down on the lower
		// row, with pointer index 1 shifted into the action.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
		list.onTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), y0, y1));
		// Ten moves widen the gap by 10 pixels on each side per step, ending 100 pixels beyond
		// each start. A layout and a draw follow each move, as frames would between moves.
		for (int i = 1; i <= 10; i++) {
			list.onTouchEvent(twoFingers(t, MotionEvent.ACTION_MOVE, y0 - 10 * i, y1 + 10 * i));
			layout(editor);
			list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
		}
		// Lifting the second finger at the full spread makes the editor start AddTextActivity, and
		// the test builds the add screen from that same intent.
		list.onTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), y0 - 100, y1 + 100));

		Intent intent = shadowOf(editor).getNextStartedActivity();
		assertEquals(AddTextActivity.class.getName(), intent.getComponent().getClassName());
		AddTextActivity add = Robolectric.buildActivity(AddTextActivity.class, intent).setup().get();
		((EditText) add.findViewById(R.id.contentEditText)).setText("西街");
		add.findViewById(R.id.topRightImageButton).performClick();
		Tests.waitFor("the record", () -> records(travel.getId()).size() == 4);
		List<RecordEntity> records = records(travel.getId());
		// In row order the day header is at 0, then the upper text, the new one and the lower
		// text.
		assertEquals(upper.getId(), records.get(1).getId());
		assertEquals("西街", records.get(2).getInfo());
		assertEquals(lower.getId(), records.get(3).getId());
	}

	private static MotionEvent twoFingers(long t, int action, float y0, float y1) {
		// Builds a two-pointer finger event at x 100, with pointer ids 0 and 1 at the two heights,
		// its event time 10 ms after its down time. The trailing arguments are meta state 0,
		// button state 0, precision 1 by 1, device 0, edge flags 0, source 0 and flags 0.
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 100;
			coords[i].y = i == 0 ? y0 : y1;
		}
		return MotionEvent.obtain(t, t + 10, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void tappingATextRecordEditsIt() {
		TravelEntity travel = create("青岛");
		RecordEntity r = text(travel, "2024-07-01", 10, "啤酒");
		MineTravelDetailSimpleActivity editor = editor();
		// Position 1 is the only record, just below the day header.
		tapRow(editor, 1);
		TextEditActivity edit = Tests.next(editor);
		EditText content = (EditText) edit.findViewById(R.id.contentEditText);
		assertEquals("啤酒", content.getText().toString());

		// Content of only spaces is refused with the same toast as on the add screen.
		content.setText("  ");
		edit.findViewById(R.id.topRightImageButton).performClick();
		assertEquals("尴尬！木有内容", ShadowToast.getTextOfLatestToast());
		content.setText("啤酒和海鲜");
		edit.findViewById(R.id.topRightImageButton).performClick();
		Tests.waitFor("the save", edit::isFinishing);
		assertEquals("啤酒和海鲜", record(r.getId()).getInfo());
		// The state reads 1 after the edit is saved.
		assertEquals(1, record(r.getId()).getState());
	}

	@Test
	public void photoEditSavesTheCaptionAVoiceNoteAndMovesThePhotoToAnotherDay() throws Exception {
		TravelEntity travel = create("厦门");
		RecordEntity r = photo(travel, "2024-08-01", 10);
		MineTravelDetailSimpleActivity editor = editor();
		tapRow(editor, 1);
		PhotoEditActivity edit = Tests.next(editor);
		assertEquals("2024-08-01", text(edit, R.id.dateTextView));

		edit.findViewById(R.id.dateEdit).performClick();
		// Moving the photo to August 3 keeps its hour, so the new time is that day's start plus
		// 36000 seconds.
		pickDate(2024, 8, 3);
		RecordEntity moved = record(r.getId());
		assertEquals("2024-08-03", moved.getDay());
		assertEquals(seconds("2024-08-03", 10), Long.parseLong(moved.getTime()));
		List<RecordEntity> records = records(travel.getId());
		// Two records remain: the header of the new day, which sorts first, and the photo.
		assertEquals(2, records.size());
		assertEquals("2024-08-03", records.get(0).getDay());
		assertEquals("day", records.get(0).getType());

		// the first voice note asks for the microphone; the user allows it
		edit.findViewById(R.id.photoEditAddVoiceBtn).performClick();
		ShadowActivity.PermissionsRequest asked = shadowOf(edit).getLastRequestedPermission();
		assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);
		// The grant goes to the shadow application before the result callback is called, so a
		// permission check made inside the callback passes.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
		edit.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
		VoiceDialog voice = latestDialog();
		assertTrue(voice.isShowing());
		View take = voice.findViewById(R.id.record_take);
		long t = SystemClock.uptimeMillis();
		// A down and an up 2000 ms apart press and release the record button; confirming then
		// makes the voice button visible on the edit screen.
		take.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		take.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 5, 5, 0));
		voice.findViewById(R.id.voice_ok).performClick();
		assertEquals(View.VISIBLE, edit.findViewById(R.id.photoEditVoiceBtn).getVisibility());

		((EditText) edit.findViewById(R.id.contentEditText)).setText("鼓浪屿的日落");
		edit.findViewById(R.id.photoRightImageButton).performClick();
		Tests.waitFor("the save", edit::isFinishing);
		RecordEntity saved = record(r.getId());
		assertEquals("鼓浪屿的日落", saved.getInfo());
		assertNotNull(saved.getVoice());
		assertEquals(1, saved.getState());
	}

	@Test
	public void deletingAPhotoRecountsTheTravelAndMovesItsCover() throws Exception {
		TravelEntity travel = create("三亚");
		RecordEntity first = photo(travel, "2024-09-01", 9);
		RecordEntity second = photo(travel, "2024-09-01", 11);
		// The first photo inserted is already the travel's cover.
		assertEquals(first.getPic(), travel(travel.getId()).getCover());
		MineTravelDetailSimpleActivity editor = editor();
		tapRow(editor, 1);
		PhotoEditActivity edit = Tests.next(editor);
		edit.findViewById(R.id.photoDeleteImageButton).performClick();
		// The positive button of the confirm dialog runs the delete.
		press(latestDialog());
		Tests.waitFor("the delete", edit::isFinishing);

		assertNull(record(first.getId()));
		TravelEntity after = travel(travel.getId());
		// The photo count drops to "1", and the cover moves to the photo that is left.
		assertEquals("1", after.getPhotoCount());
		assertEquals(second.getPic(), after.getCover());
	}

	@Test
	public void captioningAPhotoFromItsRow() throws Exception {
		TravelEntity travel = create("苏州");
		RecordEntity r = photo(travel, "2024-10-01", 10);
		MineTravelDetailSimpleActivity editor = editor();
		// A photo with no caption shows the pingjia string in its info view, and tapping that view
		// opens the caption screen.
		TextView info = (TextView) row(editor, r.getId()).findViewById(R.id.infoTextView);
		assertEquals(editor.getString(R.string.pingjia), info.getText().toString());
		info.performClick();
		MinePhotoCommentActivity caption = Tests.next(editor);
		((EditText) caption.findViewById(R.id.contentTitleEditText)).setText("拙政园");
		caption.findViewById(R.id.okTitleImageButton).performClick();
		// The caption is stored by the time the screen finishes, so no wait is needed before
		// reading it.
		assertTrue(caption.isFinishing());
		assertEquals("拙政园", record(r.getId()).getInfo());
	}

	@Test
	public void ratingAndDescribingAPlace() {
		TravelEntity travel = create("北京");
		RecordEntity r = place(travel, "2024-10-01", "故宫");
		ActivityController<MineTravelDetailSimpleActivity> controller = Robolectric.buildActivity(MineTravelDetailSimpleActivity.class).setup();
		MineTravelDetailSimpleActivity editor = controller.get();
		// The comment button is in the row while the place has no rating.
		row(editor, r.getId()).findViewById(R.id.palceCommentButton).performClick();
		// The editor is paused while the comment screen works and resumed after the save, as when
		// another screen covers it.
		controller.pause();
		PlaceAddCommentActivity comment = Tests.next(editor);
		assertEquals("故宫", text(comment, R.id.contentTitleEditText));
		((EditText) comment.findViewById(R.id.contentEditText)).setText("红墙黄瓦");
		comment.findViewById(R.id.okTitleImageButton).performClick();
		// Confirming without a rating shows the star_toast string.
		assertEquals(comment.getString(R.string.star_toast), ShadowToast.getTextOfLatestToast());
		StarbuttonView stars = (StarbuttonView) comment.findViewById(R.id.placeStarButtonView);
		// Child 3 is the fourth star, stored as evaluate "4".
		stars.getChildAt(3).performClick();
		comment.findViewById(R.id.okTitleImageButton).performClick();
		assertTrue(comment.isFinishing());
		RecordEntity rated = record(r.getId());
		assertEquals("4", rated.getEvaluate());
		assertEquals("红墙黄瓦", rated.getInfo());

		// back in the editor the place shows its stars, and a tap on its row opens the same dialog
		controller.resume();
		View row = row(editor, r.getId());
		assertEquals(View.VISIBLE, row.findViewById(R.id.placeStarView).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.palceCommentButton).getVisibility());
		tapRow(editor, position(editor, r.getId()));
		assertEquals(PlaceAddCommentActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aDaysDateMovesItsRecordsButStaysBetweenTheNeighbouringDays() {
		TravelEntity travel = create("云南");
		text(travel, "2024-05-01", 10, "昆明");
		RecordEntity second = text(travel, "2024-05-05", 10, "丽江");
		text(travel, "2024-05-09", 10, "香格里拉");
		MineTravelDetailSimpleActivity editor = editor();
		List<RecordEntity> shown = shown(editor);
		// Index 0 is the first day's header and 1 its text, so 2 is the header of May 5.
		RecordEntity day = shown.get(2);
		assertEquals("2024-05-05", day.getDay());
		TextView date = (TextView) row(editor, day.getId()).findViewById(R.id.dateTextView);

		date.performClick();
		// April 30 comes before the previous day, May 1, and is refused with a toast; May 10 comes
		// after the next day, May 9, and is refused too. The record stays on May 5.
		pickDate(2024, 4, 30);
		assertEquals("时间不能早于前一天", ShadowToast.getTextOfLatestToast());
		date.performClick();
		pickDate(2024, 5, 10);
		assertEquals("时间不能晚于后一天", ShadowToast.getTextOfLatestToast());
		assertEquals("2024-05-05", record(second.getId()).getDay());

		date.performClick();
		// May 7 lies between the neighbours, so the header and its record move together.
		pickDate(2024, 5, 7);
		assertEquals("2024-05-07", record(day.getId()).getDay());
		assertEquals("2024-05-07", record(second.getId()).getDay());
		assertEquals("2024-05-07", shown(editor).get(2).getDay());
		// The travel still spans May 1 to May 9, which counted inclusively is nine days.
		assertEquals("9", travel(travel.getId()).getDayCount());
	}

	@Test
	public void renamingTheTravelFromTheEditorPanel() {
		TravelEntity travel = create("旧名");
		MineTravelDetailSimpleActivity editor = editor();
		editor.findViewById(R.id.editorName).performClick();
		EditTravelTitleActivity rename = Tests.next(editor);
		EditText title = (EditText) rename.findViewById(R.id.contentTitleEditText);
		assertEquals("旧名", title.getText().toString());
		// A single space counts as no title and is refused with a toast.
		title.setText(" ");
		rename.findViewById(R.id.okTitleImageButton).performClick();
		assertEquals("木有纪念册名称:)", ShadowToast.getTextOfLatestToast());
		title.setText("新名");
		rename.findViewById(R.id.okTitleImageButton).performClick();
		assertTrue(rename.isFinishing());
		assertEquals("新名", travel(travel.getId()).getTitle());
		// The state is still 1 after the rename, the same as at creation.
		assertEquals(1, travel(travel.getId()).getState());
	}

	@Test
	public void makingARenamedPrivateTravelPublicKeepsItsNewTitle() {
		TravelEntity travel = create("旧名");
		ActivityController<MineTravelDetailSimpleActivity> controller = Robolectric.buildActivity(MineTravelDetailSimpleActivity.class).setup();
		MineTravelDetailSimpleActivity editor = controller.get();
		// Paused here and resumed once both screens are done, as when they cover the editor.
		controller.pause();
		editor.findViewById(R.id.editorPrivate).performClick();
		EditTravelAuthorityActivity privacy = Tests.next(editor);
		// setSelfButton and then ok make the travel private, with status "1" as the privacy test
		// shows.
		privacy.findViewById(R.id.setSelfButton).performClick();
		privacy.findViewById(R.id.okTitleImageButton).performClick();
		editor.findViewById(R.id.editorName).performClick();
		EditTravelTitleActivity rename = Tests.next(editor);
		((EditText) rename.findViewById(R.id.contentTitleEditText)).setText("新名");
		rename.findViewById(R.id.okTitleImageButton).performClick();
		controller.resume();

		// sharing a private travel asks to make it public first
		editor.findViewById(R.id.detail_share_ImageButton).performClick();
		// Accepting stores status "2", and the title given by the rename is still there
		// afterwards.
		press(latestDialog());
		assertEquals("新名", travel(travel.getId()).getTitle());
		assertEquals("2", travel(travel.getId()).getStatus());
	}

	@Test
	public void aTextFromThePlusMenuRightAfterOpeningGoesAfterTheVisibleRows() {
		TravelEntity travel = create("西湖");
		text(travel, "2024-04-01", 9, "断桥");
		text(travel, "2024-04-01", 10, "苏堤");
		text(travel, "2024-04-01", 11, "雷峰塔");
		// as on a fresh start, before any editor was scrolled
		MineTravelDetailSimpleActivity.Rowposition = 0;
		// Rowposition is static, so its value outlives each editor instance and would otherwise
		// carry over from an earlier test.
		aTextFromThePlusMenuGoesAfterTheVisibleRows(editor(), travel.getId(), "湖边");
	}

	/** Writes a text from the plus menu of the editor: it lands after the rows in view, below the first day. */
	private void aTextFromThePlusMenuGoesAfterTheVisibleRows(MineTravelDetailSimpleActivity editor, String travelId, String info) {
		// The last visible position is read before the plus menu opens; the new text is expected
		// at that index of the ordered records.
		int last = list(editor).getLastVisiblePosition();
		// The count is taken first so the wait can tell when exactly one more record exists.
		int count = records(travelId).size();
		editor.findViewById(R.id.plusV).performClick();
		editor.findViewById(R.id.wenziV).performClick();
		AddTextActivity add = Tests.next(editor);
		((EditText) add.findViewById(R.id.contentEditText)).setText(info);
		add.findViewById(R.id.topRightImageButton).performClick();
		Tests.waitFor("the record", () -> records(travelId).size() == count + 1);
		List<RecordEntity> records = records(travelId);
		// Index 0 is still a day header, so the text never lands above the first day.
		assertEquals("day", records.get(0).getType());
		assertEquals(info, records.get(last).getInfo());
	}

	@Test
	public void choosingTheCoverAmongThePhotos() throws Exception {
		TravelEntity travel = create("杭州");
		photo(travel, "2024-03-01", 9);
		RecordEntity second = photo(travel, "2024-03-01", 10);
		MineTravelDetailSimpleActivity editor = editor();
		editor.findViewById(R.id.editorCover).performClick();
		EditTravelCoverActivity cover = Tests.next(editor);
		// The cover screen is laid out so the grid has child views to click.
		layout(cover);
		GridView grid = (GridView) cover.findViewById(R.id.setPhotoCoverGridView);
		List<RecordEntity> photos = ((PhotoCoverGridAdapter) grid.getAdapter()).getDataSource();
		assertEquals(2, photos.size());
		assertEquals(second.getId(), photos.get(1).getId());
		// Tapping child 1 picks the second photo, and its flow view becomes visible.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.addPhotoGridItemFlowView).getVisibility());
		cover.findViewById(R.id.bottomRightImageButton).performClick();
		Tests.waitFor("the cover", cover::isFinishing);
		assertEquals(second.getPic(), travel(travel.getId()).getCover());
	}

	@Test
	public void settingWhoMaySeeTheTravel() {
		TravelEntity travel = create("私密");
		assertEquals("2", travel.getStatus());
		MineTravelDetailSimpleActivity editor = editor();
		editor.findViewById(R.id.editorPrivate).performClick();
		EditTravelAuthorityActivity privacy = Tests.next(editor);
		// Cancel finishes without saving, so the status stays "2".
		privacy.findViewById(R.id.setSelfButton).performClick();
		privacy.findViewById(R.id.cancelTitleImageButton).performClick();
		assertTrue(privacy.isFinishing());
		assertEquals("2", travel(travel.getId()).getStatus());

		editor.findViewById(R.id.editorPrivate).performClick();
		privacy = Tests.next(editor);
		privacy.findViewById(R.id.setSelfButton).performClick();
		// ok saves the choice, so the status becomes "1".
		privacy.findViewById(R.id.okTitleImageButton).performClick();
		assertTrue(privacy.isFinishing());
		assertEquals("1", travel(travel.getId()).getStatus());
	}

	@Test
	public void previewShowsTheTravelAsVisitorsSeeIt() throws Exception {
		TravelEntity travel = create("预览");
		photo(travel, "2024-02-01", 10);
		text(travel, "2024-02-01", 11, "雪");
		MineTravelDetailSimpleActivity editor = editor();
		editor.findViewById(R.id.editorBrowserPage).performClick();
		Intent intent = shadowOf(editor).getNextStartedActivity();
		// editorBrowserPage puts isBrowser true in its intent, and the preview is built from that
		// intent.
		assertTrue(intent.getBooleanExtra("isBrowser", false));
		TravelDetailSimpleActivity preview = Robolectric.buildActivity(TravelDetailSimpleActivity.class, intent).setup().get();
		assertEquals("预览", text(preview, R.id.detal_title_TextView));
		ListView list = (ListView) preview.findViewById(R.id.detail_ListView);
		List<RecordEntity> shown = ((TravelDetailListAdapter) list.getAdapter()).getDataSource();
		// The day header is at 0, the photo at 1 and the text at 2, and the size counts one row
		// more.
		assertEquals(4, shown.size());
		assertEquals("photo", shown.get(1).getType());
		assertEquals("雪", shown.get(2).getInfo());
	}

	@Test
	public void deletingALocalTravelFromMineRemovesItAndItsRecords() {
		TravelEntity travel = create("删掉");
		text(travel, "2024-01-01", 10, "无");
		MineActivity mine = Tests.module(Tests.main(2));
		ListView list = (ListView) mine.findViewById(R.id.mineTravelListView);
		// Child 1 of Mine's flipper is shown once a travel exists.
		assertEquals(1, ((ViewFlipper) mine.findViewById(R.id.rootViewFlipper)).getDisplayedChild());
		// The long-click listener is called directly at position 1, where the only travel is; with
		// one travel the adapter counts two items, as mine() waits for.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		press(latestDialog());
		// A local travel and its records are removed outright, and the count text drops to "0".
		assertNull(travel(travel.getId()));
		assertEquals(0, new RecordDAO(app).query(null, "travelId = ?", new String[] { travel.getId() }, null).size());
		assertEquals("0", text(mine, R.id.travelCountTextView));
	}

	/** A travel of the logged-in user on the server only: a day of 2024-04-01 and its texts. */
	private static String uploaded(LoginEntity login, String title, String... texts) throws Exception {
		// Adds the travel on the server with status "2", then one record per loop pass: the first
		// has type 1 and empty info, and each later one has type 7 and the next text. Three texts
		// give four records in rows 1 to 4, each an hour after the previous one on 2024-04-01.
		String session = login.getSessionId();
		TravelService service = new TravelService();
		String travelId = service.invokeAddTravel(session, title, "Robolectric;Android15", "2");
		for (int i = 0; i <= texts.length; i++) {
			RecordEntity r = new RecordEntity();
			r.setRecordType(i == 0 ? 1 : 7);
			r.setTravelId(travelId);
			r.setUserId(login.getUser().getId());
			r.setDay("2024-04-01");
			r.setTime("" + seconds("2024-04-01", i + 1));
			r.setInfo(i == 0 ? "" : texts[i - 1]);
			r.setRow(i + 1);
			service.invokeAddRecord(session, r);
		}
		return travelId;
	}

	/** Mine, with my travels loaded. */
	private static MineActivity mine() {
		// Waits for two adapter items, what Mine lists for the one travel these tests upload.
		MineActivity mine = Tests.module(Tests.main(2));
		ListView list = (ListView) mine.findViewById(R.id.mineTravelListView);
		Tests.waitFor("my travels", () -> list.getAdapter().getCount() == 2);
		return mine;
	}

	/** Opens the editor of the only travel on Mine, as a tap there does. */
	private static MineTravelDetailSimpleActivity open(MineActivity mine) {
		((ListView) mine.findViewById(R.id.mineTravelListView)).performItemClick(null, 1, 1);
		return Tests.next(mine);
	}

	@Test
	public void aTextFromThePlusMenuInATravelFirstOpenedWithTheServersRecordsGoesAfterTheVisibleRows() throws Exception {
		String travelId = uploaded(Tests.login("阿云"), "云南七日", "大理古城", "洱海", "双廊");
		MineTravelDetailSimpleActivity.Rowposition = 0;
		MineActivity mine = mine();
		// the server's records come in only after the editor has opened and laid out its empty list
		HttpTaskManager tasks = HttpTaskManager.getInstance();
		// The manager's pool is swapped by reflection for a one-thread executor whose only thread
		// is blocked on the latch, so any request submitted while the editor opens waits in its
		// queue.
		ExecutorService pool = ReflectionHelpers.getField(tasks, "pool");
		CountDownLatch opened = new CountDownLatch(1);
		ExecutorService held = Executors.newSingleThreadExecutor();
		held.submit(() -> { opened.await(); return null; });
		ReflectionHelpers.setField(tasks, "pool", held);
		MineTravelDetailSimpleActivity editor;
		try {
			editor = open(mine);
			// Idling the main looper lets the editor finish opening and lay out its empty list
			// while the server's records are held back.
			ShadowLooper.idleMainLooper();
		} finally {
			// The finally restores the real pool and releases the latch even if opening throws.
			// shutdown still runs the tasks already queued, so the held request goes out.
			ReflectionHelpers.setField(tasks, "pool", pool);
			opened.countDown();
			held.shutdown();
		}
		// Five rows are shown for the four records added on the server.
		Tests.waitFor("the server's records", () -> shown(editor).size() == 5);
		aTextFromThePlusMenuGoesAfterTheVisibleRows(editor, travelId, "在双廊吃了烤鱼");
	}

	@Test
	public void anUploadedTravelTakesItsRecordsFromTheServerAndIsMarkedDeletedForTheUpload() throws Exception {
		String travelId = uploaded(Tests.login("阿明"), "已上传", "上传的文字");
		MineTravelDetailSimpleActivity editor = open(mine());
		// Three rows are shown for the two records added on the server, with the text at 1.
		Tests.waitFor("the server's records", () -> shown(editor).size() == 3);
		assertEquals("上传的文字", shown(editor).get(1).getInfo());

		editor.findViewById(R.id.editorDelete).performClick();
		press(latestDialog());
		assertTrue(editor.isFinishing());
		// An uploaded travel is not removed: the travel and each of its records get state 3, which
		// records() leaves out.
		assertEquals(3, travel(travelId).getState());
		for (RecordEntity r : new RecordDAO(app).query(null, "travelId = ?", new String[] { travelId }, null)) {
			assertEquals(3, r.getState());
		}
	}
}
