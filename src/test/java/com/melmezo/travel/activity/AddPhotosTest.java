/*
 * Robolectric tests for putting photos and places into a local travel. setUp starts the test
 * server, registers MediaStoreProvider under the media store authority and marks external storage
 * as mounted. picture() writes a real PNG into DCIM/Camera and inserts its media row with time,
 * size and location, so the gallery picker finds it through the content resolver. photoRecord
 * writes a photo record straight through RecordDAO, as an earlier pick would. JpegCamera replaces
 * Camera.takePicture with a 640x480 JPEG for the camera tests, and holdAndDrag feeds a long press
 * and drag through the window's touch dispatch.
 */
package com.melmezo.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;

import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.melmezo.travel.R;
import com.melmezo.travel.MediaStoreProvider;
import com.melmezo.travel.Tests;
import com.melmezo.travel.common.adapter.AddPhotoListAdapter;
import com.melmezo.travel.common.adapter.RelatePhotoListAdapter;
import com.melmezo.travel.common.adapter.TravelDetailListAdapter;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.service.dao.RecordDAO;
import com.melmezo.travel.service.entity.RecordEntity;
import com.melmezo.travel.utils.ImageUtils;
import com.melmezo.travel.utils.StringUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * Photos into a travel from the gallery and the camera; photos related to places.
 */
@RunWith(RobolectricTestRunner.class)
public class AddPhotosTest {

	/** The back camera: its shot arrives as the JPEG a device delivers. */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {

		/**
		 * Robolectric injects the real Camera here, so the callback receives the same instance the
		 * app holds.
		 */
		@RealObject
		private Camera camera;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// A black 640x480 RGB image is encoded as JPEG; the camera test later expects a
				// record width of 640, which comes from this image.
				ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", out);
				// Called synchronously, inside the app's own takePicture call.
				jpeg.onPictureTaken(out.toByteArray(), camera);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private Context app;
	private CommonPreferenceDAO preferences;
	private RecordDAO recordDAO;
	/**
	 * Created in setUp for each test and shut down in tearDown.
	 */
	private MediaStoreProvider media;

	@Before
	public void setUp() {
		Tests.server();
		app = RuntimeEnvironment.getApplication();
		preferences = new CommonPreferenceDAO(app);
		recordDAO = new RecordDAO(app);
		// Registered under MediaStore.AUTHORITY, so URIs such as EXTERNAL_CONTENT_URI resolve to
		// this provider.
		media = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		// Set before any activity is built, so code that checks the external storage state sees it
		// as available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		media.shutdown();
	}

	private static long millis(String time) throws Exception {
		// Parses in the default time zone, so the result is the epoch millis of that local time;
		// Locale.US fixes only how the pattern is read.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(time).getTime();
	}

	/** A picture taken with the phone's camera app: the file in DCIM/Camera and its media store row. */
	private String picture(String name, String taken, double lat, double lng) throws Exception {
		// Default width is 800 at a fixed height of 600.
		return picture(name, taken, lat, lng, 800);
	}

	private String picture(String name, String taken, double lat, double lng, int width) throws Exception {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		// mkdirs is harmless when the folder already exists from an earlier call.
		dir.mkdirs();
		File file = new File(dir, name + ".png");
		// A real PNG of width x 600 is written, so anything that decodes the file reads the same
		// size the row declares.
		ImageIO.write(new BufferedImage(width, 600, BufferedImage.TYPE_INT_RGB), "png", file);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
		values.put(MediaStore.Images.Media.TITLE, name);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		// DATE_TAKEN is stored in milliseconds and DATE_ADDED in seconds, hence the division by
		// 1000.
		values.put(MediaStore.Images.Media.DATE_TAKEN, millis(taken));
		values.put(MediaStore.Images.Media.DATE_ADDED, millis(taken) / 1000);
		values.put(MediaStore.Images.Media.WIDTH, width);
		values.put(MediaStore.Images.Media.HEIGHT, 600);
		// Location goes into raw latitude and longitude columns; the gallery test later reads
		// 36.06 back as the record's latitude.
		values.put("latitude", lat);
		values.put("longitude", lng);
		app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		// Tests compare this absolute path with the pic of the records the app creates.
		return file.getAbsolutePath();
	}

	private static void idle() {
		// Runs everything already posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the picture at the given place of a day's grid. */
	private static void tapPicture(ListView days, int day, int index) {
		// getChildAt counts laid-out rows, so day 0 is the top row on screen; each row holds that
		// day's grid.
		GridView grid = (GridView) days.getChildAt(day).findViewById(R.id.addPhotoListItemGridView);
		grid.performItemClick(grid.getChildAt(index), index, index);
	}

	private List<RecordEntity> photos(List<RecordEntity> records) {
		List<RecordEntity> photos = new ArrayList<>();
		for (RecordEntity r : records) {
			// Keeps only records of type 6, the type photoRecord writes for a photo.
			if (r.getRecordType() == 6) {
				photos.add(r);
			}
		}
		return photos;
	}

	/** A photo record of the travel, as AddPhotoListActivity adds a picked picture. */
	private void photoRecord(String travelId, String path, String taken) throws Exception {
		// The picture's time in seconds becomes the record's time, and its day comes from the same
		// value passed in milliseconds.
		long time = millis(taken) / 1000;
		RecordEntity record = new RecordEntity();
		record.setRecordType(6);
		// added a minute ago, before anything the test adds now
		record.setcTime("" + (System.currentTimeMillis() / 1000 - 60));
		record.setTime("" + time);
		record.setDay(StringUtils.convertSecondsToYYMMDDString(time * 1000L));
		record.setTravelId(travelId);
		record.setUserId(preferences.getLoginUserId());
		record.setPic(path);
		// 800x600 matches the default size picture() writes, and the location is stored as the
		// string 0.0.
		record.setWidth(800);
		record.setHeight(600);
		record.setLat("0.0");
		record.setLng("0.0");
		recordDAO.insertRecord(record);
		recordDAO.updateTravel(travelId);
	}

	/** A finger on the window: presses at one view, holds, moves onto another and lets go there. */
	private static void holdAndDrag(Activity activity, View from, View to) {
		// Events go to the decor view so the whole window sees the gesture, including a drop
		// target outside the list the drag starts in.
		View window = activity.getWindow().getDecorView();
		int[] a = new int[2];
		int[] b = new int[2];
		from.getLocationInWindow(a);
		to.getLocationInWindow(b);
		// Start and end are the centres of the two views in window coordinates.
		float x0 = a[0] + from.getWidth() / 2f, y0 = a[1] + from.getHeight() / 2f;
		float x1 = b[0] + to.getWidth() / 2f, y1 = b[1] + to.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Every event of the gesture shares the down time t, which marks them as one gesture.
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		// The clock moves past the tap and long-press timeouts plus 100 ms, so the long press
		// fires before any movement; with a 100 ms tap and 500 ms long-press timeout it moves 700
		// ms.
		ShadowLooper.idleMainLooper(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
		long now = SystemClock.uptimeMillis();
		// Ten moves at 10 ms steps go along a straight line; at i = 5 the finger is halfway
		// between the two centres.
		for (int i = 1; i <= 10; i++) {
			window.dispatchTouchEvent(MotionEvent.obtain(t, now + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10,
					y0 + (y1 - y0) * i / 10, 0));
		}
		// The finger lifts at the target 120 ms after the press ended, 20 ms after the last move.
		window.dispatchTouchEvent(MotionEvent.obtain(t, now + 120, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	@Test
	public void twoPhotosPickedFromTheGalleryBecomePhotoRecordsOfTheTravel() throws Exception {
		Tests.localTravel("青岛");
		// Three pictures on two days, each with its own location.
		String beach = picture("beach", "2024-05-01 10:00", 36.06, 120.38);
		picture("sea", "2024-05-01 11:00", 36.05, 120.35);
		String tower = picture("tower", "2024-05-02 09:30", 36.07, 120.32);
		// the editor offers camera or gallery for an empty travel
		MineTravelDetailSimpleActivity editor = Robolectric.buildActivity(MineTravelDetailSimpleActivity.class).setup().get();
		AlertDialog choice = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Position 1 picks the gallery; the camera test picks position 0.
		choice.getListView().performItemClick(null, 1, 1);
		AddPhotoListActivity picker = Tests.next(editor);
		ListView days = (ListView) picker.findViewById(R.id.photoListView);
		AddPhotoListAdapter adapter = (AddPhotoListAdapter) days.getAdapter();
		// Two days of pictures, and the row count as well, so tapPicture has laid-out rows to
		// reach.
		Tests.waitFor("the gallery", () -> adapter.getCount() == 2 && days.getChildCount() == 2);
		// newest first: 05-02 tower; 05-01 sea, beach
		tapPicture(days, 0, 0);
		// Day 0, index 0 picks tower; day 1, index 1 picks beach; sea stays unpicked.
		tapPicture(days, 1, 1);
		picker.findViewById(R.id.addPhotolistOKImageButton).performClick();
		// The picker finishes once the records are written, then opens RelatedPhotoActivity.
		Tests.waitFor("the records", () -> picker.isFinishing());

		RelatedPhotoActivity relate = Tests.next(picker);
		relate.findViewById(R.id.relatePhotoOKImageButton).performClick();
		MineTravelDetailSimpleActivity after = Tests.next(relate);
		ListView list = (ListView) after.findViewById(R.id.detail_ListView);
		// Records come back in time order, so the first day's beach is followed by the second
		// day's tower.
		List<RecordEntity> photos = photos(((TravelDetailListAdapter) list.getAdapter()).getDataSource());
		assertEquals(2, photos.size());
		assertEquals(beach, photos.get(0).getPic());
		assertEquals("2024-05-01", photos.get(0).getDay());
		// The latitude comes from the media row and is kept as the string 36.06.
		assertEquals("36.06", photos.get(0).getLat());
		assertEquals(tower, photos.get(1).getPic());
		assertEquals("2024-05-02", photos.get(1).getDay());
	}

	@Test
	@Config(shadows = JpegCamera.class)
	public void aPhotoTakenWithTheCameraWithAVoiceNoteBecomesAPhotoRecord() throws Exception {
		Tests.localTravel("厦门");
		// Camera and microphone permissions are granted before the editor opens the camera.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.RECORD_AUDIO);
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		// Camera id 0 is registered as back-facing with orientation 90.
		ShadowCamera.addCameraInfo(0, back);
		MineTravelDetailSimpleActivity editor = Robolectric.buildActivity(MineTravelDetailSimpleActivity.class).setup().get();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView().performItemClick(null, 0, 0);

		CameraActivity camera = Tests.next(editor);
		camera.findViewById(R.id.cameraCaptureImageButton).performClick();
		View voiceBar = camera.findViewById(R.id.cameraVoiceBottomBar);
		// The shot is handled after the click returns, so the test waits for the voice bar that
		// appears once a picture exists.
		Tests.waitFor("the shot", () -> voiceBar.getVisibility() == View.VISIBLE);
		// Two taps on the voice button, then OK; the record's voice file is later expected to end
		// in .mp4.
		camera.findViewById(R.id.cameraVoiceImageButton).performClick();
		camera.findViewById(R.id.cameraVoiceImageButton).performClick();
		camera.findViewById(R.id.cameraVoiceOkImageButton).performClick();

		AddPhotoDescriptionActivity description = Tests.next(camera);
		((EditText) description.findViewById(R.id.contentEditText)).setText("鼓浪屿");
		description.findViewById(R.id.topRightImageButton).performClick();
		Tests.waitFor("the record", () -> description.isFinishing());
		// Reads the single record whose type column is photo.
		RecordEntity photo = recordDAO.getOne(null, "type = ?", new String[] { "photo" });
		File saved = new File(photo.getPic());
		// With the save switch left as it is, the shot is written under DCIM/旅行记 on external
		// storage and passed to the media scanner.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/旅行记"), saved.getParentFile());
		assertTrue(saved.length() > 0);
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
		// The width 640 is the JPEG's own, even though the camera reports orientation 90.
		assertEquals(640, photo.getWidth());
		assertEquals("鼓浪屿", photo.getInfo());
		assertTrue(photo.getVoice(), photo.getVoice().endsWith(".mp4"));
		MineTravelDetailSimpleActivity after = Tests.next(description);
		ListView list = (ListView) after.findViewById(R.id.detail_ListView);
		assertEquals(1, photos(((TravelDetailListAdapter) list.getAdapter()).getDataSource()).size());
	}

	@Test
	public void aPhotoSavedWithACaptionKeepsThePicturesOwnSize() throws Exception {
		Tests.localTravel("苏州");
		String garden = picture("garden", "2024-05-03 10:00", 31.3, 120.6);
		// The picture to add is passed as the path extra.
		Intent intent = new Intent(app, AddPhotoActivity.class).putExtra("path", garden);
		AddPhotoActivity add = Robolectric.buildActivity(AddPhotoActivity.class, intent).setup().get();
		add.findViewById(R.id.photoAddOKImageButton).performClick();
		Tests.waitFor("the record", add::isFinishing);
		RecordEntity photo = recordDAO.getOne(null, "type = ?", new String[] { "photo" });
		// The record takes the picture's own 800x600 size.
		assertEquals(800, photo.getWidth());
		assertEquals(600, photo.getHeight());
	}

	@Test
	public void aPhotoDraggedOntoANewPlaceIsShownUnderThatPlace() throws Exception {
		String travelId = Tests.localTravel("杭州");
		// Two photos on the same day, without a location.
		photoRecord(travelId, picture("lake", "2024-05-01 09:00", 0, 0), "2024-05-01 09:00");
		photoRecord(travelId, picture("temple", "2024-05-01 15:00", 0, 0), "2024-05-01 15:00");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(30.2470);
		here.setLongitude(120.1480);
		here.setTime(System.currentTimeMillis());
		// The last known GPS fix is set before the editor is built, so the place search nearby has
		// a location to use.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		MineTravelDetailSimpleActivity editor = Robolectric.buildActivity(MineTravelDetailSimpleActivity.class).setup().get();
		editor.findViewById(R.id.editorRelate).performClick();
		RelatedPhotoActivity relate = Tests.next(editor);
		// Lets the photo grid load and lay out before its children are read.
		idle();

		ListView days = (ListView) relate.findViewById(R.id.relate_photo);
		GridView grid = (GridView) days.getChildAt(0).findViewById(R.id.relatePhotoGridView);
		// Dropping the first photo, lake, onto the add-place button opens AddPlaceActivity.
		holdAndDrag(relate, grid.getChildAt(0), relate.findViewById(R.id.addPlaceBtn));
		AddPlaceActivity addPlace = Tests.next(relate);
		ListView nearby = (ListView) addPlace.findViewById(R.id.placeListView);
		Tests.waitFor("the places nearby", () -> nearby.getAdapter() != null && nearby.getAdapter().getCount() > 0);
		assertEquals("西湖", nearby.getAdapter().getItem(0));
		nearby.performItemClick(null, 0, 0);
		addPlace.findViewById(R.id.okTitleImageButton).performClick();
		// Robolectric does not deliver the result by itself; receiveResult matches
		// AddPlaceActivity's own intent to the request relate made and hands it the result code
		// and data.
		shadowOf(relate).receiveResult(addPlace.getIntent(), shadowOf(addPlace).getResultCode(),
				shadowOf(addPlace).getResultIntent());
		idle();

		ListView places = (ListView) relate.findViewById(R.id.relate_add);
		// One place row with one photo; lake's tile shows the place name, while temple's label
		// stays INVISIBLE.
		assertEquals(1, places.getAdapter().getCount());
		View place = places.getChildAt(0);
		assertEquals("西湖", ((TextView) place.findViewById(R.id.placeTV)).getText().toString());
		assertEquals("1张", ((TextView) place.findViewById(R.id.photoNumTV)).getText().toString());
		// The grid is looked up again because the redraw after the result can replace the old row
		// views.
		grid = (GridView) days.getChildAt(0).findViewById(R.id.relatePhotoGridView);
		assertEquals("西湖", ((TextView) grid.getChildAt(0).findViewById(R.id.placeTV)).getText().toString());
		assertEquals(View.INVISIBLE, grid.getChildAt(1).findViewById(R.id.placeTV).getVisibility());
		RecordEntity lake = recordDAO.getOne(null, "pic like ?", new String[] { "%lake.png" });
		// The stored place id 41 and name come from the server's nearby result; the delete test
		// seeds the same place.
		assertEquals("41", lake.getPlaceId());
		assertEquals("西湖", lake.getPlaceName());
	}

	@Test
	public void thePickerLeavesOutWhatTheTravelHoldsAndAsksForAChoice() throws Exception {
		String travelId = Tests.localTravel("苏州");
		photoRecord(travelId, picture("garden", "2024-06-01 09:00", 0, 0), "2024-06-01 09:00");
		// At 300 px wide this picture is not offered, while the 800 px canal is; garden is left
		// out because the travel already holds it.
		picture("icon", "2024-06-01 10:00", 0, 0, 300);
		String canal = picture("canal", "2024-06-01 11:00", 0, 0);
		MineTravelDetailSimpleActivity editor = Robolectric.buildActivity(MineTravelDetailSimpleActivity.class).setup().get();
		editor.findViewById(R.id.plusV).performClick();
		// Opening the plus menu posts work, so the looper runs before the photo button is tapped.
		idle();
		editor.findViewById(R.id.paizhaoV).performClick();

		AddPhotoListActivity picker = Tests.next(editor);
		ListView days = (ListView) picker.findViewById(R.id.photoListView);
		AddPhotoListAdapter adapter = (AddPhotoListAdapter) days.getAdapter();
		// One day with one picture: only canal.
		Tests.waitFor("the gallery", () -> adapter.getCount() == 1 && days.getChildCount() == 1);
		assertEquals(1, adapter.getDataSource().get(0).size());
		assertEquals(canal, adapter.getDataSource().get(0).get(0).getPath());
		picker.findViewById(R.id.addPhotolistOKImageButton).performClick();
		// Pressing OK with nothing picked only toasts and keeps the picker open.
		assertEquals("请选择照片", ShadowToast.getTextOfLatestToast());
		assertFalse(picker.isFinishing());

		tapPicture(days, 0, 0);
		picker.findViewById(R.id.addPhotolistOKImageButton).performClick();
		Tests.waitFor("the record", () -> picker.isFinishing());
		// the new photo alone is offered for a place
		RelatedPhotoActivity relate = Tests.next(picker);
		ListView photos = (ListView) relate.findViewById(R.id.relate_photo);
		// Only the newly picked photo is offered for a place, while the travel now holds two
		// photos.
		assertEquals(1, photos.getAdapter().getCount());
		assertEquals(canal, ((RelatePhotoListAdapter) photos.getAdapter()).getDataSource().get(0).get(0).getPic());
		assertEquals(2, recordDAO.query(null, "travelId = ? and type = ?", new String[] { travelId, "photo" }, null).size());
	}

	@Test
	@Config(shadows = JpegCamera.class)
	public void withTheSaveSwitchOffAShotStaysOutOfTheGalleryAndBackTakesAnother() throws Exception {
		Tests.localTravel("厦门");
		// The switch is turned off before the camera activity is built.
		preferences.setLocalSave(false);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
		camera.findViewById(R.id.cameraCaptureImageButton).performClick();
		View voiceBar = camera.findViewById(R.id.cameraVoiceBottomBar);
		Tests.waitFor("the shot", () -> voiceBar.getVisibility() == View.VISIBLE);
		// The unsaved shot is kept as an IMG_ file in the app's cache folder, exactly one of them,
		// and is not given to the media scanner.
		File[] shots = new File(ImageUtils.getAvailableCacheDir(app)).listFiles((dir, name) -> name.startsWith("IMG_"));
		assertEquals(1, shots.length);
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());

		// Back deletes that cached shot and returns to the capture bar instead of closing the
		// activity.
		camera.onBackPressed();
		assertFalse(shots[0].exists());
		assertFalse(camera.isFinishing());
		assertEquals(View.VISIBLE, camera.findViewById(R.id.cameraCaptureBottomBar).getVisibility());
	}

	@Test
	public void aPlaceIsFoundByNameOrTypedFreely() throws Exception {
		Tests.localTravel("杭州");
		AddPlaceActivity addPlace = Robolectric.buildActivity(AddPlaceActivity.class).setup().get();
		AutoCompleteTextView name = (AutoCompleteTextView) addPlace.findViewById(R.id.contentTitleEditText);
		addPlace.findViewById(R.id.okTitleImageButton).performClick();
		// An empty name is refused with a toast.
		assertEquals("请填写地点名称", ShadowToast.getTextOfLatestToast());

		name.setText("灵隐");
		// Suggestions come from the server, so the test polls until the adapter has at least one.
		Tests.waitFor("the suggestions", () -> name.getAdapter() != null && name.getAdapter().getCount() > 0);
		assertEquals("灵隐寺", name.getAdapter().getItem(0));
		name.setText("灵隐寺");
		addPlace.findViewById(R.id.okTitleImageButton).performClick();
		Intent picked = shadowOf(addPlace).getResultIntent();
		// A suggested name returns the server's place id 42 and its latitude.
		assertEquals("42", picked.getStringExtra("placeId"));
		assertEquals("30.2409", picked.getStringExtra("lat"));

		addPlace = Robolectric.buildActivity(AddPlaceActivity.class).setup().get();
		((EditText) addPlace.findViewById(R.id.contentTitleEditText)).setText("外婆家");
		addPlace.findViewById(R.id.okTitleImageButton).performClick();
		Intent free = shadowOf(addPlace).getResultIntent();
		// A free name is accepted with RESULT_OK, place id 0, latitude 0 and today's day; the
		// current time is passed in milliseconds.
		assertEquals(Activity.RESULT_OK, shadowOf(addPlace).getResultCode());
		assertEquals("外婆家", free.getStringExtra("placeName"));
		assertEquals("0", free.getStringExtra("placeId"));
		assertEquals("0", free.getStringExtra("lat"));
		assertEquals(StringUtils.convertSecondsToYYMMDDString(System.currentTimeMillis()), free.getStringExtra("day"));
	}

	@Test
	public void aPhotoDroppedOnAPlaceJoinsItAndDeleteModeRemovesPhotosAndPlaces() throws Exception {
		String travelId = Tests.localTravel("杭州");
		photoRecord(travelId, picture("lake", "2024-05-01 09:00", 0, 0), "2024-05-01 09:00");
		photoRecord(travelId, picture("blur", "2024-05-01 10:00", 0, 0), "2024-05-01 10:00");
		// a place of that day, as RelatedPhotoActivity stores what AddPlaceActivity returns
		RecordEntity westLake = new RecordEntity();
		// Record type 2 is the place type that insertPlace stores.
		westLake.setRecordType(2);
		westLake.setPlaceId("41");
		westLake.setPlaceName("西湖");
		westLake.setLat("30.2467");
		westLake.setLng("120.1485");
		westLake.setDay("2024-05-01");
		// The place's time is the start of its day in seconds.
		westLake.setTime("" + StringUtils.convertYYMMDDtoSeconds("2024-05-01"));
		westLake.setTravelId(travelId);
		westLake.setUserId(preferences.getLoginUserId());
		westLake.setId(recordDAO.getNewLocalId());
		recordDAO.insertPlace(westLake);
		RelatedPhotoActivity relate = Robolectric.buildActivity(RelatedPhotoActivity.class).setup().get();
		// Lets both lists lay out so their rows can be reached.
		idle();
		ListView places = (ListView) relate.findViewById(R.id.relate_add);
		ListView days = (ListView) relate.findViewById(R.id.relate_photo);
		GridView grid = (GridView) days.getChildAt(0).findViewById(R.id.relatePhotoGridView);

		// Dropping lake onto the West Lake row joins it to that place.
		holdAndDrag(relate, grid.getChildAt(0), places.getChildAt(0));
		idle();
		assertEquals("1张", ((TextView) places.getChildAt(0).findViewById(R.id.photoNumTV)).getText().toString());
		assertEquals("西湖", recordDAO.getOne(null, "pic like ?", new String[] { "%lake.png" }).getPlaceName());

		// The edit button turns on delete mode; the grid is looked up again because the redraw can
		// replace its views.
		relate.findViewById(R.id.topEditBtn).performClick();
		idle();
		grid = (GridView) days.getChildAt(0).findViewById(R.id.relatePhotoGridView);
		// Child 1 is blur, the later photo of the day.
		grid.getChildAt(1).findViewById(R.id.deleteIMG).performClick();
		Tests.waitFor("the photo deleted", () -> recordDAO.getOne(null, "pic like ?", new String[] { "%blur.png" }) == null);
		places.getChildAt(0).findViewById(R.id.deleteIMG).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Removing a place needs the confirm dialog's positive button; the place list is polled
		// until it is empty.
		Tests.waitFor("the place deleted", () -> places.getAdapter().getCount() == 0);
		RecordEntity lake = recordDAO.getOne(null, "pic like ?", new String[] { "%lake.png" });
		// Deleting the place clears lake's place name to an empty string but keeps the photo.
		assertEquals("", lake.getPlaceName());
		assertEquals(1, days.getAdapter().getCount());
		grid = (GridView) days.getChildAt(0).findViewById(R.id.relatePhotoGridView);
		// One day remains, holding only lake.
		assertEquals(1, grid.getAdapter().getCount());
	}
}
