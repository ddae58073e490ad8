/*
 * Robolectric tests for a user's photo wall (UserPhotoActivity), the photo viewer
 * (PhotoCommentActivity) and the reply screen (PhotoReplyActivity). Each test seeds users, photos,
 * comments and likes through a TravelService, then drives the screens by clicks and drags and
 * pumps the main looper until a condition holds. Afterwards it checks both the views and what the
 * service reports. The wall and the viewer share the static UserPhotoActivity.photoList and read
 * static isLoading flags, so setUp waits for those flags and empties the list before each test. A
 * typical path is publish, then wall(), then view() to tap a cell and build the viewer, then
 * page() and comments() to reach that page's comment adapter.
 */
package com.melmezo.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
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
import com.melmezo.travel.common.adapter.PhotoCommentAdapter;
import com.melmezo.travel.common.adapter.PhotoGridAdapter;
import com.melmezo.travel.common.adapter.ZansUserGridAdapter;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.entity.CommentEntity;
import com.melmezo.travel.service.entity.LoginEntity;
import com.melmezo.travel.service.entity.NotifyEntity;
import com.melmezo.travel.service.entity.PhotoEntity;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.views.pull.PullToRefreshGridView;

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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

/**
 * A user's photo wall; the photo viewer with its likers, comments and like; commenting on a photo
 * and acting on photo comments.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

	/**
	 * Seeds data and checks results directly on the server, apart from what the screens show.
	 */
	private final TravelService service = new TravelService();

	@Before
	public void setUp() {
		Tests.server();
		// the walls and the viewer share their loading state between screens: no earlier load in flight
		Tests.waitFor("earlier loads", () -> !(Boolean) ReflectionHelpers.getStaticField(UserPhotoActivity.class, "isLoading")
				&& !(Boolean) ReflectionHelpers.getStaticField(PhotoCommentActivity.class, "isLoading"));
		// as in a fresh process: no wall seen before
		UserPhotoActivity.photoList = new ArrayList<>();
	}

	/** The user puts up a travel with the given status and photos in it; their ids, newest first. */
	private List<String> publish(LoginEntity who, int count, String status) throws Exception {
		// The nanoTime suffix keeps each travel title distinct. As the first test shows, photos in
		// a status "2" travel reach the wall and those in a status "1" travel do not.
		String travelId = service.invokeAddTravel(who.getSessionId(), "西湖" + System.nanoTime(), "Robolectric;Android15", status);
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			// Every photo goes into the same travel, so the ids come out in publish order.
			ids.add(HomePlacesTest.photoAt(who, travelId, "41", "西湖"));
		}
		// Reversed so that index 0 is the newest photo, matching the wall's order. With 11 photos,
		// subList(0, 10) is the wall's first page and the last id comes with the second page.
		Collections.reverse(ids);
		return ids;
	}

	/**
	 * Turning entities into ids lets a whole page be compared in order with equals.
	 */
	private static List<String> idsOf(List<PhotoEntity> photos) {
		List<String> list = new ArrayList<>();
		for (PhotoEntity p : photos) {
			list.add(p.getId());
		}
		return list;
	}

	/** Runs frames until the view is laid out and found. */
	private static <T> T laidOut(Supplier<T> find) {
		// Up to 50 rounds of 20 ms main-looper time, about one second, before failing.
		for (int i = 0; i < 50; i++) {
			T view = find.get();
			// A view still waiting for layout has no position or size yet, so tapping or measuring
			// it would be unreliable.
			if (view != null && !((View) view).isLayoutRequested()) {
				return view;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		throw new AssertionError("not laid out");
	}

	/** A user's wall as their home page opens it, once its first page is in. */
	private static UserPhotoActivity wall(String userId) {
		// The userId extra decides whose wall opens. MineActivity's photo button sets the same
		// extra, as the first test asserts.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserPhotoActivity.class).putExtra("userId", userId);
		UserPhotoActivity wall = Robolectric.buildActivity(UserPhotoActivity.class, intent).setup().get();
		// Returns only when no load is flagged in flight and the adapter count has caught up with
		// the static list, so a count read afterwards reflects a finished page.
		Tests.waitFor("the wall", () -> !(Boolean) ReflectionHelpers.getStaticField(UserPhotoActivity.class, "isLoading")
				&& cells(wall).getCount() == UserPhotoActivity.photoList.size());
		return wall;
	}

	private static GridView grid(UserPhotoActivity wall) {
		// The pull-to-refresh wrapper hosts the GridView that actually holds the adapter and
		// receives item clicks.
		return ((PullToRefreshGridView) wall.findViewById(R.id.photo_grid)).getRefreshableView();
	}

	private static PhotoGridAdapter cells(UserPhotoActivity wall) {
		return (PhotoGridAdapter) grid(wall).getAdapter();
	}

	/** Taps the wall's photo and opens the viewer the tap starts. */
	private static ActivityController<PhotoCommentActivity> view(UserPhotoActivity wall, int position) {
		// The position doubles as the row id. No child view is needed for performItemClick to
		// reach the listener.
		grid(wall).performItemClick(null, position, position);
		// Under Robolectric the tap only records the intent, so the viewer is built from it here.
		// The controller is returned so that tests can pause and resume the viewer.
		Intent intent = shadowOf(wall).getNextStartedActivity();
		assertEquals(PhotoCommentActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(PhotoCommentActivity.class, intent).setup();
	}

	/** The viewer's page at the position, once built. */
	private static View page(PhotoCommentActivity viewer, int position) {
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.browserViewPager);
		// The pager tags each page view with its position. It can take a few frames before that
		// page is built.
		for (int i = 0; i < 50 && pager.findViewWithTag(position) == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		// Can still be null if the page never appeared within the 50 rounds.
		return pager.findViewWithTag(position);
	}

	private static PhotoCommentAdapter comments(View page) {
		ListView list = (ListView) page.findViewById(R.id.commentListView);
		// The list has header views, so its adapter wraps the PhotoCommentAdapter. Unwrapping
		// gives data positions without the headers.
		return (PhotoCommentAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static List<String> contents(PhotoCommentAdapter adapter) {
		List<String> list = new ArrayList<>();
		for (CommentEntity c : adapter.getDataSource()) {
			list.add(c.getContent());
		}
		return list;
	}

	/** Taps the comment row and returns the action menu it shows. */
	private static Dialog tapComment(View page, int position) {
		ListView list = (ListView) page.findViewById(R.id.commentListView);
		// Positions count data rows, while the list also counts headers. With one header, comment
		// 0 is at list index 1.
		int index = position + list.getHeaderViewsCount();
		// Scrolling first makes sure the row exists as a child before getChildAt.
		list.setSelection(index);
		// Child indexes are relative to the first visible row, not to the adapter.
		laidOut(() -> list.getChildAt(index - list.getFirstVisiblePosition())).performClick();
		// The action menu is taken to be whatever dialog the tap showed last.
		return ShadowDialog.getLatestDialog();
	}

	private static List<String> buttons(Dialog menu) {
		// multi_btns holds one Button per action. Reading them in order lets tests assert the
		// exact menu.
		LinearLayout buttons = (LinearLayout) menu.findViewById(R.id.multi_btns);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < buttons.getChildCount(); i++) {
			texts.add(((Button) buttons.getChildAt(i)).getText().toString());
		}
		return texts;
	}

	private static void press(Dialog menu, String text) {
		LinearLayout buttons = (LinearLayout) menu.findViewById(R.id.multi_btns);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			if (((Button) buttons.getChildAt(i)).getText().toString().equals(text)) {
				buttons.getChildAt(i).performClick();
				return;
			}
		}
		// Makes a missing action fail instead of passing silently.
		fail("no button " + text);
	}

	/** Writes on the reply screen the viewer's comment box opens, sends, and waits for it to close. */
	private static void comment(PhotoCommentActivity viewer, String text) {
		// Tapping the comment box starts the reply screen, and Tests.next hands over that started
		// activity.
		viewer.findViewById(R.id.commentEditText).performClick();
		send(Tests.next(viewer), text);
	}

	private static void send(PhotoReplyActivity reply, String text) {
		((EditText) reply.findViewById(R.id.contentEditText)).setText(text);
		reply.findViewById(R.id.submitImageViewButton).performClick();
		// The reply screen finishing marks the send as done. The empty-comment test shows it also
		// finishes when the comment is refused.
		Tests.waitFor("the comment sent", reply::isFinishing);
		// Lets the viewer run what the finished send posted, such as the toast the tests then
		// read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int drawable(ImageView view) {
		// Gives the resource id the drawable came from, so icons can be compared with R.drawable
		// constants.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private boolean notified(LoginEntity owner, String action, LoginEntity from) {
		// Matches both the action and the sender id, so another user's notification of the same
		// kind does not count.
		for (NotifyEntity n : service.invokeNotify(owner.getSessionId(), 20, 1)) {
			if (n.getAction().equals(action) && n.getFromUserId().equals(from.getUser().getId())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void myWallShowsMyPublicPhotosPagesRefreshesAndOpensTheViewer() throws Exception {
		LoginEntity ann = Tests.login("Ann");
		// The hidden photo is published first, ahead of the 11 shared ones, so its absence shows
		// the wall filters by status.
		List<String> hidden = publish(ann, 1, "1");
		List<String> shared = publish(ann, 11, "2");
		// Module index 2 of the main screen is expected to be MineActivity, as the cast requires.
		MineActivity mine = Tests.module(Tests.main(2));
		laidOut(() -> mine.findViewById(R.id.photoLayout));
		mine.findViewById(R.id.photoLayout).performClick();
		UserPhotoActivity wall = Tests.next(mine);
		assertEquals(ann.getUser().getId(), wall.getIntent().getStringExtra("userId"));
		// Of the 11 shared photos, the first page holds the newest 10.
		Tests.waitFor("the first page", () -> idsOf(cells(wall).getDataSource()).equals(shared.subList(0, 10)));

		// scrolling to the last photo loads the next page
		grid(wall).setSelection(cells(wall).getCount() - 1);
		// Waits for all 11 and for the flag to clear, so no load is still in flight when the next
		// check runs.
		Tests.waitFor("the next page", () -> idsOf(cells(wall).getDataSource()).equals(shared)
				&& !(Boolean) ReflectionHelpers.getStaticField(UserPhotoActivity.class, "isLoading"));
		// The status "1" photo never enters the shared list at all.
		assertFalse(idsOf(UserPhotoActivity.photoList).contains(hidden.get(0)));

		// pulling down starts again from the first page
		PullToRefreshGridView pull = (PullToRefreshGridView) wall.findViewById(R.id.photo_grid);
		// Back at the top, the drag from y 10 to 600 acts as a pull down to refresh.
		grid(wall).setSelection(0);
		laidOut(() -> pull);
		Tests.drag(pull, 10, 600);
		assertTrue(pull.isRefreshing());
		Tests.waitFor("the refresh", () -> !pull.isRefreshing());
		// The refresh replaces all 11 with the first page of 10 again.
		assertEquals(shared.subList(0, 10), idsOf(cells(wall).getDataSource()));

		grid(wall).performItemClick(null, 3, 3);
		Intent viewer = shadowOf(wall).getNextStartedActivity();
		assertEquals(PhotoCommentActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(shared.get(3), viewer.getStringExtra("photoId"));
		assertEquals(3, viewer.getIntExtra("index", -1));
		// The wall opens the viewer with type 2.
		assertEquals(2, viewer.getIntExtra("type", 0));
	}

	@Test
	public void aWallWithoutPhotosStaysEmptyWhenPulledEitherWay() {
		// A newly registered user has no photos, so both directions of loading return nothing.
		UserPhotoActivity wall = wall(Tests.register("Bob").getUser().getId());
		PullToRefreshGridView pull = (PullToRefreshGridView) laidOut(() -> wall.findViewById(R.id.photo_grid));
		assertEquals(0, cells(wall).getCount());
		Tests.drag(pull, 10, 600);
		assertTrue(pull.isRefreshing());
		Tests.waitFor("the refresh", () -> !pull.isRefreshing());
		// Dragging from 600 up to 10 loads more at the bottom. The empty result still ends the
		// refreshing state and leaves the count at 0.
		Tests.drag(pull, 600, 10);
		assertTrue(pull.isRefreshing());
		Tests.waitFor("the load more", () -> !pull.isRefreshing());
		assertEquals(0, cells(wall).getCount());
	}

	@Test
	public void viewerShowsLikersAndCommentsPreloadsTheNextPageAndLikesOnceLoggedIn() throws Exception {
		LoginEntity bob = Tests.register("Bob");
		List<String> photos = publish(bob, 11, "2");
		LoginEntity carl = Tests.register("Carl");
		// Carl's comment and like go to photo 8 through the service before the wall opens, so the
		// viewer has to load them.
		service.invokePhotoComment(carl.getSessionId(), photos.get(8), "真好看", "", "");
		service.invokePhotoZan(carl.getSessionId(), photos.get(8));
		UserPhotoActivity wall = wall(bob.getUser().getId());
		// The wall holds only the first page, 10 of the 11.
		assertEquals(10, cells(wall).getCount());
		PhotoCommentActivity viewer = view(wall, 8).get();
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.browserViewPager);
		// The viewer starts at the tapped index.
		assertEquals(8, pager.getCurrentItem());
		// the photo before the last but one: the next page of the wall comes in
		Tests.waitFor("the next page", () -> pager.getAdapter().getCount() == 11);
		// The viewer's preload appended the 11th photo to the shared static list, so the full
		// published order is now there.
		assertEquals(photos, idsOf(UserPhotoActivity.photoList));

		View page = page(viewer, 8);
		GridView likers = (GridView) page.findViewById(R.id.zanUserGridView);
		// The likers and the comments arrive separately after the page is built, so both counts
		// are awaited.
		Tests.waitFor("the photo's likes and comments", () -> likers.getAdapter().getCount() == 1 && comments(page).getCount() == 1);
		assertEquals(carl.getUser().getId(), ((ZansUserGridAdapter) likers.getAdapter()).getDataSource().get(0).getId());
		assertEquals(View.VISIBLE, likers.getVisibility());
		assertEquals("真好看", comments(page).getDataSource().get(0).getContent());
		assertEquals("评论过  1", ((TextView) page.findViewById(R.id.commentListCountTextView)).getText().toString());
		ImageView like = (ImageView) viewer.findViewById(R.id.zanBottomImageView);
		// zan5 is the icon before liking, and zan6 after a like, as the later waits show.
		assertEquals(R.drawable.zan5, drawable(like));

		// a guest is asked to log in first
		viewer.findViewById(R.id.zanBottomLinear).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		// The guest's tap changed nothing on the server; Carl's like is still the only one.
		assertEquals(1, service.invokePhoto("", photos.get(8)).get(0).getZanList().size());

		// Once Ann is logged in, the same viewer's tap goes through without reopening it.
		LoginEntity ann = Tests.login("Ann");
		viewer.findViewById(R.id.zanBottomLinear).performClick();
		Tests.waitFor("the like", () -> drawable(like) == R.drawable.zan6);
		assertEquals(2, service.invokePhoto("", photos.get(8)).get(0).getZanList().size());
		assertTrue(notified(bob, "zanRecord", ann));
		// The page is looked up afresh, not through the earlier reference, before its likers are
		// counted.
		Tests.waitFor("the page again", () -> ((GridView) page(viewer, 8).findViewById(R.id.zanUserGridView)).getAdapter().getCount() == 2);

		// A second tap takes the like back, and the icon and server count return to their earlier
		// values.
		viewer.findViewById(R.id.zanBottomLinear).performClick();
		Tests.waitFor("the like taken back", () -> drawable(like) == R.drawable.zan5);
		assertEquals(1, service.invokePhoto("", photos.get(8)).get(0).getZanList().size());
	}

	@Test
	public void aCommentOnAPhotoShowsInTheViewerAndMyOwnCanBeRepliedToOrDeleted() throws Exception {
		LoginEntity bob = Tests.register("Bob");
		String photo = publish(bob, 1, "2").get(0);
		LoginEntity ann = Tests.login("Ann");
		// The controller is kept so that pause and resume can make the viewer show new comments.
		ActivityController<PhotoCommentActivity> controller = view(wall(bob.getUser().getId()), 0);
		PhotoCommentActivity viewer = controller.get();

		comment(viewer, "太美了");
		assertEquals("评论成功!", ShadowToast.getTextOfLatestToast());
		// Commenting notifies the photo's owner with a replyRecord from the commenter.
		assertTrue(notified(bob, "replyRecord", ann));
		// In this test the new comment shows on the page only after a pause and resume.
		controller.pause().resume();
		Tests.waitFor("the comment on the page", () -> contents(comments(page(viewer, 0))).contains("太美了"));
		// Ann's comment is the only one, so it is at index 0.
		CommentEntity mine = comments(page(viewer, 0)).getDataSource().get(0);

		Dialog menu = tapComment(page(viewer, 0), 0);
		// For the viewer's own comment, the second action removes it, as the end of this test
		// shows.
		assertEquals(List.of("回复", "删除"), buttons(menu));
		press(menu, "回复");
		Intent reply = shadowOf(viewer).getNextStartedActivity();
		assertEquals(PhotoReplyActivity.class.getName(), reply.getComponent().getClassName());
		assertEquals(photo, reply.getStringExtra("photoId"));
		assertEquals(mine.getId(), reply.getStringExtra("replyId"));
		// hfUserId carries the author of the comment being answered, which is Ann here.
		assertEquals(ann.getUser().getId(), reply.getStringExtra("hfUserId"));
		// The reply screen is built from the recorded intent, since Robolectric does not launch it
		// by itself.
		send(Robolectric.buildActivity(PhotoReplyActivity.class, reply).setup().get(), "谢谢");
		controller.pause().resume();
		Tests.waitFor("the reply under the comment", () -> contents(comments(page(viewer, 0))).equals(List.of("太美了", "谢谢")));
		// The reply keeps the answered comment's id as its replyId.
		assertEquals(mine.getId(), comments(page(viewer, 0)).getDataSource().get(1).getReplyId());

		// The adapter is captured before the deletion. The wait below polls this same instance, so
		// the removal shows in place, without a pause and resume.
		PhotoCommentAdapter adapter = comments(page(viewer, 0));
		press(tapComment(page(viewer, 0), 1), "删除");
		Tests.waitFor("the reply gone", () -> contents(adapter).equals(List.of("太美了")));
		// Only the original comment is left on the server.
		assertEquals(1, service.invokePhoto("", photo).get(0).getCommentList().size());
	}

	@Test
	public void someoneElsesPhotoCommentOffersTheirHomeAndCannotBeDeleted() throws Exception {
		LoginEntity bob = Tests.register("Bob");
		String photo = publish(bob, 1, "2").get(0);
		LoginEntity carl = Tests.register("Carl");
		CommentEntity theirs = service.invokePhotoComment(carl.getSessionId(), photo, "路过", "", "");
		LoginEntity ann = Tests.login("Ann");
		PhotoCommentActivity viewer = view(wall(bob.getUser().getId()), 0).get();
		// Waits for Carl's comment before tapping it, because the page loads it after opening.
		Tests.waitFor("the comment", () -> comments(page(viewer, 0)).getCount() == 1);

		Dialog menu = tapComment(page(viewer, 0), 0);
		// On another user's comment, the second action opens their home page instead of deleting.
		assertEquals(List.of("回复", "查看TA"), buttons(menu));
		press(menu, "查看TA");
		Intent home = shadowOf(viewer).getNextStartedActivity();
		assertEquals(UserHomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(carl.getUser().getId(), home.getStringExtra("userId"));

		try {
			// The menu offers no delete here, so the service is called directly and must refuse
			// with a ServiceException carrying the message asserted below.
			service.invokeDelPhotoComment(ann.getSessionId(), theirs.getId());
			fail("someone else's comment deleted");
		} catch (ServiceException e) {
			assertEquals("只能删除自己的评论", e.getMessage());
		}
		// The refused delete left the comment in place.
		assertEquals(1, service.invokePhoto("", photo).get(0).getCommentList().size());
	}

	@Test
	public void anEmptyPhotoCommentIsRefusedAndTheReplyScreenCloses() throws Exception {
		LoginEntity bob = Tests.register("Bob");
		String photo = publish(bob, 1, "2").get(0);
		Tests.login("Ann");
		PhotoCommentActivity viewer = view(wall(bob.getUser().getId()), 0).get();
		// The empty text is still submitted. The toast text is asserted, and the server stores no
		// comment.
		comment(viewer, "");
		assertEquals("评论失败!", ShadowToast.getTextOfLatestToast());
		assertTrue(service.invokePhoto("", photo).get(0).getCommentList().isEmpty());
	}
}
