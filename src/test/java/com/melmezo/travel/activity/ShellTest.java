/*
 * Tests of the splash screen, the side menu that swaps modules, and the recommended feed's refresh
 * and paging. `publish` registers a fresh traveller and adds public travels whose titles are
 * recorded in publish order, newest last. The tests then compare the splash's feed cache and the
 * home adapter with that list.
 */
package com.melmezo.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.request.Request;
import com.melmezo.travel.R;
import com.melmezo.travel.Tests;
import com.melmezo.travel.common.adapter.HomeListAdapter;
import com.melmezo.travel.common.update.TravelUpdateService;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.TravelDAO;
import com.melmezo.travel.service.entity.TravelEntity;
import com.melmezo.travel.utils.DensityUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The shell: the splash, the side menu between the modules, the recommended feed.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

	/**
	 * A new test instance is made for each test, so this list holds only the titles that test
	 * published, in publish order.
	 */
	private final List<String> titles = new ArrayList<>();

	/** A traveller publishes some travels, the newest last. */
	private void publish(int count) {
		String session = Tests.register("旅人").getSessionId();
		String tag = Long.toString(System.nanoTime(), 36);
		for (int i = 0; i < count; i++) {
			titles.add(tag + "游记" + i);
			// `titles.get(i)` lines up with the loop index only because each test calls `publish`
			// once, on an empty list.
			new TravelService().invokeAddTravel(session, titles.get(i), "Robolectric;Android15", "2");
		}
	}

	@Before
	public void setUp() {
		Tests.server();
	}

	@Test
	public void splashShowsTheDefaultBackgroundCachesTheNewestTenTravelsThenOpensTheMainScreen() {
		publish(11);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ImageView cover = (ImageView) welcome.findViewById(R.id.welcomeCoverView);
		// the random local cover gives way to the server's default background, loaded by Glide
		Tests.waitFor("the default background", () -> cover.getTag() instanceof Request && ((Request) cover.getTag()).isComplete());
		TravelDAO dao = new TravelDAO(welcome);
		// the newest ten, once this feed is in (a task of the test before may write its own cache first)
		Tests.waitFor("the feed cache", () -> {
			List<String> cached = new ArrayList<>();
			// Cached feed rows are the ones with state "4".
			for (TravelEntity t : dao.query(null, "state = ?", new String[] { "4" }, null)) {
				cached.add(t.getTitle());
			}
			// Of 11 titles, the newest ten are indices 1 to 10. Any extra or missing cached title
			// breaks the equality, so the wait lasts until the cache holds exactly these ten.
			return titles.subList(1, 11).equals(sortedLike(titles, cached));
		});

		// Advancing the clock 2 s lets the splash's delayed step start the main screen and the
		// update service.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertEquals(TravelUpdateService.class.getName(), shadowOf(welcome).getNextStartedService().getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	private static List<String> sortedLike(List<String> order, List<String> items) {
		List<String> sorted = new ArrayList<>(items);
		// Orders items by their index in `order`; a title not in it gets -1 and sorts first.
		sorted.sort((a, b) -> order.indexOf(a) - order.indexOf(b));
		return sorted;
	}

	@Test
	public void sideMenuOpensHomeForAGuestAndTheOtherModulesOnceLoggedIn() {
		MainActivity main = Tests.main(3);
		assertTrue(Tests.module(main) instanceof HomeActivity);
		ListView menu = (ListView) main.findViewById(R.id.navigationListView);
		// The menu's container is 250 dp wide, converted to pixels for this screen.
		assertEquals(DensityUtil.dip2px(main, 250), ((View) menu.getParent()).getWidth());

		// For a guest, item 1 opens login instead of a module, and Home stays in place.
		menu.performItemClick(menu.getChildAt(1), 1, 1);
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(Tests.module(main) instanceof HomeActivity);

		Tests.login("Ann");
		// Once logged in, item 1 opens settings and item 3 returns to Home.
		menu.performItemClick(menu.getChildAt(1), 1, 1);
		assertTrue(Tests.module(main) instanceof SettingActivity);
		menu.performItemClick(menu.getChildAt(3), 3, 3);
		assertTrue(Tests.module(main) instanceof HomeActivity);
	}

	@Test
	public void recommendedFeedRefreshesAndLoadsTheNextPage() {
		publish(12);
		HomeActivity home = Tests.module(Tests.main(3));
		ListView list = (ListView) home.findViewById(R.id.jingxuanListView);
		HomeListAdapter adapter = (HomeListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// the screen refreshes on opening; pulling down refreshes again
		Tests.waitFor("the first page", () -> adapter.getCount() == 10 && titleAt(adapter, 0).equals(titles.get(11))
				&& !(Boolean) ReflectionHelpers.getField(home, "isLoading"));
		TextView hint = (TextView) list.findViewById(R.id.xlistview_header_hint_textview);
		// Dragging from y=10 to y=600 pulls the header far enough to start a refresh.
		Tests.drag(list, 10, 600);
		assertEquals(home.getString(R.string.xlistview_header_hint_loading), hint.getText().toString());
		Tests.waitFor("the refresh", () -> hint.getText().toString().equals(home.getString(R.string.xlistview_header_hint_normal)));
		assertEquals(10, adapter.getCount());

		// Tapping the footer loads the next page; after that, all 12 published titles must be in
		// the adapter.
		list.findViewById(R.id.xlistview_footer_content).performClick();
		Tests.waitFor("the second page", () -> adapter.getCount() > 10);
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			shown.add(titleAt(adapter, i));
		}
		assertTrue(shown.containsAll(titles));
	}

	private static String titleAt(HomeListAdapter adapter, int i) {
		return adapter.getDataSource().get(i).getTitle();
	}
}
