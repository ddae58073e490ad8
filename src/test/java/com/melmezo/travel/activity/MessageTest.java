/*
 * Robolectric tests cover the notification list, the private-message inbox, chat, the
 * `NoticeService` check after login and push broadcasts. Each test calls `Tests.server()` and sets
 * up a phone: mounted storage, microphone and storage permissions, and a media player that reports
 * a two-second duration for any source. Tests act as a second user through `TravelService` to
 * create likes, comments, follows and messages on the server. They then open a screen, wait for
 * its adapter and tap rows. Finally they check started intents, the local `NotifyDAO` and `MsgDAO`
 * tables and the notice count in `CommonPreferenceDAO`. `row` and `tap` take adapter positions and
 * add the list's header count themselves.
 */
package com.melmezo.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melmezo.travel.R;
import com.melmezo.travel.Tests;
import com.melmezo.travel.common.adapter.MsgDetailAdapter;
import com.melmezo.travel.common.adapter.MsgListAdapter;
import com.melmezo.travel.common.adapter.NotifyListAdapter;
import com.melmezo.travel.common.notice.NoticeService;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.service.dao.MsgDAO;
import com.melmezo.travel.service.dao.NotifyDAO;
import com.melmezo.travel.service.entity.LoginEntity;
import com.melmezo.travel.service.entity.MsgEntity;
import com.melmezo.travel.service.entity.NotifyEntity;
import com.melmezo.travel.service.entity.RecordEntity;
import com.melmezo.travel.views.EmotionView;
import com.melmezo.travel.views.xlistview.XListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * Notifications, the private-message inbox, chat, the notice check after login and push.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

	/**
	 * Used to create server-side activity as other users and to read what reached them.
	 */
	private final TravelService service = new TravelService();
	/**
	 * The application context backs the DAOs, the permission grants and the broadcasts.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Tests.server();
		// a phone: storage mounted, the user grants microphone and storage, the player knows the files
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// `MediaInfo(2000, 0)` gives every source a 2000 ms duration with no preparation delay, so
		// a voice bubble finishes within the 3 s the voice test idles.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
	}

	/** A public travel of the user with one text record; returns {travelId, recordId}. */
	private String[] publish(LoginEntity user) {
		// The nanoTime suffix keeps titles from separate calls apart.
		String travelId = service.invokeAddTravel(user.getSessionId(), "游记" + System.nanoTime(), "Robolectric;Android15", "2");
		RecordEntity record = new RecordEntity();
		record.setTravelId(travelId);
		record.setUserId(user.getUser().getId());
		record.setType("text");
		record.setTime(String.valueOf(System.currentTimeMillis() / 1000));
		record.setDay("1");
		record.setInfo("湖边");
		// The record id lets a like target this record and not just the travel.
		return new String[] { travelId, service.invokeAddRecord(user.getSessionId(), record).getId() };
	}

	/** The notify module as the side menu opens it. */
	private static NotifyActivity notifyModule() {
		// `Tests.main(0)` with `Tests.module` yields the notify module; the push test also reaches
		// it with `pos` 0.
		return Tests.module(Tests.main(0));
	}

	@SuppressWarnings("unchecked")
	private static <T> T adapter(ListView list) {
		return (T) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The row of the list showing the adapter's position, once laid out. */
	private static View row(ListView list, int position) {
		// Adapter position plus header count gives the list position; with one header, adapter
		// position 0 is list position 1.
		int index = position + list.getHeaderViewsCount();
		// Up to 50 idle steps of 20 ms while the row's child is missing or layout is pending.
		for (int i = 0; i < 50 && (list.getChildCount() <= index - list.getFirstVisiblePosition() || list.isLayoutRequested()); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		return list.getChildAt(index - list.getFirstVisiblePosition());
	}

	/** A tap on the list row at the adapter's position. */
	private static void tap(ListView list, int position) {
		int index = position + list.getHeaderViewsCount();
		// The list position serves as both position and id, as a real tap would report.
		list.performItemClick(row(list, position), index, index);
	}

	/**
	 * Returns the first notification with the action, or -1 when none matches.
	 */
	private static int indexOf(List<NotifyEntity> list, String action) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getAction().equals(action)) {
				return i;
			}
		}
		return -1;
	}

	private static void pressEnter(EditText edit) {
		// Both the down and the up event are sent, as a real key press sends them.
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void notificationsOpenWhatTheirActionNamesAndMarkThemselvesRead() {
		LoginEntity ann = Tests.login("Ann");
		String[] mine = publish(ann);
		LoginEntity bob = Tests.register("Bob");
		// A like on the record, a comment on the travel and a follow give three notifications,
		// with actions zanRecord, replyTravel and addFriend.
		service.invokeZan(bob.getSessionId(), mine[0], mine[1]);
		String commentId = service.invokeComment(bob.getSessionId(), mine[0], "", "好游记", "", "", "").getId();
		service.invokeFollow(bob.getSessionId(), ann.getUser().getId());

		NotifyActivity screen = notifyModule();
		XListView list = (XListView) screen.findViewById(R.id.notifyListview);
		NotifyListAdapter adapter = adapter(list);
		// Exactly three means all three server notifications arrived, with no duplicates.
		Tests.waitFor("the notifications", () -> adapter.getCount() == 3);
		List<NotifyEntity> shown = adapter.getDataSource();
		View badge = screen.findViewById(R.id.bottomNotice);

		int zan = indexOf(shown, "zanRecord");
		// The dot shows the notification as unread before the tap.
		assertEquals(View.VISIBLE, row(list, zan).findViewById(R.id.msgPointImageView).getVisibility());
		assertEquals(screen.getString(R.string.notify_action_zanRecord),
				((TextView) row(list, zan).findViewById(R.id.alertTextView)).getText().toString());
		tap(list, zan);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(TravelDetailSimpleActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(mine[0], detail.getStringExtra("travelId"));
		assertEquals(mine[1], detail.getStringExtra("recordId"));
		NotifyDAO dao = new NotifyDAO(app);
		// The tap stores the notification as status "1" in the local table.
		assertEquals("1", dao.query(null, "id = ?", new String[] { shown.get(zan).getId() }, null).get(0).getStatus());
		shadowOf(Looper.getMainLooper()).idle();
		// One of three is read, so the count drops to 2 and the badge stays visible while the
		// count is above zero.
		assertEquals(2, new CommonPreferenceDAO(app).getNoticeNum());
		assertEquals(View.VISIBLE, badge.getVisibility());

		// This read takes the count to 1.
		tap(list, indexOf(shown, "replyTravel"));
		detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(TravelDetailSimpleActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(mine[0], detail.getStringExtra("travelId"));
		assertEquals(commentId, detail.getStringExtra("commentId"));

		tap(list, indexOf(shown, "addFriend"));
		Intent home = shadowOf(screen).getNextStartedActivity();
		assertEquals(UserHomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(bob.getUser().getId(), home.getStringExtra("userId"));
		shadowOf(Looper.getMainLooper()).idle();
		// With all three read, the count reaches 0 and the badge hides.
		assertEquals(0, new CommonPreferenceDAO(app).getNoticeNum());
		assertEquals(View.INVISIBLE, badge.getVisibility());
	}

	@Test
	public void notificationsLoadMoreAndIgnoreMarksThemAllRead() {
		LoginEntity ann = Tests.login("Ann");
		String travelId = publish(ann)[0];
		LoginEntity bob = Tests.register("Bob");
		// Twelve comments give twelve notifications, loaded as a page of 10 and then a page of 2.
		for (int i = 0; i < 12; i++) {
			service.invokeComment(bob.getSessionId(), travelId, "", "评论" + i, "", "", "");
		}
		NotifyActivity screen = notifyModule();
		XListView list = (XListView) screen.findViewById(R.id.notifyListview);
		NotifyListAdapter adapter = adapter(list);
		Tests.waitFor("the first page", () -> adapter.getCount() == 10);

		list.findViewById(R.id.xlistview_footer_content).performClick();
		Tests.waitFor("the next page", () -> adapter.getCount() == 12);

		// one read, then the rest ignored at once
		tap(list, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// One tap leaves 11 of the 12 unread.
		assertEquals(11, new CommonPreferenceDAO(app).getNoticeNum());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.bottomNotice).getVisibility());
		// Row 1 is still unread before ignore.
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.msgPointImageView).getVisibility());
		// Ignore marks every stored notification read, including rows from the second page.
		screen.findViewById(R.id.ignoreBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(new NotifyDAO(app).query(null, "status = '0'", null, null).isEmpty());
		assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.msgPointImageView).getVisibility());
		assertEquals(0, new CommonPreferenceDAO(app).getNoticeNum());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.bottomNotice).getVisibility());
	}

	@Test
	public void inboxShowsOneRowPerSenderAndATapOpensTheChat() {
		LoginEntity ann = Tests.login("Ann");
		LoginEntity bob = Tests.register("Bob");
		LoginEntity carl = Tests.register("Carl");
		String annId = ann.getUser().getId();
		service.invokeAddMsg(bob.getSessionId(), annId, "你好", "");
		service.invokeAddMsg(bob.getSessionId(), annId, "在吗", "");
		// The "[e02]" code is drawn as one `ImageSpan` in the row below.
		service.invokeAddMsg(carl.getSessionId(), annId, "[e02]", "");

		NotifyActivity screen = notifyModule();
		screen.findViewById(R.id.msgTextView).performClick();
		XListView list = (XListView) screen.findViewById(R.id.msgListview);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.notifyListview).getVisibility());
		MsgListAdapter adapter = adapter(list);
		// Three messages from two senders make two rows, while the local table keeps all three
		// messages.
		Tests.waitFor("the inbox", () -> adapter.getCount() == 2 && new MsgDAO(app).query(null, null, null, null).size() == 3);

		// The test doesn't fix the row order, so it finds which row is Carl's.
		int fromCarl = adapter.getDataSource().get(0).getFromUserId().equals(carl.getUser().getId()) ? 0 : 1;
		TextView text = (TextView) row(list, fromCarl).findViewById(R.id.contentTextView);
		assertEquals(1, ((Spanned) text.getText()).getSpans(0, text.length(), ImageSpan.class).length);
		assertEquals("Carl", ((TextView) row(list, fromCarl).findViewById(R.id.userNameTextView)).getText().toString());

		MsgEntity bobs = adapter.getDataSource().get(1 - fromCarl);
		tap(list, 1 - fromCarl);
		// Tapping Bob's row marks both of his messages read locally, leaving only Carl's unread.
		assertTrue(new MsgDAO(app).query(null, "fromUserId = ? and status = '0'", new String[] { bob.getUser().getId() }, null).isEmpty());
		assertEquals(1, new MsgDAO(app).query(null, "status = '0'", null, null).size());
		Intent chat = shadowOf(screen).getNextStartedActivity();
		assertEquals(MsgDetailActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(annId, chat.getStringExtra("userId"));
		assertEquals(bob.getUser().getId(), chat.getStringExtra("anOtherUid"));
		// The conversation id passed to the chat is the id of the message shown in the row.
		assertEquals(bobs.getId(), chat.getStringExtra("conversationId"));
	}

	/** The chat with the one sender in the inbox, as the inbox opens it. */
	private MsgDetailActivity chatWithTheSender() {
		NotifyActivity inbox = notifyModule();
		XListView list = (XListView) inbox.findViewById(R.id.msgListview);
		// This click switches the module to the inbox list.
		inbox.findViewById(R.id.msgTextView).performClick();
		MsgListAdapter adapter = adapter(list);
		Tests.waitFor("the inbox", () -> adapter.getCount() == 1);
		tap(list, 0);
		return Tests.next(inbox);
	}

	@Test
	public void chatSendsTextWithEmoticonsOnEnterButNotAnEmptyLine() {
		LoginEntity ann = Tests.login("Ann");
		LoginEntity bob = Tests.register("Bob");
		service.invokeAddMsg(bob.getSessionId(), ann.getUser().getId(), "明天出发？", "");
		MsgDetailActivity chat = chatWithTheSender();
		ListView list = (ListView) chat.findViewById(R.id.msgContentListView);
		MsgDetailAdapter adapter = adapter(list);
		// The chat opens with Bob's one message already loaded.
		assertEquals(1, adapter.getCount());
		assertEquals("明天出发？", ((TextView) row(list, 0).findViewById(R.id.contentTextView)).getText().toString());

		EditText edit = (EditText) chat.findViewById(R.id.contentEditText);
		// Whitespace-only text is refused with a toast and stays in the field.
		edit.setText("  ");
		pressEnter(edit);
		assertEquals("不能发送空内容哦:)", ShadowToast.getTextOfLatestToast());
		assertEquals("  ", edit.getText().toString());

		edit.setText("好的");
		// The cursor goes after the two characters, so the emoticon code is inserted at the end.
		edit.setSelection(2);
		chat.findViewById(R.id.faceIconButton).performClick();
		EmotionView board = (EmotionView) chat.findViewById(R.id.emotion_view);
		assertEquals(View.VISIBLE, board.getVisibility());
		// The first emotion cell inserts "[e01]" at the cursor.
		board.performItemClick(null, 0, 0);
		assertEquals("好的[e01]", edit.getText().toString());
		pressEnter(edit);
		// The field is cleared once the message is sent.
		assertEquals("", edit.getText().toString());
		Tests.waitFor("the message sent", () -> adapter.getCount() == 2);

		MsgEntity sent = null;
		// Keeps the last message sent by Ann, which is the one just sent.
		for (MsgEntity m : adapter.getDataSource()) {
			sent = m.getFromUserId().equals(ann.getUser().getId()) ? m : sent;
		}
		assertEquals("好的[e01]", sent.getContent());
		assertEquals(bob.getUser().getId(), sent.getToUserId());
		int at = adapter.getDataSource().indexOf(sent);
		TextView own = (TextView) row(list, at).findViewById(R.id.owncontentTextView);
		assertEquals(View.VISIBLE, own.getVisibility());
		// Ann's own bubble draws "[e01]" as one image.
		assertEquals(1, ((Spanned) own.getText()).getSpans(0, own.length(), ImageSpan.class).length);
		// Bob receives only the one real message
		List<MsgEntity> bobs = service.invokeMsg(bob.getSessionId(), 10, 1);
		assertEquals(1, bobs.size());
		assertEquals("好的[e01]", bobs.get(0).getContent());
	}

	@Test
	public void chatSendsAVoiceMessageAndPlaysVoiceBubbles() throws Exception {
		LoginEntity ann = Tests.login("Ann");
		LoginEntity bob = Tests.register("Bob");
		// A temporary file with a few bytes serves as Bob's voice note. The "0:03" text goes out
		// as the message content alongside the file path.
		File bobsNote = File.createTempFile("bob", ".mp4");
		Files.write(bobsNote.toPath(), "bob's voice".getBytes());
		service.invokeAddMsg(bob.getSessionId(), ann.getUser().getId(), "0:03", bobsNote.getPath());
		MsgDetailActivity chat = chatWithTheSender();
		ListView list = (ListView) chat.findViewById(R.id.msgContentListView);
		MsgDetailAdapter adapter = adapter(list);

		// Bob's note comes from the server and plays once downloaded
		ImageView bubble = (ImageView) row(list, 0).findViewById(R.id.voiceIMG);
		assertEquals(View.VISIBLE, bubble.getVisibility());
		bubble.performClick();
		// While the note plays, the bubble shows the pause drawable.
		Tests.waitFor("the playback", () -> shadowOf(bubble.getDrawable()).getCreatedFromResId() == R.drawable.voice_pause);
		// Three seconds outlasts the 2000 ms duration set in `setUp`, so playback ends and the
		// bubble returns to its idle icon.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(R.drawable.yuyin, shadowOf(bubble.getDrawable()).getCreatedFromResId());

		// Ann records an answer
		chat.findViewById(R.id.voiceButton).performClick();
		Dialog voiceDialog = ShadowDialog.getLatestDialog();
		// `Tests.holdToRecord` records in the dialog, with these bytes as the recording.
		Tests.holdToRecord(voiceDialog, "ann's voice".getBytes());
		voiceDialog.findViewById(R.id.voice_ok).performClick();
		Tests.waitFor("the voice message sent", () -> adapter.getCount() == 2);
		List<MsgEntity> toBob = service.invokeMsg(bob.getSessionId(), 10, 1);
		assertEquals(1, toBob.size());
		// The content is a minutes:seconds label such as "0:02", and the server stores the voice
		// under "/Public/".
		assertTrue(toBob.get(0).getContent().matches("\\d+:\\d\\d"));
		assertTrue(toBob.get(0).getVoice().startsWith("/Public/"));
	}

	@Test
	public void passwordLoginFetchesNewNoticesIntoTheListsAndTheBadge() {
		String email = Tests.newEmail();
		// Registered with a known password so the login screen can sign in with it.
		LoginEntity ann = service.invokeRegister(email, "Ann", "secret1");
		String[] mine = publish(ann);
		LoginEntity bob = Tests.register("Bob");
		// A like with an empty record id targets the travel, which gives the zanTravel action
		// checked below.
		service.invokeZan(bob.getSessionId(), mine[0], "");
		service.invokeAddMsg(bob.getSessionId(), ann.getUser().getId(), "你好", "");

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.account_edt_email)).setText(email);
		((EditText) login.findViewById(R.id.account_edt_psw)).setText("secret1");
		login.findViewById(R.id.login_btn).performClick();
		// A successful login finishes the activity after starting `NoticeService`.
		Tests.waitFor("the login", login::isFinishing);
		Intent started = shadowOf(login).getNextStartedService();
		assertEquals(NoticeService.class.getName(), started.getComponent().getClassName());

		// Runs the service's work synchronously on the test thread.
		Robolectric.buildIntentService(NoticeService.class, started).create().handleIntent();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("zanTravel", new NotifyDAO(app).query(null, null, null, null).get(0).getAction());
		assertEquals("你好", new MsgDAO(app).query(null, null, null, null).get(0).getContent());
		// One notification plus one message gives a count of 2.
		assertEquals(2, new CommonPreferenceDAO(app).getNoticeNum());
		// Takes the last "newnotice" broadcast, whose `num` extra carries the count for the badge.
		Intent badge = shadowOf(app).getBroadcastIntents().stream().filter(i -> "newnotice".equals(i.getAction()))
				.reduce((a, b) -> b).get();
		assertEquals(2, badge.getIntExtra("num", 0));
		// After the fetch the server reports nothing new.
		assertEquals(0, service.invokeCheckMsg(ann.getSessionId()));
	}

	@Test
	public void noticeCheckFetchesNothingWhenTheServerHasNothingNew() {
		LoginEntity ann = Tests.login("Ann");
		LoginEntity bob = Tests.register("Bob");
		service.invokeFollow(bob.getSessionId(), ann.getUser().getId());
		// another device already fetched it
		service.invokeNotify(ann.getSessionId(), 10, 1);
		Robolectric.buildIntentService(NoticeService.class, new Intent(app, NoticeService.class)).create().handleIntent();
		assertTrue(new NotifyDAO(app).query(null, null, null, null).isEmpty());
	}

	@Test
	public void pushBindSendsTheTokenWhenLoggedInAndANotificationClickOpensTheNotices() throws Exception {
		LoginEntity ann = Tests.login("Ann");
		// A bind broadcast with error 0 and content bytes holding JSON `response_params`, whose
		// `user_id` is the push id.
		Intent bind = new Intent("com.baidu.android.pushservice.action.RECEIVE").putExtra("method", "method_bind")
				.putExtra("error_msg", 0).putExtra("content", new JSONObject().put("response_params",
						new JSONObject().put("appid", "1").put("channel_id", "2").put("user_id", "push-ann")).toString().getBytes());
		app.sendBroadcast(bind);
		shadowOf(Looper.getMainLooper()).idle();
		// The push id from the bind is stored in the preferences.
		assertEquals("push-ann", new CommonPreferenceDAO(app).getBaiduUserId());
		// The server store's private `users` map is read by reflection, to wait until Ann's record
		// holds the push id as its token.
		Map<String, JSONObject> users = ReflectionHelpers.getField(Tests.server().store, "users");
		Tests.waitFor("the token", () -> "push-ann".equals(users.get(ann.getUser().getId()).optString("token")));

		// A plain push message starts no activity.
		app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE").putExtra("message_string", "hi"));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());

		// A notification click opens `MainActivity` with `pos` 0, which selects the notify module.
		app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.notification.CLICK"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		// Defaulting to 3 makes a missing extra fail the assertion.
		assertEquals(0, open.getIntExtra("pos", 3));
		// Starting an activity from a non-Activity context requires `FLAG_ACTIVITY_NEW_TASK`.
		assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertTrue(Tests.module(Robolectric.buildActivity(MainActivity.class, open).setup().get()) instanceof NotifyActivity);
	}
}
