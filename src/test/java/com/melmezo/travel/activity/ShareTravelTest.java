/*
 * Tests of sharing a travel, reached from the public feed, from a direct intent and from the
 * owner's editor. `publish` adds a travel with a unique title and stores its id, which `stored`
 * then reads from the local TravelDAO cache, so it must run first. Private travels, status "1",
 * must pass a confirm dialog that makes them public, status "2". After that, a platform is tapped
 * on the share popup and the toast or the ShareAction log is checked.
 */
package com.melmezo.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.melmezo.travel.R;
import com.melmezo.travel.Tests;
import com.melmezo.travel.common.adapter.HomeListAdapter;
import com.melmezo.travel.common.adapter.MineBonceListAdapter;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.TravelDAO;
import com.melmezo.travel.service.entity.LoginEntity;
import com.melmezo.travel.service.entity.TravelEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Sharing a travel: the confirm dialog that makes it public, the share panel and the report of the
 * share service.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTravelTest {

	private String title;
	private String travelId;

	@Before
	public void setUp() {
		Tests.server();
	}

	private void publish(LoginEntity author, String status) {
		// Base-36 nanoTime makes each title unique per call.
		title = "游记" + Long.toString(System.nanoTime(), 36);
		// In these tests "2" is a public travel and "1" a private one.
		travelId = new TravelService().invokeAddTravel(author.getSessionId(), title, "Robolectric;Android15", status);
	}

	/** The share panel on screen. */
	private static PopupWindow panel() {
		// The share panel is the application's most recent popup window.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Taps a platform on the share panel: it closes, and the share service reports. */
	private static void shareTo(int platform) {
		PopupWindow panel = panel();
		assertTrue(panel.isShowing());
		panel.getContentView().findViewById(platform).performClick();
		assertFalse(panel.isShowing());
		// The service's report is posted, so the looper must idle before its toast can be checked.
		ShadowLooper.idleMainLooper();
	}

	/** Answers the confirm dialog that makes the travel public. */
	private static void answer(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// Checking the message ensures it is the make-public prompt being answered, not some other
		// dialog.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.share_toast_content),
				shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
		// Resetting clears the latest dialog, so a later `answer` cannot find this closed one and
		// pass.
		ShadowAlertDialog.reset();
	}

	private TravelEntity stored() {
		// Returns null until the travel has been fetched and cached.
		return new TravelDAO(RuntimeEnvironment.getApplication()).getOne(null, "id = ?", new String[] { travelId });
	}

	@Test
	public void aReaderSharesAPublicTravelToWeChat() {
		publish(Tests.register("作者"), "2");
		HomeActivity home = Tests.module(Tests.main(3));
		ListView feed = (ListView) home.findViewById(R.id.jingxuanListView);
		HomeListAdapter adapter = (HomeListAdapter) ((HeaderViewListAdapter) feed.getAdapter()).getWrappedAdapter();
		Tests.waitFor("the travel in the feed", () -> !adapter.getDataSource().isEmpty()
				&& adapter.getDataSource().get(0).getId().equals(travelId));
		// Position 1 is the first travel after the header; passing a null view is enough for the
		// click.
		feed.performItemClick(null, 1, 1);
		TravelDetailSimpleActivity detail = Tests.next(home);

		detail.findViewById(R.id.detail_share_ImageButton).performClick();
		shareTo(R.id.shareWXLinearLayout);
		assertEquals("微信分享成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPrivateTravelIsMadePublicBeforeItIsShared() {
		publish(Tests.login("作者"), "1");
		// a notification opens the travel, which is fetched as it is not cached
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TravelDetailSimpleActivity.class).putExtra("travelId", travelId);
		TravelDetailSimpleActivity detail = Robolectric.buildActivity(TravelDetailSimpleActivity.class, intent).setup().get();
		// Waits for both the cached travel and the share listener, which is only set once loading
		// has finished.
		Tests.waitFor("the travel", () -> stored() != null && detail.findViewById(R.id.shareLinear).hasOnClickListeners());

		detail.findViewById(R.id.shareLinear).performClick();
		// Refusing keeps status "1"; agreeing afterwards sets status "2" and state 2.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("1", stored().getStatus());
		detail.findViewById(R.id.shareLinear).performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("2", stored().getStatus());
		assertEquals(2, stored().getState());

		// Once the travel is public, the tap goes straight to the share panel with no dialog.
		detail.findViewById(R.id.shareLinear).performClick();
		shareTo(R.id.shareQQLinearLayout);
		assertEquals("QQ分享成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theOwnerSharesAPrivateTravelFromTheEditorMenu() {
		publish(Tests.login("作者"), "1");
		MineActivity mine = Tests.module(Tests.main(2));
		ListView list = (ListView) mine.findViewById(R.id.mineTravelListView);
		MineBonceListAdapter adapter = (MineBonceListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		Tests.waitFor("my travel", () -> adapter.getCount() == 1);
		list.performItemClick(null, 1, 1);
		MineTravelDetailSimpleActivity editor = Tests.next(mine);

		editor.findViewById(R.id.mineBottomMoreBtn).performClick();
		editor.findViewById(R.id.editorAdd).performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("2", stored().getStatus());
		editor.findViewById(R.id.editorAdd).performClick();
		shareTo(R.id.sinaSinaLinearLayout);
		assertEquals("新浪微博分享成功", ShadowToast.getTextOfLatestToast());

		// renamed since, the next share carries the new title
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(editor);
		editor.findViewById(R.id.editorName).performClick();
		EditTravelTitleActivity rename = Tests.next(editor);
		((EditText) rename.findViewById(R.id.contentTitleEditText)).setText("新名");
		rename.findViewById(R.id.okTitleImageButton).performClick();
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(editor);
		editor.findViewById(R.id.editorAdd).performClick();
		shareTo(R.id.sinaSinaLinearLayout);
		List<ShadowLog.LogItem> shares = ShadowLog.getLogsForTag("ShareAction");
		// The newest ShareAction log line must end its text with a fullwidth colon followed by the
		// new title.
		assertTrue(shares.get(shares.size() - 1).msg.contains("：新名"));
	}
}
