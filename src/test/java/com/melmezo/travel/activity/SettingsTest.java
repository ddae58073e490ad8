/*
 * Robolectric tests that drive the settings screens of a logged-in user through their views and
 * check the outcome in the local database, the preferences, the test server's store and the toast,
 * dialog and notification shadows. Each test starts the shared test server and registers a media
 * store provider in setUp, then usually logs in and opens the settings module through the Tests
 * helpers. The private helpers stand in for what the device would do: touches, dialog clicks, the
 * system crop result and drawing frames, since Robolectric runs no display. Network work ends on
 * background threads, so results are polled with Tests.waitFor rather than read at once.
 */
package com.melmezo.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melmezo.travel.R;
import com.melmezo.travel.MediaStoreProvider;
import com.melmezo.travel.Tests;
import com.melmezo.travel.common.update.UpgradeService;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.service.dao.UserDAO;
import com.melmezo.travel.service.entity.LoginEntity;
import com.melmezo.travel.service.entity.UserEntity;
import com.melmezo.travel.service.net.HttpTaskManager;
import com.melmezo.travel.utils.ImageUtils;
import com.melmezo.travel.views.SlideSwitch;
import com.melmezo.travel.views.UpgradeDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Settings: profile and avatar, recommended apps, feedback, about, the update check and download,
 * the cache and the two switches.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

	/**
	 * The application context, used for files, the package manager and the notification service.
	 */
	private Context app;

	/**
	 * Registered afresh in each setUp and shut down in tearDown, so no test sees another test's
	 * provider.
	 */
	private MediaStoreProvider media;

	@Before
	public void setUp() {
		// Called before any login or request in every test; stubField later reads the store of the
		// object this returns.
		Tests.server();
		app = RuntimeEnvironment.getApplication();
		// a phone with its storage card in, and its media store
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registering under MediaStore.AUTHORITY makes the app's media store URIs resolve here, so
		// the camera test can turn the output URI back into a file with media.file.
		media = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
	}

	@After
	public void tearDown() {
		media.shutdown();
	}

	/** The settings screen of a freshly logged-in user. */
	private static SettingActivity settings(String name) {
		// Logs in before the screen is built, so the settings screen starts with a session and a
		// local user.
		Tests.login(name);
		// Index 1 of the main screen is taken as the settings module; the generic return is cast
		// to SettingActivity at the call site.
		return Tests.module(Tests.main(1));
	}

	private static void touch(View view) {
		// Down time and event time are equal, as for a fresh press.
		long t = SystemClock.uptimeMillis();
		// Only ACTION_DOWN at (5, 5) is sent and no ACTION_UP follows, so the profile test relies
		// on the name field reacting to the down event alone.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
	}

	/**
	 * Finds a button of the app's multi-button dialog by its exact label.
	 */
	private static Button dialogButton(Dialog dialog, String text) {
		LinearLayout buttons = (LinearLayout) dialog.findViewById(R.id.multi_btns);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			// Every child of R.id.multi_btns is cast to Button; any other child would throw
			// ClassCastException here.
			Button b = (Button) buttons.getChildAt(i);
			if (b.getText().toString().equals(text)) {
				return b;
			}
		}
		// No match fails the test with the label in the message rather than returning null.
		throw new AssertionError("no button " + text);
	}

	private static UserEntity localUser(String id) {
		// Reads the local user row by id with all columns; the DAO decides what comes back when no
		// row matches.
		return new UserDAO(RuntimeEnvironment.getApplication()).getOne(null, "id = ?", new String[] { id });
	}

	/** Writes a solid JPEG of the given size, as a camera or the crop screen would. */
	private static void writeJpeg(File file, int w, int h) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// An opaque solid fill, so the JPEG decodes to the same size whatever the compression
		// does.
		bitmap.eraseColor(0xFF3A7BD5);
		// The stream is closed even if compress throws, so a half-written file is not left open.
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	private static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Draws the view as the screen does and answers the colour in its middle. */
	private static int draw(View view) {
		// The view must already be laid out: createBitmap rejects a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// For a 100 by 40 view this reads pixel (50, 20), the middle, away from rounded corners
		// and edges.
		return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
	}

	/** The colour, give or take the rounding of drawing. */
	private static void assertColour(int expected, int actual) {
		// Shifts 0, 8, 16 and 24 pick blue, green, red and alpha; the mask after the shift keeps a
		// negative colour's sign bits out.
		for (int shift = 0; shift < 32; shift += 8) {
			// Each channel may differ by at most 2: expected 0xFFDCDCDC passes against 0xFFDBDDDC
			// but fails against 0xFFD9DCDC; the message shows the actual colour in hex.
			assertTrue(Integer.toHexString(actual), Math.abs((expected >> shift & 0xFF) - (actual >> shift & 0xFF)) <= 2);
		}
	}

	/** Draws the views frame by frame, as the screen does, until their animations have run. */
	private static void frames(View... views) {
		// 20 steps of 10 ms give the animations 200 ms of main-looper time.
		for (int i = 0; i < 20; i++) {
			// The paused main looper only advances when told, so each step moves the clock and
			// runs what was due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			for (View v : views) {
				// Drawing after every step lets animations that advance on draw reach their end.
				draw(v);
			}
		}
	}

	/** Clicks a button of an AlertDialog; the dialog handles the click on the main looper. */
	private static void press(AlertDialog dialog, int which) {
		// The dialog's click handler posts its work to the main looper.
		dialog.getButton(which).performClick();
		// Idling runs that posted work, so dismissal and listeners have happened before the caller
		// checks isShowing.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	private static <T> T stubField(String name) {
		// Reads a named field of the server's store by reflection; the unchecked cast means a
		// wrong T fails only where the value is used.
		return (T) ReflectionHelpers.getField(Tests.server().store, name);
	}

	// ---- edit my profile ----

	@Test
	public void profileNicknameAfterTheHalfYearWarningAndSexAreSavedToTheLocalUser() {
		SettingActivity setting = settings("Ann");
		setting.findViewById(R.id.modifyPersonInfo).performClick();
		ModifyPersonInfoActivity modify = Tests.next(setting);
		EditText name = (EditText) modify.findViewById(R.id.modify_user_name_text);
		// The name field starts filled with the logged-in name.
		assertEquals("Ann", name.getText().toString());

		// the nickname stays locked until the warning is confirmed
		touch(name);
		AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("昵称半年才能修改一次，请慎重修改。", shadowOf(warning).getMessage().toString());
		// Cancelling keeps the lock: the next touch brings the same dialog back.
		press(warning, DialogInterface.BUTTON_NEGATIVE);
		touch(name);
		assertTrue(warning.isShowing());
		// Confirming unlocks the field, so the touch after it shows no dialog.
		press(warning, DialogInterface.BUTTON_POSITIVE);
		touch(name);
		assertFalse(warning.isShowing());

		name.setText("Bea");
		// Choosing male is saved as sex "1", checked below.
		modify.findViewById(R.id.male).performClick();
		modify.findViewById(R.id.personalInfoSubmit).performClick();
		// The saved profile is read back from the local user table under the logged-in id.
		UserEntity user = localUser(new CommonPreferenceDAO(modify).getLoginUserId());
		assertEquals("Bea", user.getName());
		assertEquals("1", user.getSex());
		assertTrue(modify.isFinishing());
	}

	@Test
	public void profileWithoutALocalUserOpensTheLogin() {
		SettingActivity setting = settings("Dan");
		// Removing the local row of the logged-in user leaves the profile screen nothing to show,
		// so it starts the login screen instead.
		new UserDAO(setting).delete("id = ?", new String[] { new CommonPreferenceDAO(setting).getLoginUserId() });
		setting.findViewById(R.id.modifyPersonInfo).performClick();
		ModifyPersonInfoActivity modify = Tests.next(setting);
		assertEquals(LoginActivity.class.getName(), shadowOf(modify).getNextStartedActivity().getComponent().getClassName());
	}

	// ---- change my avatar ----

	/** Answers the crop request as the system crop screen does: the file and a small bitmap. */
	private static void answerCrop(Activity host, IntentForResult crop) throws IOException {
		// Checks the request is the system crop action asking for a 240 pixel wide output.
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(240, crop.intent.getIntExtra("outputX", 0));
		// The crop request names its own output file; the URI is taken as a file URI through
		// getPath.
		Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The 240 by 240 file is what gets uploaded, checked in awaitFace by the served width.
		writeJpeg(new File(out.getPath()), 240, 240);
		// The 24 by 24 bitmap in "data" is what the screen shows, checked by width 24 in the
		// camera test.
		Bitmap small = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
		shadowOf(host).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", small));
	}

	/** Waits for the uploaded face to reach the local user and checks it against the server's. */
	private static String awaitFace(LoginEntity login) throws IOException {
		// Polls the local user until its face is a server upload path, then compares it with the
		// server's user info.
		String id = login.getUser().getId();
		Tests.waitFor("the new face", () -> localUser(id).getFace() != null
				&& localUser(id).getFace().contains("/Public/upload/"));
		String face = localUser(id).getFace();
		assertEquals(face, new TravelService().invokeUserInfo(login.getSessionId(), id).getFace());
		// The face is a full URL; downloading it and decoding a width of 240 shows the cropped
		// file, not the small preview bitmap, went up.
		try (InputStream in = new URL(face).openStream()) {
			Bitmap served = BitmapFactory.decodeStream(in);
			assertEquals(240, served.getWidth());
		}
		return face;
	}

	@Test
	public void avatarFromTheGalleryIsCroppedAndUploadedFromMine() throws Exception {
		LoginEntity login = Tests.login("Eve");
		// Index 2 of the main screen is taken as the MineActivity module.
		MineActivity mine = Tests.module(Tests.main(2));
		// the screen's own fetch of the profile ends before the new face goes up
		ThreadPoolExecutor pool = ReflectionHelpers.getField(HttpTaskManager.getInstance(), "pool");
		// Waits until every task handed to the HttpTaskManager pool has completed, so no task of
		// the screen is still running when the avatar change starts.
		Tests.waitFor("the profile", () -> pool.getCompletedTaskCount() == pool.getTaskCount());
		mine.findViewById(R.id.faceImageLoadView).performClick();
		// Picks the gallery choice of the app's photo dialog by its label.
		dialogButton(ShadowDialog.getLatestDialog(), mine.getString(R.string.get_photo_gallary)).performClick();
		IntentForResult pick = shadowOf(mine).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

		File picked = new File(app.getCacheDir(), "picked.jpg");
		// An 800 by 600 source, larger than the crop's 240 output.
		writeJpeg(picked, 800, 600);
		// The gallery answers with the picked file's URI as the result data.
		shadowOf(mine).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		IntentForResult crop = shadowOf(mine).getNextStartedActivityForResult();
		// The crop is asked for on the picked URI itself.
		assertEquals(Uri.fromFile(picked), crop.intent.getData());
		answerCrop(mine, crop);
		awaitFace(login);
	}

	@Test
	public void avatarFromTheCameraIsCroppedShownAndUploadedFromTheProfile() throws Exception {
		LoginEntity login = Tests.login("Fay");
		// Registers an activity for ACTION_IMAGE_CAPTURE so the camera intent resolves on this
		// test device.
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.example.camera";
		camera.activityInfo.name = "Camera";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		SettingActivity setting = Tests.module(Tests.main(1));
		setting.findViewById(R.id.modifyPersonInfo).performClick();
		ModifyPersonInfoActivity modify = Tests.next(setting);

		modify.findViewById(R.id.changeHeadPortrait).performClick();
		dialogButton(ShadowDialog.getLatestDialog(), modify.getString(R.string.get_photo_camera)).performClick();
		IntentForResult capture = shadowOf(modify).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		// the system hands the camera app a media store URI for the app's output file
		File photo = media.file(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		writeJpeg(photo, 1600, 1200);
		// A capture result carries no data intent; the photo is already in the output file.
		shadowOf(modify).receiveResult(capture.intent, Activity.RESULT_OK, null);
		IntentForResult crop = shadowOf(modify).getNextStartedActivityForResult();
		// The crop is asked for on the file behind the media store URI, not on the URI itself.
		assertEquals(Uri.fromFile(photo), crop.intent.getData());
		answerCrop(modify, crop);
		ImageView head = (ImageView) modify.findViewById(R.id.head_portrait);
		assertEquals(24, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());
		awaitFace(login);
	}

	// ---- recommended apps ----

	@Test
	public void recommendedAppsAreListedAndATapOpensTheAppsPage() throws Exception {
		SettingActivity setting = settings("Gus");
		setting.findViewById(R.id.appRecommend).performClick();
		AppRecommendActivity apps = Tests.next(setting);
		ListView list = (ListView) apps.findViewById(R.id.appListView);
		// The expected apps come from the same seed JSON the server answers with.
		org.json.JSONArray offered = ((JSONObject) stubField("seed")).getJSONArray("apps");
		// Waits both for the full count and for laid-out rows, since getChildAt below needs rows
		// on screen.
		Tests.waitFor("the apps", () -> list.getAdapter().getCount() == offered.length() && list.getChildCount() > 0);
		TextView title = (TextView) list.getChildAt(0).findViewById(R.id.appTitleTextView);
		assertEquals(offered.getJSONObject(0).getString("name"), title.getText().toString());

		// Clicks the second row, position 1 with id 1.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent view = shadowOf(apps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The tap opens the second app's url with ACTION_VIEW.
		assertEquals(offered.getJSONObject(1).getString("url"), view.getDataString());
	}

	// ---- feedback ----

	private FeedbackActivity feedback(String name) {
		// Each feedback test logs in its own user and opens the feedback screen from settings.
		SettingActivity setting = settings(name);
		setting.findViewById(R.id.feedback).performClick();
		return Tests.next(setting);
	}

	@Test
	public void feedbackIsSentAndThanked() {
		FeedbackActivity feedback = feedback("Hal");
		// nanoTime makes the content unique, so it can be found among feedbacks stored by other
		// tests.
		String content = "地图加载太慢 " + System.nanoTime();
		((EditText) feedback.findViewById(R.id.feedback_content)).setText(content);
		feedback.findViewById(R.id.submit_feedback).performClick();
		Tests.waitFor("the thanks", () -> "提交意见成功".equals(latestToast()));
		List<JSONObject> stored = stubField("feedbacks");
		// The stored feedback must carry the text and a "from" value naming Android.
		assertTrue(stored.stream().anyMatch(f -> f.optString("content").equals(content)
				&& f.optString("from").contains(";Android")));
		// After the thanks the screen starts the settings activity.
		assertEquals(SettingActivity.class.getName(), shadowOf(feedback).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emptyFeedbackIsRefusedWithoutSending() {
		FeedbackActivity feedback = feedback("Ida");
		List<JSONObject> stored = stubField("feedbacks");
		// The count is taken before the click so that stored feedback from earlier tests does not
		// matter.
		int before = stored.size();
		feedback.findViewById(R.id.submit_feedback).performClick();
		Tests.waitFor("the refusal", () -> "提交意见失败".equals(latestToast()));
		// Empty content sends nothing: the store keeps its size and no screen is started.
		assertEquals(before, stored.size());
		assertNull(shadowOf(feedback).getNextStartedActivity());
	}

	// ---- about us ----

	@Test
	public void aboutUsShowsTheAppAndVersionAndGoesBack() {
		SettingActivity setting = settings("Jo");
		setting.findViewById(R.id.about_us).performClick();
		AboutUsActivity about = Tests.next(setting);
		assertEquals("旅行记", ((TextView) about.findViewById(R.id.title)).getText().toString());
		assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
		// The left button of the bottom bar finishes the screen.
		about.findViewById(R.id.about_bottom_bar).findViewById(R.id.botLeftBtn).performClick();
		assertTrue(about.isFinishing());
	}

	// ---- check for an update ----

	@Test
	public void newerVersionIsOfferedDownloadedAndRefusedForItsSignature() throws Exception {
		SettingActivity setting = settings("Kit");
		setting.findViewById(R.id.refresh_version).performClick();
		// The offer arrives after the server answers, so the latest dialog is polled until it is
		// an UpgradeDialog.
		Tests.waitFor("the offer", () -> ShadowDialog.getLatestDialog() instanceof UpgradeDialog);
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("发现新版本:1.1", shadowOf(offer).getMessage().toString());
		// Accepting the offer starts the download service with the apk url.
		press(offer, DialogInterface.BUTTON_POSITIVE);

		Intent start = shadowOf(setting).getNextStartedService();
		assertEquals(UpgradeService.class.getName(), start.getComponent().getClassName());
		assertEquals(Tests.server().base + "/Public/app/Travel517.apk", start.getStringExtra("url"));
		// The download lands in temp.apk under the app's available cache folder.
		File apk = new File(ImageUtils.getAvailableCacheDir(app), "temp.apk");
		// The service is built with the started intent and given a start command, flags 0 and
		// start id 1.
		Robolectric.buildIntentService(UpgradeService.class, start).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Tests.waitFor("the outcome", () -> {
			// The outcome shows in notification id 0; the wait ends only on the failure text.
			Notification n = shadowOf(nm).getNotification(0);
			return n != null && "下载失败,请重试。".equals(shadowOf(n).getContentText().toString());
		});
		// the file came down whole and was refused: it is gone
		assertFalse(apk.exists());
	}

	@Test
	public void noNewerVersionSaysSo() throws Exception {
		// The seed is the server store's live object, so changing it changes what the server
		// answers.
		JSONObject version = ((JSONObject) stubField("seed")).getJSONObject("version");
		String offered = version.getString("ver");
		// A version equal to the installed one, shown as 1.0 on the about screen, is no update.
		version.put("ver", "1.0");
		try {
			SettingActivity setting = settings("Lee");
			setting.findViewById(R.id.refresh_version).performClick();
			Tests.waitFor("the answer", () -> ShadowDialog.getLatestDialog() != null);
			AlertDialog answer = (AlertDialog) ShadowDialog.getLatestDialog();
			assertFalse(answer instanceof UpgradeDialog);
			// The plain dialog carries the app's update_message text.
			assertEquals(setting.getString(R.string.update_message), shadowOf(answer).getMessage().toString());
		} finally {
			// Restored in finally because the seed outlives this test and the update test expects
			// version 1.1.
			version.put("ver", offered);
		}
	}

	// ---- clear the cache ----

	@Test
	public void clearingTheCacheDeletesTheAppsFolder() throws Exception {
		SettingActivity setting = settings("Max");
		// A file placed in the same folder the clear action empties.
		File cached = new File(ImageUtils.getAvailableCacheDir(app), "cached.jpg");
		writeJpeg(cached, 10, 10);
		setting.findViewById(R.id.clear_cache).performClick();
		Dialog loading = ShadowDialog.getLatestDialog();
		// The loading dialog appears at once, before the clearing ends.
		assertEquals("正在清除...", ((TextView) loading.findViewById(R.id.id_tv_loadingmsg)).getText().toString());
		Tests.waitFor("the cleared cache", () -> setting.getString(R.string.clear_cache_success).equals(latestToast()));
		assertFalse(cached.exists());
		// The loading dialog is dismissed by the time the success toast shows.
		assertFalse(loading.isShowing());
	}

	// ---- the sync-on-wifi and save-to-phone switches ----

	@Test
	public void switchesAreStoredAndShownAgain() {
		SettingActivity setting = settings("Ned");
		CommonPreferenceDAO prefs = new CommonPreferenceDAO(setting);
		SlideSwitch wifi = (SlideSwitch) setting.findViewById(R.id.wifi_sync_photo);
		SlideSwitch save = (SlideSwitch) setting.findViewById(R.id.save_to_mobilephoto);
		// On is drawn in the app's main green, off in this light grey.
		int on = setting.getResources().getColor(R.color.main_green);
		int off = 0xFFDCDCDC;
		// Both switches start on for a new user.
		assertColour(on, draw(wifi));
		assertColour(on, draw(save));

		wifi.performClick();
		save.performClick();
		// The new state is only read after the slide animations have run.
		frames(wifi, save);
		assertFalse(prefs.isWifiSync());
		assertFalse(prefs.isLocalSave());
		assertColour(off, draw(wifi));

		// Opening the settings again reads the stored switches, so both draw off.
		SettingActivity again = Tests.module(Tests.main(1));
		assertColour(off, draw(again.findViewById(R.id.wifi_sync_photo)));
		assertColour(off, draw(again.findViewById(R.id.save_to_mobilephoto)));
	}
}
