/*
 * Robolectric tests drive the account flows through the real activities. Each test builds an
 * activity or follows the one just started, types into fields and clicks, then checks toasts, the
 * login state in CommonPreferenceDAO, local TravelDAO rows and what the screens show. Accounts and
 * server travels are seeded directly with TravelService calls, so the UI only handles the step
 * under test. Results that arrive after a server round trip are polled with Tests.waitFor.
 * backgroundIdle reads the HttpTaskManager pool so a test can tell when the travel sync after
 * login has finished.
 */
package com.melmezo.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.melmezo.travel.R;
import com.melmezo.travel.Tests;
import com.melmezo.travel.common.adapter.MineBonceListAdapter;
import com.melmezo.travel.common.notice.NoticeService;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.service.dao.TravelDAO;
import com.melmezo.travel.service.entity.LoginEntity;
import com.melmezo.travel.service.entity.TravelEntity;
import com.melmezo.travel.service.net.HttpTaskManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The account: register, log in with email and password, log out, the Mine screen and the side
 * menu's login gate.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Opened on the application context in setUp; after the UI is driven, tests read the login
	 * flag, logged-in user id and notice count from it.
	 */
	private CommonPreferenceDAO prefs;

	@Before
	public void setUp() {
		// Runs before any activity or TravelService call in each test.
		Tests.server();
		prefs = new CommonPreferenceDAO(RuntimeEnvironment.getApplication());
	}

	/** The activity the given one started last, built as the system would, with its controller. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> ActivityController<T> started(Activity from) {
		// getNextStartedActivity removes the intent it returns, so a second call yields the next
		// started activity or null; each started activity can be followed only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			// The unchecked cast is only as right as the caller's expected T; a mismatch shows up
			// as a ClassCastException where the caller assigns the result.
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup() takes the activity through create, start, resume and visible, using the same
			// intent the app sent, so extras reach it as they would on a device.
			return Robolectric.buildActivity(type, intent).setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Returns null when nothing was started; like started, it consumes the intent it reads.
	 */
	private static String nextStarted(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	private static void tapMenu(MainActivity main, int pos) {
		ListView menu = (ListView) main.findViewById(R.id.navigationListView);
		// getChildAt counts laid-out rows, so pos only works while that row is on screen; pos is
		// passed as both position and id.
		menu.performItemClick(menu.getChildAt(pos), pos, pos);
	}

	/**
	 * A set makes the comparison ignore order; duplicate titles collapse into one entry.
	 */
	private static Set<String> titles(List<TravelEntity> travels) {
		Set<String> titles = new HashSet<>();
		for (TravelEntity t : travels) {
			titles.add(t.getTitle());
		}
		return titles;
	}

	private static MineBonceListAdapter adapter(MineActivity mine) {
		ListView list = (ListView) mine.findViewById(R.id.mineTravelListView);
		// The list carries a header or footer, so ListView hands back a HeaderViewListAdapter; the
		// app's adapter is the one wrapped inside it.
		return (MineBonceListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** True when the app's background pool has nothing queued or running. */
	private static boolean backgroundIdle() {
		// Reads the private field named pool by reflection, so renaming it breaks this at run time
		// rather than at compile time.
		ThreadPoolExecutor pool = ReflectionHelpers.getField(HttpTaskManager.getInstance(), "pool");
		// Both checks are needed: a queued task is not active yet, and a running task has already
		// left the queue.
		return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
	}

	private static void toast(String text) {
		// String.valueOf turns a missing toast into "null", so equals never throws while the
		// server's answer is still pending.
		Tests.waitFor("the toast " + text, () -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void aGuestRegistersFromTheMenuAndThenSeesMine() {
		MainActivity main = Tests.main(3);
		tapMenu(main, 2);
		ActivityController<LoginActivity> login = started(main);
		// A guest tapping the menu item is sent to LoginActivity while the main screen keeps the
		// home module.
		assertTrue(Tests.module(main) instanceof HomeActivity);

		login.get().findViewById(R.id.account_register).performClick();
		RegistActivity regist = Tests.next(login.get());
		String email = Tests.newEmail();
		type(regist, R.id.regist_email_phone_edit, email);
		type(regist, R.id.regist_name_edit, "小明");
		type(regist, R.id.regist_password_edit, "123456");
		type(regist, R.id.regist_againpassword_edit, "123456");
		regist.findViewById(R.id.regist_commit_image).performClick();
		Tests.waitFor("the registration", regist::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// Registering also logs the new account in.
		assertTrue(prefs.isLogined());

		// back on the login screen, which has nothing left to do
		login.pause().resume();
		// Only the pause and resume give LoginActivity the chance to notice the login made on the
		// register screen.
		assertTrue(login.get().isFinishing());

		tapMenu(main, 2);
		MineActivity mine = Tests.module(main);
		// Child 0 is the guest page and child 1 the logged-in page, as the guest test further on
		// shows when it sees 0 before login and 1 after.
		assertEquals(1, ((ViewFlipper) mine.findViewById(R.id.rootViewFlipper)).getDisplayedChild());
		assertEquals("小明", ((TextView) mine.findViewById(R.id.nameTextView)).getText().toString());
	}

	@Test
	public void registeringChecksEachFieldInTurnAndRefusesATakenEmail() {
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		View commit = regist.findViewById(R.id.regist_commit_image);
		// Each click stops at the first field that fails and toasts about it; fields stay filled,
		// so every next click reaches the next check.
		commit.performClick();
		assertEquals("请输入邮箱", ShadowToast.getTextOfLatestToast());
		type(regist, R.id.regist_email_phone_edit, "not-an-email");
		commit.performClick();
		assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
		String taken = Tests.newEmail();
		new TravelService().invokeRegister(taken, "先来的", "secret1");
		type(regist, R.id.regist_email_phone_edit, taken);
		// The email was registered just above, yet the nickname prompt comes next, so a taken
		// email is only caught after all the local checks pass.
		commit.performClick();
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		type(regist, R.id.regist_name_edit, "后到的");
		type(regist, R.id.regist_password_edit, "12345");
		commit.performClick();
		assertEquals("密码不能少于6位", ShadowToast.getTextOfLatestToast());
		type(regist, R.id.regist_password_edit, "123456");
		type(regist, R.id.regist_againpassword_edit, "654321");
		commit.performClick();
		assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
		// No dialog appeared for any of the rejections above.
		assertNull(ShadowDialog.getLatestDialog());

		type(regist, R.id.regist_againpassword_edit, "123456");
		commit.performClick();
		// The taken-email message comes from the server, so it is polled; the screen stays open
		// and nobody is logged in.
		toast("邮箱已存在，请直接登录");
		assertFalse(regist.isFinishing());
		assertFalse(prefs.isLogined());
	}

	@Test
	public void aWrongPasswordShowsTheServersMessageAndTheRightOneLogsInAndSyncsMyTravels() {
		String email = Tests.newEmail();
		// The & and the space in the password exercise the form encoding of the login request.
		LoginEntity account = new TravelService().invokeRegister(email, "老王", "se&cret 1");
		// Seeds one server travel for the account, which the login should sync into the local
		// database.
		new TravelService().invokeAddTravel(account.getSessionId(), "老王的游记", "Robolectric", "2");

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.account_edt_email, email);
		type(login, R.id.account_edt_psw, "wrong-one");
		login.findViewById(R.id.login_btn).performClick();
		// A wrong password gets the server's message back and leaves the app logged out.
		toast("邮箱或密码错误");
		assertFalse(prefs.isLogined());

		EditText password = (EditText) login.findViewById(R.id.account_edt_psw);
		password.setText("se&cret 1");
		// The GO action on the password field submits the login just as the button does.
		password.onEditorAction(EditorInfo.IME_ACTION_GO);
		Tests.waitFor("the login", login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(account.getUser().getId(), prefs.getLoginUserId());
		// A successful login starts NoticeService.
		assertEquals(NoticeService.class.getName(), shadowOf(login).getNextStartedService().getComponent().getClassName());
		TravelDAO travels = new TravelDAO(login);
		// The travel sync runs after the login finishes, so the local rows for this user id are
		// polled until exactly one appears.
		Tests.waitFor("my travels", () -> travels.query(null, "userId = ?", new String[] { account.getUser().getId() }, null).size() == 1);
		TravelEntity mine = travels.query(null, "userId = ?", new String[] { account.getUser().getId() }, null).get(0);
		assertEquals("老王的游记", mine.getTitle());
		assertEquals("老王", mine.getUserName());
	}

	@Test
	public void loginAsksForTheEmailAndThePasswordBeforeSendingAnything() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_btn).performClick();
		assertEquals(login.getString(R.string.uname_pls), ShadowToast.getTextOfLatestToast());
		type(login, R.id.account_edt_email, Tests.newEmail());
		login.findViewById(R.id.login_btn).performClick();
		assertEquals(login.getString(R.string.psw_pls), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void aTravelMadeBeforeLoginIsClaimedAtLoginAndKeptOverTheServersList() {
		// The pos extra of 2 opens MainActivity straight on the Mine module, which the cast in
		// Tests.module confirms.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("pos", 2)).setup();
		MineActivity mine = Tests.module(main.get());
		assertEquals(0, ((ViewFlipper) mine.findViewById(R.id.rootViewFlipper)).getDisplayedChild());
		mine.findViewById(R.id.mine_try_now_Button).performClick();
		assertEquals(CreateTravelActivity.class.getName(), nextStarted(mine));
		// what CreateTravelActivity stores for a guest
		TravelDAO dao = new TravelDAO(mine);
		TravelEntity local = new TravelEntity();
		// Uses a local id and the guest's user id from the preferences, and a creation time in
		// seconds.
		local.setId(dao.getNewLocalId());
		local.setUserId(prefs.getLoginUserId());
		local.setTitle("登录前的游记");
		local.setcTime("" + System.currentTimeMillis() / 1000);
		local.setStatus("1");
		local.setState(1);
		dao.insert(local);

		String email = Tests.newEmail();
		LoginEntity account = new TravelService().invokeRegister(email, "小李", "secret1");
		// The server holds a different travel for the new account, which the local one must win
		// over.
		new TravelService().invokeAddTravel(account.getSessionId(), "服务器上的游记", "Robolectric", "2");
		mine.findViewById(R.id.mine_login_Button).performClick();
		LoginActivity login = Tests.next(mine);
		type(login, R.id.account_edt_email, email);
		type(login, R.id.account_edt_psw, "secret1");
		login.findViewById(R.id.login_btn).performClick();
		// Login finishing is not enough: the sync runs afterwards on the background pool, so the
		// test also waits for that pool to go idle.
		Tests.waitFor("the login and the travel sync after it", () -> login.isFinishing() && backgroundIdle());

		// Pausing and resuming main lets the Mine module redraw for the logged-in user.
		main.pause().resume();
		assertEquals(1, ((ViewFlipper) mine.findViewById(R.id.rootViewFlipper)).getDisplayedChild());
		List<TravelEntity> shown = adapter(mine).getDataSource();
		// Only the travel made as a guest is shown, now carrying the new account's user id and
		// name; the server's travel was not added, and the DAO holds exactly one row for the user.
		assertEquals(1, shown.size());
		assertEquals("登录前的游记", shown.get(0).getTitle());
		assertEquals(account.getUser().getId(), shown.get(0).getUserId());
		assertEquals("小李", shown.get(0).getUserName());
		assertEquals(1, dao.query(null, "userId = ?", new String[] { account.getUser().getId() }, null).size());
	}

	@Test
	public void mineShowsMyCountsAndMyTravelsFromTheServer() {
		LoginEntity me = Tests.login("阿美");
		new TravelService().invokeAddTravel(me.getSessionId(), "阿美的第一篇", "Robolectric", "2");
		new TravelService().invokeAddTravel(me.getSessionId(), "阿美的第二篇", "Robolectric", "1");
		// A second account follows this one, so the fan count should become 1.
		new TravelService().invokeFollow(Tests.register("粉丝").getSessionId(), me.getUser().getId());

		MineActivity mine = Tests.module(Tests.main(2));
		MineBonceListAdapter adapter = adapter(mine);
		// The travel list and the counts arrive separately, so each is polled on its own.
		Tests.waitFor("my travels", () -> adapter.getDataSource().size() == 2);
		TextView fans = (TextView) mine.findViewById(R.id.fansCount);
		Tests.waitFor("my counts", () -> "1".equals(fans.getText().toString()));
		assertEquals("2", ((TextView) mine.findViewById(R.id.travelCountTextView)).getText().toString());
		// Compared as sets because the display order is not asserted.
		assertEquals(new HashSet<>(Arrays.asList("阿美的第一篇", "阿美的第二篇")), titles(adapter.getDataSource()));

		// The bottom-right button starts CreateTravelActivity for a logged-in user.
		mine.findViewById(R.id.botRightBtn).performClick();
		assertEquals(CreateTravelActivity.class.getName(), nextStarted(mine));
	}

	@Test
	public void loggingOutReturnsHomeAndTheMenuThenSendsTheGuestToLogin() {
		Tests.login("要走的人");
		// A notice count of 3 makes the bottom notice marker visible before logout.
		prefs.setNoticeNum(3);
		MainActivity main = Tests.main(1);
		SettingActivity setting = Tests.module(main);
		assertEquals(View.VISIBLE, setting.findViewById(R.id.bottomNotice).getVisibility());
		// embedded by MainActivity's LocalActivityManager, as on a phone (Robolectric's shadow keeps no parent)
		shadowOf(setting).setParent(main);
		// Exit asks for confirmation in an AlertDialog; its positive button does the logout.
		setting.findViewById(R.id.exit_button).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the dialog's button posted to the main looper before the checks.
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(prefs.isLogined());
		// Logout resets the notice count to 0, and the marker on the home module goes INVISIBLE
		// rather than GONE.
		assertEquals(0, prefs.getNoticeNum());
		assertTrue(Tests.module(main) instanceof HomeActivity);
		assertEquals(View.INVISIBLE, Tests.module(main).findViewById(R.id.bottomNotice).getVisibility());
		tapMenu(main, 2);
		// After logout the menu item once more starts LoginActivity and leaves the home module
		// showing.
		assertEquals(LoginActivity.class.getName(), nextStarted(main));
		assertTrue(Tests.module(main) instanceof HomeActivity);
	}
}
