/*
 * Robolectric tests for binding social accounts in the share settings and signing in with them,
 * against the sign-in pages the test server serves. signIn fetches the page the sign-in screen's
 * web view loaded, picks its allow or deny link and hands the redirect to the web view client as a
 * navigation would; the screen then finishes with a result that returnResult delivers to its
 * opener. Outcomes are checked in the preferences, ShareBindManager, the server's user info and
 * the local travel table. Switch state is read from private SlideSwitch fields by reflection.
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
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;

import com.melmezo.travel.R;
import com.melmezo.travel.Tests;
import com.melmezo.travel.common.share.ShareBindManager;
import com.melmezo.travel.common.share.ShareURL;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.service.dao.TravelDAO;
import com.melmezo.travel.service.entity.LoginEntity;
import com.melmezo.travel.service.entity.UserEntity;
import com.melmezo.travel.views.SlideSwitch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Social accounts: binding and unbinding Sina, QQ and WeChat in the share settings, and logging in
 * with them, against the sign-in stand-in of the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialAccountTest {

	private CommonPreferenceDAO prefs;

	@Before
	public void setUp() {
		Tests.server();
		// Built on the application context, so it reads what the screens write to the common
		// preferences.
		prefs = new CommonPreferenceDAO(RuntimeEnvironment.getApplication());
	}

	/**
	 * A tap on the switch, its knob sliding frame by frame until the switch reports the new state
	 * (the frames are drawn here, as the display would: Robolectric draws nothing by itself).
	 */
	private static void tap(SlideSwitch slide) {
		// At least 1 by 1, since createBitmap rejects a zero size when the switch has no size yet.
		Canvas screen = new Canvas(Bitmap.createBitmap(Math.max(1, slide.getWidth()), Math.max(1, slide.getHeight()),
				Bitmap.Config.ARGB_8888));
		slide.performClick();
		Tests.waitFor("the switch", () -> {
			// Each poll moves the main looper 10 ms and draws one frame, until the switch says its
			// animation has stopped.
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			slide.draw(screen);
			return !(Boolean) ReflectionHelpers.getField(slide, "isPlaying");
		});
	}

	private static boolean isOn(SlideSwitch slide) {
		// The stored state of the switch, which can differ from where its knob is drawn.
		return ReflectionHelpers.getField(slide, "isOn");
	}

	/** What the switch shows: the knob in the right half, drawn green, is on. */
	private static boolean showsOn(SlideSwitch slide) {
		// For a switch 100 wide, a knob at x 75 shows on and one at x 20 shows off.
		return (Float) ReflectionHelpers.getField(slide, "curX") > slide.getWidth() / 2f;
	}

	/** The provider's sign-in page, signed in as the account. */
	private static String page(String pageUrl, String account) throws IOException {
		// The page URL already has a query, so the account is appended as a further URL-encoded
		// parameter.
		try (InputStream in = new URL(pageUrl + "&user=" + URLEncoder.encode(account, "UTF-8")).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * The link (id "allow" or "deny") of the provider's page that the sign-in screen opened, the page
	 * fetched as the provider account; its redirect is delivered to the screen's web view client as
	 * the page would, and the screen is run until it closes.
	 */
	private static ThirdPartyLoginActivity signIn(Activity from, String account, String link) throws IOException {
		ThirdPartyLoginActivity third = Tests.next(from);
		WebView web = (WebView) third.findViewById(R.id.third_party_webview);
		String html = page(shadowOf(web).getLastLoadedUrl(), account);
		// Captures the raw href of the anchor with the given id.
		Matcher m = Pattern.compile("<a id=\"" + link + "\" href=\"([^\"]*)\"").matcher(html);
		assertTrue(html, m.find());
		// Entities are undone with &amp; last, so an escaped "&amp;lt;" ends as "&lt;" and not
		// "<".
		String redirect = m.group(1).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
		// The client must claim the redirect, returning true, so the screen handles it itself.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));
		Tests.waitFor("the sign-in screen to close", third::isFinishing);
		return third;
	}

	/** Hands the screen's result back to the one that opened it. */
	private static void returnResult(Activity from, ThirdPartyLoginActivity third) {
		// The screen's own intent identifies the request, so Robolectric can match it to the
		// opener's started-for-result request and its request code.
		shadowOf(from).receiveResult(third.getIntent(), shadowOf(third).getResultCode(), shadowOf(third).getResultIntent());
	}

	/** The provider's user id that the stand-in gives the account. */
	private static String uidOf(String pageUrl, String account) throws IOException {
		// The first run of digits after "uid=" on the account's page; the same account gives the
		// same id in later calls, which the tests rely on.
		Matcher m = Pattern.compile("uid=(\\d+)").matcher(page(pageUrl, account));
		assertTrue(m.find());
		return m.group(1);
	}

	private UserEntity onServer(LoginEntity user) {
		return new TravelService().invokeUserInfo(user.getSessionId(), user.getUser().getId());
	}

	@Test
	public void bindingQQInTheShareSettingsThenUnbindingIt() throws IOException {
		LoginEntity me = Tests.login("绑定者");
		SettingActivity setting = Tests.module(Tests.main(1));
		setting.findViewById(R.id.share_setting).performClick();
		ShareSettingActivity share = Tests.next(setting);
		SlideSwitch qq = (SlideSwitch) share.findViewById(R.id.qqSwitch);
		// A new user starts with QQ unbound.
		assertFalse(isOn(qq));

		tap(qq);
		// A fresh account name per run, so no earlier bind matches it.
		String account = "qq" + System.nanoTime();
		ThirdPartyLoginActivity third = signIn(share, account, "allow");
		assertEquals(Activity.RESULT_OK, shadowOf(third).getResultCode());
		// Binding keeps the same logged-in user.
		assertEquals(me.getUser().getId(), prefs.getLoginUserId());
		assertTrue(prefs.isQQBind());
		assertEquals(account, new ShareBindManager(share).getBindShare(ShareBindManager.SHARE_QQ).userName);
		assertEquals(account, onServer(me).getQq_name());
		// the settings close with the bind; opened again they show it
		returnResult(share, third);
		assertTrue(share.isFinishing());

		setting.findViewById(R.id.share_setting).performClick();
		share = Tests.next(setting);
		qq = (SlideSwitch) share.findViewById(R.id.qqSwitch);
		// The reopened screen reads the bind: switch on and the name text visible.
		assertTrue(isOn(qq));
		assertEquals(View.VISIBLE, share.findViewById(R.id.qqText).getVisibility());

		tap(qq);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Confirming the unbind question starts the unbind.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		View qqText = share.findViewById(R.id.qqText);
		Tests.waitFor("the unbind", () -> qqText.getVisibility() == View.INVISIBLE);
		assertEquals("解除绑定成功", ShadowToast.getTextOfLatestToast());
		assertFalse(prefs.isQQBind());
		// The server's QQ user id is cleared to an empty string.
		assertEquals("", onServer(me).getQqUserId());
	}

	@Test
	public void signingInWithSinaLogsInTheUserItIsBoundToAndSyncsTheirTravels() throws IOException {
		// someone bound this Sina account to their travel517 account earlier
		LoginEntity owner = Tests.register("微博主");
		// The owner has one travel on the server, which the sign-in should bring down.
		new TravelService().invokeAddTravel(owner.getSessionId(), "微博主的游记", "Robolectric", "2");
		String account = "weibo" + System.nanoTime();
		String uid = uidOf(ShareURL.getSinaOAuthUrl(), account);
		// The Sina uid is connected to the owner on the server before the login screen is used.
		new TravelService().invokeConnect("sina", uid, account, "", "", owner.getSessionId());

		// The login screen is built directly, with no one logged in.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.snsloginSinaCon).performClick();
		ThirdPartyLoginActivity third = signIn(login, account, "allow");
		assertEquals(Activity.RESULT_OK, shadowOf(third).getResultCode());
		// Signing in with the bound account logs in its owner, not a new user.
		assertEquals(owner.getUser().getId(), prefs.getLoginUserId());
		assertTrue(prefs.isWBBind());
		assertEquals(account, new ShareBindManager(login).getBindShare(ShareBindManager.SHARE_SINA).userName);

		// the login screen hears of it, closes and syncs my travels
		Tests.waitFor("the login screen to close", login::isFinishing);
		TravelDAO travels = new TravelDAO(login);
		// Polls the local table until exactly the owner's one travel has been synced.
		Tests.waitFor("my travels", () -> travels.query(null, "userId = ?", new String[] { owner.getUser().getId() }, null).size() == 1);
		assertEquals("微博主的游记", travels.query(null, "userId = ?", new String[] { owner.getUser().getId() }, null).get(0).getTitle());
	}

	@Test
	public void aNewcomerSigningInWithWeChatGetsAnAccountUnderTheWeChatId() throws IOException {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.snsloginWxCon).performClick();
		String account = "wx" + System.nanoTime();
		ThirdPartyLoginActivity third = signIn(login, account, "allow");
		assertEquals(Activity.RESULT_OK, shadowOf(third).getResultCode());
		Tests.waitFor("the login screen to close", login::isFinishing);

		// An unknown account still ends logged in, under a new user.
		assertTrue(prefs.isLogined());
		assertTrue(prefs.isWXBind());
		String uid = uidOf(ShareURL.getWxOAuthUrl(), account);
		UserEntity me = new TravelService().invokeUserInfo(prefs.getSessionId(), prefs.getLoginUserId());
		// The new user's WeChat id is the uid the sign-in page gives the account.
		assertEquals(uid, me.getWxUserId());
	}

	@Test
	public void aCancelledSignInLeavesTheSwitchOffAndNothingBound() throws IOException {
		LoginEntity me = Tests.login("犹豫者");
		// The share settings are built directly here, not opened from settings.
		ActivityController<ShareSettingActivity> controller = Robolectric.buildActivity(ShareSettingActivity.class).setup();
		ShareSettingActivity share = controller.get();
		SlideSwitch sina = (SlideSwitch) share.findViewById(R.id.sinaSwitch);
		tap(sina);
		ThirdPartyLoginActivity third = signIn(share, "weibo" + System.nanoTime(), "deny");
		// The deny link ends the screen as cancelled, with a failure toast.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(third).getResultCode());
		assertEquals("授权失败", ShadowToast.getTextOfLatestToast());

		returnResult(share, third);
		// Pausing and resuming runs the screen's resume path after the result, as returning from
		// the sign-in screen would.
		controller.pause().resume();
		// Unlike a bind, a cancelled sign-in leaves the settings open.
		assertFalse(share.isFinishing());
		assertFalse(isOn(sina));
		// The stored state is off at once, but the knob may still be sliding back, so it is
		// polled.
		Tests.waitFor("the switch to show off", () -> !showsOn(sina));
		assertEquals(View.INVISIBLE, share.findViewById(R.id.sinaText).getVisibility());
		assertFalse(prefs.isWBBind());
		assertNull(new ShareBindManager(share).getBindShare(ShareBindManager.SHARE_SINA));
		// The server holds no Sina id for the user.
		assertEquals("", onServer(me).getSinaUserId());
	}
}
