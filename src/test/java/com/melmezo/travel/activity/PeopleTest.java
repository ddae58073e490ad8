/*
 * Robolectric tests drive the user home screen and the fans and follows screen against the test
 * server that Tests.server() exposes. Each test creates and logs in users through Tests and sets
 * up travels and follows directly with TravelService. It then launches the activity under test and
 * uses Tests.waitFor to poll until the screen's loads finish. Results are checked on the views, on
 * the local DAOs and on the server through a separate TravelService call. The server's Store is
 * the only state kept across helpers, and the first test uses it as a lock.
 */
package com.melmezo.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melmezo.travel.R;
import com.melmezo.travel.Tests;
import com.melmezo.travel.common.adapter.FollowsListAdapter;
import com.melmezo.travel.common.adapter.UserHomeBonceListAdapter;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.TravelDAO;
import com.melmezo.travel.service.dao.UserDAO;
import com.melmezo.travel.service.entity.LoginEntity;
import com.melmezo.travel.service.entity.NotifyEntity;
import com.melmezo.travel.service.entity.UserEntity;
import com.melmezo.travel.stub.Store;
import com.melmezo.travel.views.CustomProgressDialog;
import com.melmezo.travel.views.xlistview.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * People: a user's home, follow and unfollow, followers and following.
 */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

	/**
	 * The test server's Store; only the first test uses it, as the monitor it synchronizes on.
	 */
	private Store store;

	@Before
	public void setUp() {
		// Read again before each test, so each test uses whatever store the server holds at that
		// time.
		store = Tests.server().store;
	}

	/** A user's home as the avatars open it. */
	private static UserHomeActivity home(String userId) {
		// The intent carries only the "userId" extra, and setup() takes the activity through
		// create, start and resume, so the screen's loading has already begun when it is returned.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserHomeActivity.class).putExtra("userId", userId);
		return Robolectric.buildActivity(UserHomeActivity.class, intent).setup().get();
	}

	private static String text(Activity a, int id) {
		// Returns the text as it is now, so callers poll it inside waitFor instead of reading it
		// once; it fails with a ClassCastException if the id is not a TextView.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Whether the server says the session's user follows the user. */
	private static boolean follows(String sessionId, String userId) throws Exception {
		// Asks the server directly, so the answer does not depend on what any screen shows.
		return new TravelService().invokeUserInfo(sessionId, userId).isFollow();
	}

	@Test
	public void userHomeShowsTheCachedProfileThenTheServersAndThePublicTravels() throws Exception {
		LoginEntity bob = Tests.register("Bob");
		String id = bob.getUser().getId();
		TravelService service = new TravelService();
		// Two travels are added with different last arguments, and only the one whose id is kept
		// in open is expected on Bob's home.
		String open = service.invokeAddTravel(bob.getSessionId(), "Bob的公开游记", "Robolectric;Android15", "2");
		service.invokeAddTravel(bob.getSessionId(), "Bob的私密游记", "Robolectric;Android15", "1");
		// Ann logs in last, so she is the session user who visits Bob's home.
		Tests.login("Ann");

		// the first visit caches Bob's row
		UserHomeActivity first = home(id);
		Tests.waitFor("Bob's profile", () -> text(first, R.id.nameTextView).equals("Bob"));
		first.finish();
		// Carl follows Bob after the first visit, so the server's fan count (1) differs from the
		// cached row (0), and the fansCount text shows which source the screen is using.
		service.invokeFollow(Tests.register("Carl").getSessionId(), id);

		final UserHomeActivity home;
		synchronized (store) {
			// while the server is held the screen shows the cached row
			home = home(id);
			assertEquals("Bob", text(home, R.id.nameTextView));
			assertEquals("0", text(home, R.id.fansCount));
		}
		// Once the store's monitor is released, the count is polled until it changes from the
		// cached 0 to the server's 1.
		Tests.waitFor("the server's profile", () -> text(home, R.id.fansCount).equals("1"));
		// The server's profile is also written back to the local user row, which now holds a fan
		// count of 1.
		assertEquals(1, new UserDAO(home).getOne(null, "id = ?", new String[] { id }).getFanCount());

		ListView list = (ListView) home.findViewById(R.id.userHomeTravelListView);
		UserHomeBonceListAdapter adapter = (UserHomeBonceListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// Only one of Bob's two travels reaches the list.
		Tests.waitFor("Bob's travels", () -> adapter.getCount() == 1);
		assertEquals(open, adapter.getDataSource().get(0).getId());
		// The shown travel is also stored locally with state "0".
		assertEquals(1, new TravelDAO(home).query(null, "id = ? and state = ?", new String[] { open, "0" }, null).size());

		// Position and child 1 is the first travel, because position 0 is the header that the
		// HeaderViewListAdapter wrapper adds.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(TravelDetailSimpleActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(open, detail.getStringExtra("travelId"));
	}

	@Test
	public void userHomeLinksOpenThatUsersPhotosFootprintsFansAndChat() {
		LoginEntity bob = Tests.register("Bob");
		String id = bob.getUser().getId();
		LoginEntity ann = Tests.login("Ann");
		UserHomeActivity home = home(id);
		Tests.waitFor("Bob's profile", () -> text(home, R.id.nameTextView).equals("Bob"));

		// Each click is followed at once by getNextStartedActivity, which takes that intent off
		// the queue, so every click must be checked before the next one.
		home.findViewById(R.id.photoLayout).performClick();
		assertOpened(home, UserPhotoActivity.class, id);
		home.findViewById(R.id.trackLayout).performClick();
		Intent track = assertOpened(home, TrackZoneHomeAcitivity.class, id);
		// The footprints screen also receives Bob's face from the profile.
		assertEquals(bob.getUser().getFace(), track.getStringExtra("userFace"));
		home.findViewById(R.id.fansLayout).performClick();
		assertOpened(home, PersonalFunsActivity.class, id);
		home.findViewById(R.id.chat).performClick();
		Intent chat = shadowOf(home).getNextStartedActivity();
		assertEquals(MsgDetailActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(id, chat.getStringExtra("anOtherUid"));
		// The chat screen gets both ids: Bob as the other party and Ann as the session user.
		assertEquals(ann.getUser().getId(), chat.getStringExtra("userId"));
	}

	/**
	 * Returns the intent so callers can check further extras.
	 */
	private static Intent assertOpened(Activity from, Class<?> type, String userId) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		assertEquals(userId, intent.getStringExtra("userId"));
		return intent;
	}

	@Test
	public void followButtonFollowsAndUnfollowsAndSendsAGuestToLogin() throws Exception {
		LoginEntity bob = Tests.register("Bob");
		String id = bob.getUser().getId();
		// No one is logged in yet, so a click on follow leads to LoginActivity instead of
		// following.
		UserHomeActivity guest = home(id);
		Tests.waitFor("Bob's profile", () -> text(guest, R.id.nameTextView).equals("Bob"));
		guest.findViewById(R.id.follow).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

		LoginEntity ann = Tests.login("Ann");
		UserHomeActivity home = home(id);
		Tests.waitFor("Bob's profile", () -> text(home, R.id.nameTextView).equals("Bob"));
		// The button label switches between these two texts, and it stands for the follow state
		// the screen shows.
		assertEquals("关注", text(home, R.id.follow));
		home.findViewById(R.id.follow).performClick();
		Tests.waitFor("following", () -> text(home, R.id.follow).equals("取消关注"));
		assertTrue(follows(ann.getSessionId(), id));
		// Following Bob sends him an addFriend notification from Ann, which is the first entry in
		// his list.
		NotifyEntity note = new TravelService().invokeNotify(bob.getSessionId(), 10, 1).get(0);
		assertEquals("addFriend", note.getAction());
		assertEquals(ann.getUser().getId(), note.getFromUserId());
		home.findViewById(R.id.follow).performClick();
		Tests.waitFor("not following", () -> text(home, R.id.follow).equals("关注"));
		assertFalse(follows(ann.getSessionId(), id));
	}

	@Test
	public void aFansRowFollowsBackBehindAProgressDialog() throws Exception {
		LoginEntity ann = Tests.login("Ann");
		LoginEntity bob = Tests.register("Bob");
		// Bob follows Ann, so her fans list has exactly one row, and its button offers to follow
		// back.
		new TravelService().invokeFollow(bob.getSessionId(), ann.getUser().getId());
		PersonalFunsActivity funs = funs(ann.getUser().getId());
		XListView list = (XListView) funs.findViewById(R.id.funsListview);
		FollowsListAdapter adapter = adapter(list);
		Tests.waitFor("Ann's fans", () -> adapter.getCount() == 1);
		TextView button = rowButton(list, 0);
		assertEquals(funs.getString(R.string.add_attention), button.getText().toString());

		button.performClick();
		// The dialog is already showing right after the click; the test treats its closing as the
		// end of the request.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof CustomProgressDialog);
		assertTrue(dialog.isShowing());
		Tests.waitFor("following back", () -> !dialog.isShowing());
		assertEquals(funs.getString(R.string.cancel_attention), button.getText().toString());
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		assertTrue(follows(ann.getSessionId(), bob.getUser().getId()));
		// the row drawn again, as when it scrolls back into view, still shows the follow
		assertEquals(funs.getString(R.string.cancel_attention),
				((TextView) adapter.getView(0, null, list).findViewById(R.id.set_attention)).getText().toString());

		button.performClick();
		// Polls the latest dialog instead of the earlier reference, since this click may show
		// another one.
		Tests.waitFor("unfollowing", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(funs.getString(R.string.add_attention), button.getText().toString());
		assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
		assertFalse(follows(ann.getSessionId(), bob.getUser().getId()));
	}

	@Test
	public void followingTwiceOrUnfollowingSomeoneNotFollowedIsRefusedAndShown() throws Exception {
		LoginEntity ann = Tests.login("Ann");
		String bob = Tests.register("Bob").getUser().getId();
		UserHomeActivity home = home(bob);
		Tests.waitFor("Bob's profile", () -> text(home, R.id.nameTextView).equals("Bob"));
		// meanwhile Ann follows Bob on another phone
		new TravelService().invokeFollow(ann.getSessionId(), bob);
		home.findViewById(R.id.follow).performClick();
		// The refusal appears as the network_bad toast, and the label stays on follow.
		Tests.waitFor("the refusal", () -> home.getString(R.string.network_bad).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("关注", text(home, R.id.follow));
		assertTrue(follows(ann.getSessionId(), bob));

		// Ann's following list shows Bob as followed; meanwhile she unfollows him elsewhere
		PersonalFunsActivity funs = funs(ann.getUser().getId());
		funs.findViewById(R.id.attentionText).performClick();
		XListView list = (XListView) funs.findViewById(R.id.attentionListView);
		FollowsListAdapter adapter = adapter(list);
		Tests.waitFor("Ann's follows", () -> adapter.getCount() == 1);
		// The unfollow happens after the list has loaded, so the row still shows the unfollow
		// label when its button is clicked.
		new TravelService().invokeUnFollow(ann.getSessionId(), bob);
		TextView button = rowButton(list, 0);
		button.performClick();
		Tests.waitFor("the refusal", () -> "取消关注失败".equals(ShadowToast.getTextOfLatestToast()));
		// On the refusal the row keeps its unfollow label.
		assertEquals(funs.getString(R.string.cancel_attention), button.getText().toString());
		assertFalse(follows(ann.getSessionId(), bob));
	}

	@Test
	public void fansAndFollowsTabsPageByTenAndARowOpensThatUsersHome() throws Exception {
		LoginEntity ann = Tests.login("Ann");
		String annId = ann.getUser().getId();
		TravelService service = new TravelService();
		List<String> fans = new ArrayList<>();
		// Eleven fans is one more than a page of ten, so the second page holds a single row.
		for (int i = 0; i < 11; i++) {
			LoginEntity fan = Tests.register("Fan" + i);
			service.invokeFollow(fan.getSessionId(), annId);
			fans.add(fan.getUser().getId());
		}
		String bob = Tests.register("Bob").getUser().getId();
		service.invokeFollow(ann.getSessionId(), bob);

		// Opens the fans screen through the mine module's fans link, as a user would.
		MainActivity main = Tests.main(2);
		MineActivity mine = Tests.module(main);
		mine.findViewById(R.id.fansLayout).performClick();
		PersonalFunsActivity funs = Tests.next(mine);
		XListView fansList = (XListView) funs.findViewById(R.id.funsListview);
		XListView followsList = (XListView) funs.findViewById(R.id.attentionListView);
		// The fans tab opens first, and the follows list stays hidden until its tab is clicked.
		assertEquals(View.VISIBLE, fansList.getVisibility());
		assertEquals(View.GONE, followsList.getVisibility());
		FollowsListAdapter fansAdapter = adapter(fansList);
		Tests.waitFor("the first page of fans", () -> fansAdapter.getCount() == 10);
		// A click on the footer loads the next page.
		fansList.findViewById(R.id.xlistview_footer_content).performClick();
		Tests.waitFor("the second page", () -> fansAdapter.getCount() == 11);
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < 11; i++) {
			shown.add(((UserEntity) fansAdapter.getItem(i)).getId());
		}
		// Fans are listed in the order they followed, which is the order they were registered.
		assertEquals(fans, shown);
		TextView hint = (TextView) fansList.findViewById(R.id.xlistview_footer_hint_textview);
		// A third load finds no more users, so the footer hint switches to the no-more text and
		// the count stays at 11.
		fansList.findViewById(R.id.xlistview_footer_content).performClick();
		Tests.waitFor("the end", () -> hint.getText().toString().equals(funs.getString(R.string.xlistview_footer_hint_nomore)));
		assertEquals(11, fansAdapter.getCount());

		funs.findViewById(R.id.attentionText).performClick();
		assertEquals(View.VISIBLE, followsList.getVisibility());
		assertEquals(View.GONE, fansList.getVisibility());
		FollowsListAdapter followsAdapter = adapter(followsList);
		Tests.waitFor("Ann's follows", () -> followsAdapter.getCount() == 1);
		// Position 1 is the first user, because the header takes position 0.
		followsList.performItemClick(row(followsList, 0), 1, 1);
		UserHomeActivity home = Tests.next(funs);
		Tests.waitFor("Bob's home", () -> text(home, R.id.nameTextView).equals("Bob"));
	}

	private static PersonalFunsActivity funs(String userId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalFunsActivity.class).putExtra("userId", userId);
		return Robolectric.buildActivity(PersonalFunsActivity.class, intent).setup().get();
	}

	private static FollowsListAdapter adapter(XListView list) {
		// XListView wraps the adapter in a HeaderViewListAdapter because of its header, so the
		// real adapter is unwrapped before the cast.
		return (FollowsListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** A row (0 = the first user) as the list shows it. */
	private static View row(XListView list, int row) {
		// Child row + 1 skips the header view; child indexes count only the rows laid out on
		// screen, so this holds while the list is at its top, and the wait covers rows that are
		// drawn after the data arrives.
		Tests.waitFor("the row on screen", () -> list.getChildAt(row + 1) != null);
		return list.getChildAt(row + 1);
	}

	private static TextView rowButton(XListView list, int row) {
		// set_attention is the follow button inside each row.
		return (TextView) row(list, row).findViewById(R.id.set_attention);
	}
}
