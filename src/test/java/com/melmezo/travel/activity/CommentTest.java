/*
 * Robolectric tests of the comment and like screens for a record and for a travel, run against the
 * stub backend. setUp starts the stub and makes the device look like a phone with storage and
 * microphone access. It also has an owner register and post a travel with one text record. Helpers
 * cache that travel locally and open CommentActivity or TravelCommentActivity with the extras the
 * app uses. Tests act through clicks and touch events, wait on the main looper for background
 * results, and check the screen, the adapter and the backend through TravelService. Some tests
 * pause and stop the comment screen before building ReplyActivity from the started intent, so its
 * restart reloads the list.
 */
package com.melmezo.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melmezo.travel.R;
import com.melmezo.travel.Tests;
import com.melmezo.travel.common.ApiConstant;
import com.melmezo.travel.common.adapter.CommentAdapter;
import com.melmezo.travel.common.adapter.ZansUserGridAdapter;
import com.melmezo.travel.common.voice.VoiceRecorder;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.RecordDAO;
import com.melmezo.travel.service.dao.TravelDAO;
import com.melmezo.travel.service.entity.CommentEntity;
import com.melmezo.travel.service.entity.LoginEntity;
import com.melmezo.travel.service.entity.RecordEntity;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.views.EmotionView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Likes and comments on records and travels; writing a comment or reply with text, emoticons or a
 * voice note; acting on a comment; recording and playing voice.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {

	/**
	 * Written as the recorded file, then compared byte for byte with what the backend serves back.
	 */
	private static final byte[] VOICE = "voice note bytes".getBytes();

	/**
	 * Talks to the stub directly, both to set up data and to check what reached the backend, apart
	 * from the screens.
	 */
	private final TravelService service = new TravelService();

	/** Bob, who owns the travel and its text record. */
	private LoginEntity owner;
	/**
	 * Both ids are set fresh by setUp for each test.
	 */
	private String travelId;
	private String recordId;

	@Before
	public void setUp() {
		Tests.server();
		// a phone: storage mounted, the user grants microphone and storage, the player knows the files
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Every media source reports a 2000 ms duration, so list playback ends within the 3 s the
		// voice test idles.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));

		owner = Tests.register("Bob");
		// The nanoTime suffix gives each test's travel a distinct title.
		travelId = service.invokeAddTravel(owner.getSessionId(), "游记" + System.nanoTime(), "Robolectric;Android15", "2");
		RecordEntity record = new RecordEntity();
		record.setTravelId(travelId);
		record.setUserId(owner.getUser().getId());
		record.setType("text");
		record.setTime(String.valueOf(System.currentTimeMillis() / 1000));
		record.setDay("1");
		record.setInfo("西湖边走了一圈");
		recordId = service.invokeAddRecord(owner.getSessionId(), record).getId();
	}

	/** The travel and its records in the local database, as the travel's detail screen leaves them. */
	private void cacheTravel() {
		// Both screen helpers call this before building the activity, so the local copies exist
		// when the screen starts.
		new TravelDAO(RuntimeEnvironment.getApplication()).insert(service.invokeTravel(travelId));
		new RecordDAO(RuntimeEnvironment.getApplication()).insert(service.invokeRecords("", travelId, "1"));
	}

	/** The record's comment screen as the travel's record list opens it. */
	private ActivityController<CommentActivity> recordComments() {
		cacheTravel();
		// recordId alone selects the record's screen, while travelComments passes travelId and an
		// optional commentId.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("recordId", recordId);
		return Robolectric.buildActivity(CommentActivity.class, intent).setup();
	}

	/** The travel's comment screen as the travel's detail screen opens it. */
	private ActivityController<TravelCommentActivity> travelComments(String commentId) {
		cacheTravel();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TravelCommentActivity.class)
				.putExtra("travelId", travelId).putExtra("commentId", commentId);
		return Robolectric.buildActivity(TravelCommentActivity.class, intent).setup();
	}

	private static CommentAdapter comments(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.commentListView);
		// The list has header or footer views, so ListView wraps the adapter, and the test unwraps
		// it to reach the CommentAdapter.
		return (CommentAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The list row showing the adapter's position, once laid out. */
	private static View row(Activity screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.commentListView);
		// Adapter positions shift by the header count to get list positions, then by the first
		// visible position to get a child index. With one header and the list at its top, adapter
		// position 0 is child 1.
		int index = position + list.getHeaderViewsCount();
		// Idles up to 50 steps of 20 ms while the row is not yet a child or a layout is pending.
		// If it never appears, getChildAt returns null.
		for (int i = 0; i < 50 && (list.getChildCount() <= index - list.getFirstVisiblePosition() || list.isLayoutRequested()); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		return list.getChildAt(index - list.getFirstVisiblePosition());
	}

	private static Button button(Dialog dialog, String text) {
		// Returns null when no button has the text, so a missing button shows up as a
		// NullPointerException at the click.
		LinearLayout buttons = (LinearLayout) dialog.findViewById(R.id.multi_btns);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			Button b = (Button) buttons.getChildAt(i);
			if (b.getText().toString().equals(text)) {
				return b;
			}
		}
		return null;
	}

	private static List<String> buttonTexts(Dialog dialog) {
		LinearLayout buttons = (LinearLayout) dialog.findViewById(R.id.multi_btns);
		// Keeps the buttons' on-screen order, so tests compare exact lists.
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < buttons.getChildCount(); i++) {
			texts.add(((Button) buttons.getChildAt(i)).getText().toString());
		}
		return texts;
	}

	/** Submits on the reply screen and waits until it has posted and closed. */
	private static void submit(ReplyActivity reply) {
		reply.findViewById(R.id.submitImageViewButton).performClick();
		// After isFinishing, one more idle runs whatever was posted as the screen closed, before
		// the test looks at the comment screen.
		Tests.waitFor("the comment posted", reply::isFinishing);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void recordLikeTogglesTheLikerGridWhichOpensTheLikersHome() {
		// Tests.login stores the session in UserDAO, so the screen acts as this user.
		LoginEntity ann = Tests.login("Ann");
		CommentActivity screen = recordComments().get();
		GridView grid = (GridView) screen.findViewById(R.id.zanUserGridView);
		ZansUserGridAdapter likers = (ZansUserGridAdapter) grid.getAdapter();
		assertEquals("西湖边走了一圈", ((TextView) screen.findViewById(R.id.commentTextView)).getText().toString());

		screen.findViewById(R.id.zanBottomLinear).performClick();
		// The like goes out in the background, so the wait polls the grid adapter's count.
		Tests.waitFor("the like", () -> likers.getCount() == 1);
		assertEquals(ann.getUser().getId(), likers.getDataSource().get(0).getId());
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(1, service.invokeZans("", travelId, recordId).size());
		// The local record copy is updated too, not only the backend.
		assertEquals(1, new RecordDAO(screen).getOne(null, "id = ?", new String[] { recordId }).getZaned());

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent home = shadowOf(screen).getNextStartedActivity();
		assertEquals(UserHomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(ann.getUser().getId(), home.getStringExtra("userId"));

		// A second tap on the same control takes the like back.
		screen.findViewById(R.id.zanBottomLinear).performClick();
		Tests.waitFor("the like taken back", () -> likers.getCount() == 0);
		// The grid hides once no likers remain.
		assertEquals(View.GONE, grid.getVisibility());
		assertTrue(service.invokeZans("", travelId, recordId).isEmpty());
	}

	@Test
	public void recordCommentsListThreadedAndCommentingOrSharingNeedsLogin() {
		LoginEntity carl = Tests.register("Carl");
		CommentEntity first = service.invokeComment(carl.getSessionId(), travelId, recordId, "第一条", "", "", "");
		service.invokeComment(owner.getSessionId(), travelId, recordId, "第二条", "", "", "");
		// A reply carries the parent comment's id and its author's user id.
		service.invokeComment(owner.getSessionId(), travelId, recordId, "回第一条", first.getId(), carl.getUser().getId(), "");
		CommentActivity screen = recordComments().get();
		CommentAdapter adapter = comments(screen);
		// Waits for the count and for the list to become visible, since both must hold before rows
		// are checked.
		Tests.waitFor("the comments", () -> adapter.getCount() == 3 && screen.findViewById(R.id.commentListView).getVisibility() == View.VISIBLE);
		// newest thread first, each reply under its comment
		assertEquals("第二条", adapter.getDataSource().get(0).getContent());
		assertEquals("第一条", adapter.getDataSource().get(1).getContent());
		assertEquals("回第一条", adapter.getDataSource().get(2).getContent());
		assertEquals("Carl", adapter.getDataSource().get(2).getHfUserName());

		// a guest is asked to log in and nothing opens
		screen.findViewById(R.id.commentEditText).performClick();
		// The guest's tap raised this dialog, and dismissing it leaves the user a guest.
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("登录后才能使用这个功能，现在登录吗？", shadowOf(login).getMessage().toString());
		login.dismiss();
		screen.findViewById(R.id.shareLinear).performClick();
		screen.findViewById(R.id.zanBottomLinear).performClick();
		// The guest's share and like taps open neither an activity nor a popup.
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

		// Logging in after the screen is built takes effect on the next tap, as the following
		// asserts show.
		Tests.login("Ann");
		screen.findViewById(R.id.commentEditText).performClick();
		Intent reply = shadowOf(screen).getNextStartedActivity();
		assertEquals(ReplyActivity.class.getName(), reply.getComponent().getClassName());
		assertEquals(recordId, reply.getStringExtra("recordId"));
		screen.findViewById(R.id.shareLinear).performClick();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void travelWithoutCommentsOpensTheReplyScreenAtOnceAndItsLikeReachesTheOwner() {
		LoginEntity ann = Tests.login("Ann");
		TravelCommentActivity screen = travelComments(null).get();
		// The reply screen opens on its own once the background load finds no comments, hence a
		// wait rather than a direct check.
		Tests.waitFor("the reply screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent reply = shadowOf(screen).getNextStartedActivity();
		assertEquals(ReplyActivity.class.getName(), reply.getComponent().getClassName());
		assertEquals(travelId, reply.getStringExtra("travelId"));
		// A travel comment carries no recordId.
		assertNull(reply.getStringExtra("recordId"));

		GridView grid = (GridView) screen.findViewById(R.id.zanUserGridView);
		ZansUserGridAdapter likers = (ZansUserGridAdapter) grid.getAdapter();
		screen.findViewById(R.id.zanBottomLinear).performClick();
		Tests.waitFor("the like", () -> likers.getCount() == 1);
		assertEquals(ann.getUser().getId(), likers.getDataSource().get(0).getId());
		assertEquals("1", ((TextView) screen.findViewById(R.id.zanCountTextView)).getText().toString());
		assertEquals(1, service.invokeZans("", travelId, "").size());
		// The owner's notifications, fetched with the owner's session, lead with the travel like.
		assertEquals("zanTravel", service.invokeNotify(owner.getSessionId(), 10, 1).get(0).getAction());
	}

	@Test
	public void travelCommentsScrollToTheCommentANotificationNames() {
		Tests.login("Ann");
		LoginEntity carl = Tests.register("Carl");
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < 12; i++) {
			ids.add(service.invokeComment(carl.getSessionId(), travelId, "", "评论" + i, "", "", "").getId());
		}
		// Opens at the oldest comment's id, as a notification would name it.
		TravelCommentActivity screen = travelComments(ids.get(0)).get();
		CommentAdapter adapter = comments(screen);
		Tests.waitFor("the comments", () -> adapter.getCount() == 12);
		// Newest first, so the named comment sits at adapter position 11, which is list position
		// 12 after the header.
		assertEquals("评论11", adapter.getDataSource().get(0).getContent());
		ListView list = (ListView) screen.findViewById(R.id.commentListView);
		// Idles up to 100 steps of 50 ms for the screen's scroll to bring list position 12 into
		// view.
		for (int i = 0; i < 100 && list.getLastVisiblePosition() < 12; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertEquals(12, list.getLastVisiblePosition());
		// With comments present, no reply screen is opened.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void textCommentWithAnEmoticonShowsAtTheTopOfTheRecordsComments() {
		Tests.login("Ann");
		service.invokeComment(owner.getSessionId(), travelId, recordId, "早先的", "", "", "");
		ActivityController<CommentActivity> controller = recordComments();
		CommentActivity screen = controller.get();
		CommentAdapter adapter = comments(screen);
		Tests.waitFor("the comments", () -> adapter.getCount() == 1);

		screen.findViewById(R.id.commentEditText).performClick();
		// Pause and stop stand in for the reply screen covering this one, and restart().resume()
		// later triggers the reload.
		controller.pause().stop();
		ReplyActivity reply = Tests.next(screen);
		EditText content = (EditText) reply.findViewById(R.id.contentEditText);
		content.setText("真美");
		// The caret sits after the two characters, so the emoticon code is appended at the end.
		content.setSelection(2);
		EmotionView board = (EmotionView) reply.findViewById(R.id.emotion_view);
		reply.findViewById(R.id.faceIconButton).performClick();
		assertEquals(View.VISIBLE, board.getVisibility());
		// Item 2 yields the code checked below, and picking it hides the board.
		board.performItemClick(null, 2, 2);
		assertEquals(View.GONE, board.getVisibility());
		assertEquals("真美[e03]", content.getText().toString());
		submit(reply);
		assertEquals("评论成功!", ShadowToast.getTextOfLatestToast());

		controller.restart().resume();
		assertEquals(2, adapter.getCount());
		// The new comment, being newest, is at adapter position 0.
		CommentEntity mine = adapter.getDataSource().get(0);
		assertEquals("真美[e03]", mine.getContent());
		assertEquals("Ann", mine.getUserName());
		// row waits for layout, and the emoticon code in the text is drawn as exactly one
		// ImageSpan.
		TextView shown = (TextView) row(screen, 0).findViewById(R.id.commentListItemTextView);
		ImageSpan[] faces = ((Spanned) shown.getText()).getSpans(0, shown.length(), ImageSpan.class);
		assertEquals(1, faces.length);
		assertEquals("2", ((TextView) screen.findViewById(R.id.commentCountTextView)).getText().toString());
		CommentEntity stored = service.invokeComments(travelId, recordId).get(0);
		assertEquals(mine.getId(), stored.getId());
		assertEquals(travelId, stored.getTravelId());
		// A top-level comment on a record notifies its owner with replyRecord, while a reply to a
		// comment gives huifuRecord.
		assertEquals("replyRecord", service.invokeNotify(owner.getSessionId(), 10, 1).get(0).getAction());
	}

	@Test
	public void anEmptyCommentIsNotSent() {
		Tests.login("Ann");
		CommentActivity screen = recordComments().get();
		screen.findViewById(R.id.commentEditText).performClick();
		ReplyActivity reply = Tests.next(screen);
		// Nothing typed, so the screen only shows a toast, stays open, and sends nothing.
		reply.findViewById(R.id.submitImageViewButton).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("不能发送空内容哦:)", ShadowToast.getTextOfLatestToast());
		assertFalse(reply.isFinishing());
		assertTrue(service.invokeComments(travelId, recordId).isEmpty());
	}

	@Test
	public void voiceCommentIsRecordedUploadedAndPlaysBackInTheList() throws Exception {
		Tests.login("Ann");
		ActivityController<CommentActivity> controller = recordComments();
		CommentActivity screen = controller.get();
		screen.findViewById(R.id.commentEditText).performClick();
		controller.pause().stop();
		ReplyActivity reply = Tests.next(screen);

		reply.findViewById(R.id.voiceButton).performClick();
		Dialog voiceDialog = ShadowDialog.getLatestDialog();
		assertTrue(voiceDialog.isShowing());
		// Holds the button 2 s, then writes VOICE to the recorder's output path before the
		// dialog's OK uploads it.
		Tests.holdToRecord(voiceDialog, VOICE);
		voiceDialog.findViewById(R.id.voice_ok).performClick();
		Tests.waitFor("the voice comment posted", reply::isFinishing);
		assertFalse(voiceDialog.isShowing());

		controller.restart().resume();
		CommentEntity mine = comments(screen).getDataSource().get(0);
		// m:ss of the hold, measured on the wall clock
		assertTrue(mine.getContent(), mine.getContent().matches("0:\\d\\d"));
		assertTrue(mine.getVoice().startsWith("/Public/"));
		// The stored path is served from the stub's domain with exactly the recorded bytes.
		assertTrue(Arrays.equals(VOICE, download(mine.getVoice())));

		// the list shows a voice bar with the duration; a tap downloads and plays it
		View item = row(screen, 0);
		// A voice comment hides the text view and shows its duration text in the voice bar.
		assertEquals(View.GONE, item.findViewById(R.id.commentListItemTextView).getVisibility());
		assertEquals(mine.getContent(), ((TextView) item.findViewById(R.id.commentListItemVoiceTextView)).getText().toString());
		item.findViewById(R.id.commentListItemVoiceView).performClick();
		ImageView icon = (ImageView) item.findViewById(R.id.commentListItemVoiceImageView);
		// The pause icon appears while playing, and after 3 s, longer than the 2 s duration, the
		// play icon returns.
		Tests.waitFor("the playback", () -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.talk_voicepause);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(R.drawable.talk_voiceplay, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	private static byte[] download(String publicPath) throws IOException {
		// The public path is appended to the backend domain constant.
		URL url = new URL(ApiConstant.TRAVEL517_DOMAIN + publicPath);
		try (InputStream in = url.openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void othersCommentIsRepliedToOrItsAuthorViewedButNotDeleted() {
		LoginEntity ann = Tests.login("Ann");
		CommentEntity bobs = service.invokeComment(owner.getSessionId(), travelId, recordId, "Bob说", "", "", "");
		ActivityController<CommentActivity> controller = recordComments();
		CommentActivity screen = controller.get();
		CommentAdapter adapter = comments(screen);
		Tests.waitFor("the comments", () -> adapter.getCount() == 1);

		row(screen, 0).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// On another user's comment only reply and view-profile are offered, with no delete.
		assertEquals(List.of("回复", "查看TA"), buttonTexts(dialog));
		button(dialog, "查看TA").performClick();
		Intent home = shadowOf(screen).getNextStartedActivity();
		assertEquals(UserHomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(owner.getUser().getId(), home.getStringExtra("userId"));
		// The author's icon in the row opens the same home screen.
		row(screen, 0).findViewById(R.id.commentListItemUserIcon).performClick();
		assertEquals(owner.getUser().getId(), shadowOf(screen).getNextStartedActivity().getStringExtra("userId"));
		try {
			// The backend itself refuses the deletion, which the message check confirms.
			service.invokeDelComment(ann.getSessionId(), bobs.getId());
			fail("someone else's comment was deleted");
		} catch (ServiceException e) {
			assertEquals("只能删除自己的评论", e.getMessage());
		}

		row(screen, 0).performClick();
		button(ShadowDialog.getLatestDialog(), "回复").performClick();
		controller.pause().stop();
		ReplyActivity reply = Tests.next(screen);
		((EditText) reply.findViewById(R.id.contentEditText)).setText("回Bob");
		submit(reply);
		controller.restart().resume();
		// the reply sits under Bob's comment, and Bob hears of it
		assertEquals("回Bob", adapter.getDataSource().get(1).getContent());
		// The reply comes right after the comment it answers and points at it through replyId.
		assertEquals(bobs.getId(), adapter.getDataSource().get(1).getReplyId());
		// The backend's first comment for the record names the owner as the replied-to user.
		assertEquals(owner.getUser().getId(), service.invokeComments(travelId, recordId).get(0).getHfUserId());
		assertEquals("huifuRecord", service.invokeNotify(owner.getSessionId(), 10, 1).get(0).getAction());
	}

	@Test
	public void myOwnCommentIsDeleted() {
		LoginEntity ann = Tests.login("Ann");
		service.invokeComment(owner.getSessionId(), travelId, recordId, "Bob说", "", "", "");
		service.invokeComment(ann.getSessionId(), travelId, recordId, "Ann说", "", "", "");
		CommentActivity screen = recordComments().get();
		CommentAdapter adapter = comments(screen);
		Tests.waitFor("the comments", () -> adapter.getCount() == 2);

		row(screen, 0).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The user's own comment offers delete in place of view-profile.
		assertEquals(List.of("回复", "删除"), buttonTexts(dialog));
		button(dialog, "删除").performClick();
		// The adapter drops the row once the background deletion returns.
		Tests.waitFor("the deletion", () -> adapter.getCount() == 1);
		assertEquals("Bob说", adapter.getDataSource().get(0).getContent());
		assertEquals(1, service.invokeComments(travelId, recordId).size());
	}

	@Test
	public void voiceDialogRecordsFromTheMicrophoneReRecordsAndPreviews() {
		Tests.login("Ann");
		CommentActivity screen = recordComments().get();
		screen.findViewById(R.id.commentEditText).performClick();
		ReplyActivity reply = Tests.next(screen);
		reply.findViewById(R.id.voiceButton).performClick();
		Dialog voiceDialog = ShadowDialog.getLatestDialog();

		// OK before any recording only shows a toast and keeps the dialog open.
		voiceDialog.findViewById(R.id.voice_ok).performClick();
		assertEquals("还没有录音", ShadowToast.getTextOfLatestToast());
		assertTrue(voiceDialog.isShowing());

		View take = voiceDialog.findViewById(R.id.record_take);
		long t = SystemClock.uptimeMillis();
		take.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Reads the recorder through reflection on the VoiceRecorder singleton, so its shadow
		// reveals the source, format, encoder and path.
		Object recorder = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(VoiceRecorder.class, "uniqueInstance"), "mRecorder");
		ShadowMediaRecorder mic = shadowOf((MediaRecorder) recorder);
		assertEquals(MediaRecorder.AudioSource.MIC, mic.getAudioSource());
		assertEquals(MediaRecorder.OutputFormat.MPEG_4, mic.getOutputFormat());
		assertEquals(MediaRecorder.AudioEncoder.AAC, mic.getAudioEncoder());
		String path = mic.getOutputPath();
		assertTrue(path, path.endsWith(".mp4") && path.contains("/travel517/"));
		// Releasing after 1.5 s ends the recording and reveals the retry button.
		take.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals(View.VISIBLE, voiceDialog.findViewById(R.id.record_retry).getVisibility());

		// a tap now plays the note back
		try (FileOutputStream out = new FileOutputStream(path)) {
			// The shadow recorder writes no file, so the test supplies one for playback to open.
			out.write(VOICE);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		// A tap on the same button now plays instead of recording, and a second tap stops it.
		take.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.voice_pause, shadowOf(((ImageView) take).getDrawable()).getCreatedFromResId());
		take.performClick();
		assertEquals(R.drawable.voice_play, shadowOf(((ImageView) take).getDrawable()).getCreatedFromResId());

		// re-record throws the note away
		voiceDialog.findViewById(R.id.record_retry).performClick();
		// Retry deletes the file at the recorder's path, hides itself and restores the tip text.
		assertFalse(new File(path).exists());
		assertEquals(View.GONE, voiceDialog.findViewById(R.id.record_retry).getVisibility());
		assertEquals(reply.getString(R.string.record_voicetip),
				((TextView) voiceDialog.findViewById(R.id.voiceDurationTextView)).getText().toString());
		// Cancel closes only the dialog, and the reply screen stays open.
		voiceDialog.findViewById(R.id.voice_cancel).performClick();
		assertFalse(voiceDialog.isShowing());
		assertFalse(reply.isFinishing());
	}
}
