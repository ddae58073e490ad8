/*
 * Robolectric tests drive the home screen's world and China tabs, a place's travel list and its
 * photo wall, with `Tests.server()` called before each test. `publish` registers an author and
 * adds travels, each with one photo record, to the server through `TravelService`. It appends
 * every title and photo id to the shared `titles` and `photos` fields in publish order, so tests
 * compare the screens against `newestFirst` slices of them. `home` and `openPlace` wait for the
 * `HttpTaskManager` pool to drain, then click a China cell to reach a place. `row` and `loadMore`
 * idle the main looper until a row is laid out or the list footer's hint settles.
 */
package com.melmezo.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melmezo.travel.R;
import com.melmezo.travel.Tests;
import com.melmezo.travel.common.adapter.HomeGridAdapter;
import com.melmezo.travel.common.adapter.HomeListAdapter;
import com.melmezo.travel.common.adapter.PhotoGridAdapter;
import com.melmezo.travel.common.adapter.PlaceListAdapter;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.PlaceDAO;
import com.melmezo.travel.service.dao.TravelDAO;
import com.melmezo.travel.service.entity.LoginEntity;
import com.melmezo.travel.service.entity.PhotoEntity;
import com.melmezo.travel.service.entity.PlaceEntity;
import com.melmezo.travel.service.entity.RecordEntity;
import com.melmezo.travel.service.entity.TravelEntity;
import com.melmezo.travel.service.net.HttpTaskManager;
import com.melmezo.travel.views.pull.PullToRefreshGridView;

import com.google.common.util.concurrent.MoreExecutors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Home's world and China tabs, a place's travels and its photo wall.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePlacesTest {

	/**
	 * Talks to the server directly, without the UI, both to publish travels and to read what the
	 * screens should show.
	 */
	private final TravelService service = new TravelService();

	/** what {@link #publish} put up, oldest first */
	private final List<String> titles = new ArrayList<>();
	/**
	 * Record ids returned by `photoAt`, appended in step with `titles`, so `photos.get(i)` was
	 * taken for the travel titled `titles.get(i)`.
	 */
	private final List<String> photos = new ArrayList<>();
	/**
	 * The traveller of the latest `publish` call; each call registers a new one and replaces it.
	 */
	private LoginEntity author;

	@Before
	public void setUp() {
		Tests.server();
	}

	/** A traveller publishes travels, each with one photo taken at the sub-place. */
	private List<String> publish(int count, String subPlaceId, String subPlaceName) throws Exception {
		// A new author per call, so a second `publish` in one test leaves `author` pointing at the
		// second traveller only.
		author = Tests.register("旅人");
		// A base-36 nanoTime tag keeps the titles of separate calls apart. For example, tag "abc"
		// with sub-place 西湖 and i = 0 gives "abc西湖0".
		String tag = Long.toString(System.nanoTime(), 36);
		List<String> added = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			String title = tag + subPlaceName + i;
			// The travel id returned here ties the photo record below to this travel.
			String travelId = service.invokeAddTravel(author.getSessionId(), title, "Robolectric;Android15", "2");
			// The photo is appended before the title, so the two lists stay the same length and in
			// the same order.
			photos.add(photoAt(author, travelId, subPlaceId, subPlaceName));
			titles.add(title);
			added.add(title);
		}
		return added;
	}

	/** A photo record at the sub-place, uploaded from a small PNG. */
	static String photoAt(LoginEntity who, String travelId, String subPlaceId, String subPlaceName) throws Exception {
		File png = File.createTempFile("photo", ".png");
		// The 40×30 size matches the width and height set on the record below.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff2e8b57);
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		RecordEntity r = new RecordEntity();
		r.setTravelId(travelId);
		r.setUserId(who.getUser().getId());
		r.setRecordType(6);
		// Time in whole seconds since the epoch, not milliseconds.
		r.setTime(String.valueOf(System.currentTimeMillis() / 1000));
		r.setDay("2024-05-01");
		r.setPlaceId(subPlaceId);
		r.setPlaceName(subPlaceName);
		r.setLat("0");
		r.setLng("0");
		r.setPic(png.getPath());
		r.setWidth(40);
		r.setHeight(30);
		// A fresh `TravelService` is used because this method is static and can't reach the
		// instance field; it returns the id of the created record.
		return new TravelService().invokeAddRecord(who.getSessionId(), r).getId();
	}

	/**
	 * Reverses a copy so `titles` and `photos` keep publish order for later slicing: [t0, t1, t2]
	 * gives [t2, t1, t0].
	 */
	private static <T> List<T> newestFirst(List<T> list) {
		List<T> copy = new ArrayList<>(list);
		Collections.reverse(copy);
		return copy;
	}

	private static List<String> titlesOf(List<TravelEntity> travels) {
		List<String> list = new ArrayList<>();
		for (TravelEntity t : travels) {
			list.add(t.getTitle());
		}
		return list;
	}

	private static List<String> idsOf(List<PhotoEntity> photos) {
		List<String> list = new ArrayList<>();
		for (PhotoEntity p : photos) {
			list.add(p.getId());
		}
		return list;
	}

	/**
	 * The target type at the call site picks the adapter class, so a mismatch only fails when the
	 * result is assigned.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T wrapped(ListView list) {
		// The cast needs the list to wrap its adapter for header and footer views, as these pull
		// lists do.
		return (T) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The list's child at the position (headers included), once laid out. */
	private static View row(ListView list, int position) {
		// Idles the main looper in 20 ms steps, at most 50 times (one second of looper time),
		// while layout is pending or the child for the position isn't created yet. `position`
		// counts header rows, so the child index is `position - firstVisiblePosition`.
		for (int i = 0; i < 50 && (list.isLayoutRequested() || list.getChildCount() <= position - list.getFirstVisiblePosition()); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		// If the row never appears within the 50 steps, the index is past the children and the
		// result is null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Waits until the list's load more has come back. */
	private static void loadMore(ListView list) {
		TextView hint = (TextView) list.findViewById(R.id.xlistview_footer_hint_textview);
		// A click on the footer content starts the next page's request.
		list.findViewById(R.id.xlistview_footer_content).performClick();
		// The footer hint going back to its normal text marks the request as answered, whether or
		// not it added rows.
		Tests.waitFor("the next page", () -> hint.getText().toString()
				.equals(list.getContext().getString(R.string.xlistview_footer_hint_normal)));
	}

	/**
	 * Home, once its three loads are in: they write the travel table that a place's screen pages
	 * through.
	 */
	private static HomeActivity home() {
		// `Tests.main(3)` with `Tests.module` yields the home module, as the cast shows.
		HomeActivity home = Tests.module(Tests.main(3));
		PlaceDAO places = new PlaceDAO(home);
		// The manager's private `pool` is read by reflection because it is the only sign of when
		// background requests finish.
		ThreadPoolExecutor pool = ReflectionHelpers.getField(HttpTaskManager.getInstance(), "pool");
		// An idle pool alone isn't enough, because results still have to reach the place table and
		// the grid. So it also waits for six stored places and six China cells, the six that
		// `chinaTabShowsThePlacesAtHomeAndACellOpensThatPlace` names.
		Tests.waitFor("home's loads", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
				&& places.query(null, null, null, null).size() == 6
				&& ((GridView) home.findViewById(R.id.zhongguoGridView)).getAdapter().getCount() == 6);
		return home;
	}

	/** Home's China tab, then the place's cell. */
	private static PlaceTravelActivity openPlace(String title) {
		HomeActivity home = home();
		home.findViewById(R.id.Tab_ZhongGuo).performClick();
		GridView grid = (GridView) home.findViewById(R.id.zhongguoGridView);
		HomeGridAdapter places = (HomeGridAdapter) grid.getAdapter();
		// Matches the cell by its place title and throws `AssertionError` if no cell has it.
		for (int i = 0; i < places.getCount(); i++) {
			if (places.getDataSource().get(i).getTitle().equals(title)) {
				// A view built by the adapter stands in for the cell, so the click doesn't depend
				// on the grid having laid out; position and id are both `i`.
				grid.performItemClick(places.getView(i, null, grid), i, i);
				return Tests.next(home);
			}
		}
		throw new AssertionError("no place " + title);
	}

	@Test
	public void worldTabListsTravelsAbroadRefreshesAndLoadsTheNextPage() throws Exception {
		// Eleven travels at sub-place 71 and one at 41. The assertions below expect the 71 travels
		// only in the world list and the 41 travel in the recommended feed.
		publish(11, "71", "浅草寺");
		String atHome = publish(1, "41", "西湖").get(0);
		// each worker runs as soon as it is handed over, so the recommended load is under way
		// before the world list asks for its own
		HttpTaskManager tasks = HttpTaskManager.getInstance();
		ExecutorService pool = ReflectionHelpers.getField(tasks, "pool");
		// Swapped in only while `home` starts up; the `finally` restores the thread pool even if
		// startup throws, because `home()` and other tests read `pool` as a `ThreadPoolExecutor`.
		ReflectionHelpers.setField(tasks, "pool", MoreExecutors.newDirectExecutorService());
		HomeActivity home;
		try {
			home = Tests.module(Tests.main(3));
		} finally {
			ReflectionHelpers.setField(tasks, "pool", pool);
		}
		home.findViewById(R.id.Tab_ShiJie).performClick();
		ListView list = (ListView) home.findViewById(R.id.shijieListView);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.INVISIBLE, home.findViewById(R.id.jingxuanListView).getVisibility());
		HomeListAdapter world = wrapped(list);
		// the world list loaded at the start, without a pull
		shadowOf(Looper.getMainLooper()).idle();
		// The first page holds ten: of t0..t10 it shows t10 down to t1, and the oldest, t0, waits
		// for the next page.
		assertEquals(newestFirst(titles.subList(1, 11)), titlesOf(world.getDataSource()));
		HomeListAdapter feed = wrapped((ListView) home.findViewById(R.id.jingxuanListView));
		// the recommended feed leaves the travels abroad to this tab
		Tests.waitFor("the recommended feed", () -> feed.getCount() > 0 && !(Boolean) ReflectionHelpers.getField(home, "isLoading"));
		List<String> recommended = titlesOf(feed.getDataSource());
		assertTrue(recommended.contains(atHome));
		// `titles.get(10)` is the newest sub-place 71 travel, so it would lead the feed if the
		// feed took travels abroad.
		assertFalse(recommended.contains(titles.get(10)));

		TextView hint = (TextView) list.findViewById(R.id.xlistview_header_hint_textview);
		// Dragging from near the top pulls the header past its threshold; the next line checks
		// that a refresh started.
		Tests.drag(list, 10, 600);
		assertEquals(home.getString(R.string.xlistview_header_hint_loading), hint.getText().toString());
		Tests.waitFor("the refresh", () -> hint.getText().toString().equals(home.getString(R.string.xlistview_header_hint_normal)));
		assertEquals(newestFirst(titles.subList(1, 11)), titlesOf(world.getDataSource()));
		// After the refresh the local travel table holds ten rows with state "5", one for each
		// travel on the refreshed page.
		assertEquals(10, new TravelDAO(home).query(null, "state = ?", new String[] { "5" }, null).size());

		loadMore(list);
		List<String> shown = titlesOf(world.getDataSource());
		// More than ten shows the next page added rows; `containsAll` then proves t0 arrived with
		// them.
		assertTrue(shown.size() > 10);
		assertTrue(shown.containsAll(titles.subList(0, 11)));
		assertFalse(shown.contains(atHome));
		// A set the same size as the list means no travel appears twice across the pages.
		assertEquals(shown.size(), new HashSet<>(shown).size());

		// Position 0 is the pull header, so position 1 is the first travel and matches data index
		// 0 below.
		list.performItemClick(row(list, 1), 1, 1);
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(TravelDetailSimpleActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(world.getDataSource().get(0).getId(), detail.getStringExtra("travelId"));
	}

	@Test
	public void chinaTabShowsThePlacesAtHomeAndACellOpensThatPlace() {
		HomeActivity home = home();
		home.findViewById(R.id.Tab_ZhongGuo).performClick();
		GridView grid = (GridView) home.findViewById(R.id.zhongguoGridView);
		assertEquals(View.VISIBLE, grid.getVisibility());
		HomeGridAdapter places = (HomeGridAdapter) grid.getAdapter();
		List<String> shown = new ArrayList<>();
		for (PlaceEntity p : places.getDataSource()) {
			shown.add(p.getTitle());
		}
		// The places and their order come from home's loads, not from anything this test
		// publishes.
		assertEquals(Arrays.asList("北京", "上海", "西安", "杭州", "成都", "丽江"), shown);
		assertEquals("上海", ((TextView) places.getView(1, null, grid).findViewById(R.id.homeGridItemTitleTextView)).getText().toString());

		// Cell 1 is 上海, whose place id "2" the next screen must receive.
		grid.performItemClick(places.getView(1, null, grid), 1, 1);
		PlaceTravelActivity place = Tests.next(home);
		assertEquals("2", place.getIntent().getStringExtra("placeId"));
		assertFalse(place.isFinishing());
	}

	@Test
	public void aPlaceListsItsTravelsNewestFirstLoadsMoreAndLeadsToItsPhotosAuthorsAndTravels() throws Exception {
		// Sub-place 61 sits under 丽江, whose place id "6" appears below in the photo count and the
		// wall's extra.
		publish(11, "61", "丽江古城");
		PlaceTravelActivity place = openPlace("丽江");
		ListView list = (ListView) place.findViewById(R.id.placeListView);
		PlaceListAdapter adapter = wrapped(list);
		Tests.waitFor("the first page", () -> titlesOf(adapter.getDataSource()).equals(newestFirst(titles.subList(1, 11))));
		// At least the eleven photos just published; the count may include more.
		int total = service.invokePlacePhotoCount("6");
		assertTrue(total >= 11);
		// List position 1 is the place header under the pull header, and it shows the server's
		// count in a "共N张照片" sentence.
		Tests.waitFor("the photo count", () -> ((TextView) row(list, 1).findViewById(R.id.placeListHeaderPictureCountTextView))
				.getText().toString().equals("共" + total + "张照片"));
		View header = row(list, 1);
		assertEquals("丽江", ((TextView) header.findViewById(R.id.placeListHeaderTitleTextView)).getText().toString());

		loadMore(list);
		assertTrue(titlesOf(adapter.getDataSource()).containsAll(titles));
		// Every shown travel is also stored locally with state "6", so the two counts match.
		assertEquals(adapter.getDataSource().size(), new TravelDAO(place).query(null, "state = ?", new String[] { "6" }, null).size());

		row(list, 1).findViewById(R.id.placeListHeaderPictureCountTextView).performClick();
		Intent wall = shadowOf(place).getNextStartedActivity();
		assertEquals(PlacePhotoActivity.class.getName(), wall.getComponent().getClassName());
		assertEquals("6", wall.getStringExtra("placeId"));
		// Position 2 is the first travel, below the pull header and the place header; its author
		// area opens that author's home.
		row(list, 2).findViewById(R.id.authorLayout).performClick();
		Intent user = shadowOf(place).getNextStartedActivity();
		assertEquals(UserHomeActivity.class.getName(), user.getComponent().getClassName());
		assertEquals(author.getUser().getId(), user.getStringExtra("userId"));
		// The same position opens the detail of data index 0.
		list.performItemClick(row(list, 2), 2, 2);
		Intent detail = shadowOf(place).getNextStartedActivity();
		assertEquals(TravelDetailSimpleActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(adapter.getDataSource().get(0).getId(), detail.getStringExtra("travelId"));
	}

	@Test
	public void aPlaceListsOnlyItsOwnTravelsAndLeavesTheUsersTravelsOnThePhone() throws Exception {
		// A logged-in user with a travel kept only on the phone, which the place screens must
		// leave alone.
		Tests.login("本地");
		String mine = Tests.localTravel("还没同步的游记");
		publish(1, "61", "丽江古城");
		PlaceTravelActivity lijiang = openPlace("丽江");
		PlaceListAdapter lijiangs = wrapped((ListView) lijiang.findViewById(R.id.placeListView));
		Tests.waitFor("丽江's travels", () -> lijiangs.getDataSource().size() > 0);
		// Loading a place's travels into the table didn't delete the user's local travel.
		assertNotNull(new TravelDAO(lijiang).getOne(null, "id = ?", new String[] { mine }));

		// 上海 has no travels: its list is empty, not the last place's
		assertTrue(service.invokePlaceTravels("2", 10, 1).isEmpty());
		PlaceTravelActivity shanghai = openPlace("上海");
		PlaceListAdapter shanghais = wrapped((ListView) shanghai.findViewById(R.id.placeListView));
		ThreadPoolExecutor pool = ReflectionHelpers.getField(HttpTaskManager.getInstance(), "pool");
		// Waits for the pool to empty and then idles the main looper, so an empty list means the
		// answer arrived empty and not that it is still loading.
		Tests.waitFor("上海's travels", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shanghais.getDataSource().size());
		assertNotNull(new TravelDAO(shanghai).getOne(null, "id = ?", new String[] { mine }));
	}

	@Test
	public void aPlacesTravelsLoadToTheEndWithoutRepeats() throws Exception {
		publish(11, "51", "宽窄巷子");
		PlaceTravelActivity place = openPlace("成都");
		ListView list = (ListView) place.findViewById(R.id.placeListView);
		PlaceListAdapter adapter = wrapped(list);
		// Ten is one full first page.
		Tests.waitFor("the first page", () -> adapter.getDataSource().size() == 10);
		int before;
		// Keeps loading until a load adds no rows; with eleven travels this takes one load that
		// adds rows and one that adds none.
		do {
			before = adapter.getDataSource().size();
			loadMore(list);
		} while (adapter.getDataSource().size() > before);
		List<String> shown = titlesOf(adapter.getDataSource());
		assertTrue(shown.containsAll(titles));
		// Set size equal to list size shows that no page repeated a travel.
		assertEquals(shown.size(), new HashSet<>(shown).size());
		// one more at the end changes nothing
		loadMore(list);
		// An extra load at the end neither duplicates nor drops a row.
		assertEquals(shown, titlesOf(adapter.getDataSource()));
	}

	@Test
	public void aPlacesPhotoWallPagesThroughItsPhotosAndOpensThePhotoViewer() throws Exception {
		// Sub-place 42 is published under 杭州, the place opened next.
		publish(11, "42", "灵隐寺");
		PlaceTravelActivity place = openPlace("杭州");
		PlaceListAdapter adapter = wrapped((ListView) place.findViewById(R.id.placeListView));
		Tests.waitFor("the travels", () -> adapter.getDataSource().size() > 0);
		PlacePhotoActivity wall = openWall(place);
		PullToRefreshGridView pull = (PullToRefreshGridView) wall.findViewById(R.id.photo_grid);
		GridView grid = pull.getRefreshableView();
		PhotoGridAdapter cells = (PhotoGridAdapter) grid.getAdapter();
		// The wall's first page shows the ten newest photos, photos[10] down to photos[1].
		Tests.waitFor("the first page", () -> idsOf(cells.getDataSource()).equals(newestFirst(photos.subList(1, 11))));

		// scrolling to the last photo loads the next page
		grid.setSelection(9);
		// Selecting the tenth cell reaches the end of the first page, which fetches photos[0].
		Tests.waitFor("the next page", () -> cells.getCount() > 10);
		assertTrue(idsOf(cells.getDataSource()).containsAll(photos));

		// The first cell holds the newest photo, `photos.get(10)`, which the viewer must receive.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent viewer = shadowOf(wall).getNextStartedActivity();
		assertEquals(PhotoCommentActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(photos.get(10), viewer.getStringExtra("photoId"));
		assertEquals(1, viewer.getIntExtra("type", 0));
	}

	/**
	 * The picture count on the place header opens the wall, and `Tests.next` returns the activity
	 * it started.
	 */
	private static PlacePhotoActivity openWall(PlaceTravelActivity place) {
		ListView list = (ListView) place.findViewById(R.id.placeListView);
		row(list, 1).findViewById(R.id.placeListHeaderPictureCountTextView).performClick();
		return Tests.next(place);
	}
}
