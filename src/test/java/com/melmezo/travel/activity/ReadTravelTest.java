/*
 * Robolectric tests of reading a published travel. publish() stores a two-day travel of eight
 * records through TravelService and keeps the server's copies in records, in list order. Each test
 * then opens TravelDetailSimpleActivity from the home feed or from an intent, and checks the
 * cover, the record list with its popup title bar and navigator, the route map, likes on the
 * travel and its photos, and paging in BrowserActivity. The fields title, travelId and records are
 * filled by publish and read by the helpers, so each test calls publish first. Views are driven
 * with clicks, drags and built touch events, and the main looper is idled so posted work runs.
 * Server state is then checked through the service, and local state through RecordDAO.
 */
package com.melmezo.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.melmezo.travel.R;
import com.melmezo.travel.Tests;
import com.melmezo.travel.common.adapter.HomeListAdapter;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.RecordDAO;
import com.melmezo.travel.service.entity.LoginEntity;
import com.melmezo.travel.service.entity.RecordEntity;
import com.melmezo.travel.utils.StringUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * Reading a travel: its records and navigator, the route map, likes and the full-screen record
 * browser.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadTravelTest {

	/**
	 * Writes the travel and its records, and reads back counts to compare with what the screens
	 * show.
	 */
	private final TravelService service = new TravelService();
	/**
	 * The title and id of the travel publish() created, both set only by publish().
	 */
	private String title;
	private String travelId;
	/** the records as the server stored them, in the order of the list */
	private final List<RecordEntity> records = new ArrayList<>();

	@Before
	public void setUp() {
		Tests.server();
	}

	/**
	 * An author publishes a travel of two days through the app's service, the records as the
	 * phone's editor makes them: day 1 with a place, its photo, a text and a photo taken at another
	 * place; day 2 with a place and its photo.
	 */
	private void publish() throws Exception {
		LoginEntity author = Tests.register("作者");
		// The base-36 nanoTime suffix keeps the title distinct per test. The feed is still
		// searched by travelId, not by title.
		title = "游记" + Long.toString(System.nanoTime(), 36);
		travelId = service.invokeAddTravel(author.getSessionId(), title, "Robolectric;Android15", "2");
		String userId = author.getUser().getId();
		// Record indexes used later: 0 day 1, 1 place, 2 photo, 3 text, 4 photo at another place,
		// 5 day 2, 6 place, 7 photo.
		add(author, day(userId, "2024-05-01"));
		add(author, place(userId, "2024-05-01", "11", "天安门", "39.9087", "116.3975", 4));
		add(author, photo(userId, "2024-05-01", "天安门", "39.9087", "116.3975"));
		add(author, text(userId, "2024-05-01", "人很多"));
		add(author, photo(userId, "2024-05-01", "颐和园", "39.9999", "116.2755"));
		add(author, day(userId, "2024-05-02"));
		add(author, place(userId, "2024-05-02", "31", "兵马俑", "34.3841", "109.2785", 0));
		add(author, photo(userId, "2024-05-02", "兵马俑", "34.3841", "109.2785"));
	}

	private void add(LoginEntity author, RecordEntity r) throws Exception {
		// The row is 1-based and follows insertion order, so the first record gets row 1.
		r.setTravelId(travelId);
		r.setRow(records.size() + 1);
		// Day records already carry a time. Other records get the day's start in seconds plus 600
		// per row, so row 3 is 1800 seconds after the day's start and times increase down the
		// list.
		if (r.getTime() == null) {
			r.setTime(String.valueOf(StringUtils.convertYYMMDDtoSeconds(r.getDay()) + 600 * r.getRow()));
		}
		// Keeps the server's returned entity, with its id, so tests can look records up by index.
		records.add(service.invokeAddRecord(author.getSessionId(), r));
	}

	private static RecordEntity record(String userId, String day) {
		RecordEntity r = new RecordEntity();
		r.setUserId(userId);
		r.setDay(day);
		// Empty info is the default; place and text records set their own.
		r.setInfo("");
		return r;
	}

	private static RecordEntity day(String userId, String day) {
		RecordEntity r = record(userId, day);
		r.setRecordType(1);
		// A day marker is stamped at the start of its day, in seconds.
		r.setTime(String.valueOf(StringUtils.convertYYMMDDtoSeconds(day)));
		return r;
	}

	private static RecordEntity place(String userId, String day, String placeId, String name, String lat, String lng,
			int stars) {
		RecordEntity r = record(userId, day);
		r.setType("place");
		r.setPlaceId(placeId);
		r.setPlaceName(name);
		r.setLat(lat);
		r.setLng(lng);
		// The first place gets 4 stars and the second 0, which the map test relies on to show or
		// hide the star view.
		r.setEvaluate(stars);
		r.setInfo(name + "一游");
		return r;
	}

	private static RecordEntity photo(String userId, String day, String placeName, String lat, String lng)
			throws Exception {
		RecordEntity r = record(userId, day);
		r.setType("photo");
		r.setPlaceName(placeName);
		r.setLat(lat);
		r.setLng(lng);
		// A real PNG is written because the record's pic is given as a file path. deleteOnExit
		// removes it when the JVM ends.
		File png = File.createTempFile("photo", ".png");
		png.deleteOnExit();
		// The 40 by 30 size matches the width and height set on the record below.
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		ImageIO.write(image, "png", png);
		r.setPic(png.getPath());
		r.setWidth(40);
		r.setHeight(30);
		return r;
	}

	private static RecordEntity text(String userId, String day, String info) {
		RecordEntity r = record(userId, day);
		r.setType("text");
		r.setInfo(info);
		return r;
	}

	/** Opens the travel from the recommended feed, as a reader does. */
	private TravelDetailSimpleActivity openFromFeed() {
		// Module index 3 of the main screen is expected to be HomeActivity, as the cast requires.
		HomeActivity home = Tests.module(Tests.main(3));
		ListView feed = (ListView) home.findViewById(R.id.jingxuanListView);
		// The feed has header views, so its adapter is unwrapped to reach the data list.
		HomeListAdapter adapter = (HomeListAdapter) ((HeaderViewListAdapter) feed.getAdapter()).getWrappedAdapter();
		Tests.waitFor("the travel in the feed", () -> indexIn(adapter) >= 0);
		// Adding one skips a header row that sits ahead of the data in the list.
		int pos = indexIn(adapter) + 1;
		feed.performItemClick(null, pos, pos);
		TravelDetailSimpleActivity detail = Tests.next(home);
		// The detail list holds one row more than the stored records. Waiting on that count means
		// every record has loaded.
		Tests.waitFor("the records", () -> list(detail).getCount() == records.size() + 1);
		return detail;
	}

	private int indexIn(HomeListAdapter adapter) {
		for (int i = 0; i < adapter.getDataSource().size(); i++) {
			// Matched by id, since another test's travel can also be in the feed.
			if (adapter.getDataSource().get(i).getId().equals(travelId)) {
				return i;
			}
		}
		return -1;
	}

	private static ListView list(TravelDetailSimpleActivity detail) {
		return (ListView) detail.findViewById(R.id.detail_ListView);
	}

	/** Taps the cover: the screen turns to the record list. */
	private static ListView showList(TravelDetailSimpleActivity detail) {
		// The tap flips the screen's ViewFlipper to child 1, the list, as the first test asserts.
		detail.findViewById(R.id.detail_cover_ImageLoadView).performClick();
		// One second of looper time lets the flip and the list layout finish.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return list(detail);
	}

	/** The row view at a position of the list, laid out on screen. */
	private static View row(ListView list, int pos) {
		// The row only exists as a child after scrolling and a looper idle. The child index is
		// relative to the first visible row.
		list.setSelection(pos);
		ShadowLooper.idleMainLooper();
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static int imageOf(ImageView view) {
		// Resource id the drawable came from, for comparing with R.drawable constants.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/** The system draws the screen (Robolectric does not by itself); the map loads on its first drawing. */
	private static void draw(TravelDetailSimpleActivity detail) {
		View decor = detail.getWindow().getDecorView();
		// The bitmap matches the decor's size, so the decor must already be laid out; a zero-sized
		// bitmap cannot be created.
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void readerOpensATravelFromTheFeedAndFindsADayThroughTheNavigator() throws Exception {
		publish();
		TravelDetailSimpleActivity detail = openFromFeed();
		assertEquals(title, text(detail.getWindow().getDecorView(), R.id.detal_title_TextView));
		// cTime is in seconds and is multiplied by 1000 to get milliseconds before formatting.
		String created = StringUtils.convertSecondsToYYMMDDString(Long.parseLong(service.invokeTravel(travelId).getcTime()) * 1000);
		// The bracketed counts match publish(): two day records and three photo records.
		assertEquals("作者  " + created + "  [2天3图]", text(detail.getWindow().getDecorView(), R.id.detail_author_time_count_TextView));
		// A freshly published travel has zero views, likes and comments.
		assertEquals("浏览0  称赞0  评论0", text(detail.getWindow().getDecorView(), R.id.detail_browser_comment_zan_TextView));

		ListView list = showList(detail);
		// Child 1 of the flipper is the record list.
		assertEquals(1, ((ViewFlipper) detail.findViewById(R.id.detail_root_ViewFlipper)).getDisplayedChild());
		// Rows 0, 1, 3 and 5 are the records at those indexes: day 1, its place, the text and day
		// 2.
		assertEquals("第1天", text(row(list, 0), R.id.dayTextView));
		assertEquals("天安门", text(row(list, 1), R.id.placeTextView));
		assertEquals("人很多", text(row(list, 3), R.id.browserItemTextView));
		assertEquals("第2天", text(row(list, 5), R.id.dayTextView));
		// Back at the top so that the title bar checks start from the list's first row.
		list.setSelection(0);
		ShadowLooper.idleMainLooper();

		// the title bar comes with the list, leaves when the reader pushes the list up, returns when pulled down
		PopupWindow titleBar = ReflectionHelpers.getField(detail, "popupwindow");
		// The title bar is a PopupWindow held in a private field, so it is read by reflection.
		assertTrue(titleBar.isShowing());
		assertEquals(title, text(titleBar.getContentView(), R.id.popup_title_TextView));
		// Dragging from y 300 to 100 pushes the list up.
		Tests.drag(list, 300, 100);
		assertFalse(titleBar.isShowing());
		Tests.drag(list, 100, 300);
		assertTrue(titleBar.isShowing());

		// the navigator lists the days and places; a tap jumps the list to that day
		titleBar.getContentView().findViewById(R.id.popup_navigation_ImageButton).performClick();
		View navigator = detail.findViewById(R.id.popupView);
		assertEquals(View.VISIBLE, navigator.getVisibility());
		ListView days = (ListView) detail.findViewById(R.id.navigation_ListView);
		// One second of looper time lays out the navigator's rows before their children are read.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		List<String> entries = new ArrayList<>();
		for (int i = 0; i < days.getAdapter().getCount(); i++) {
			entries.add(text(days.getChildAt(i), R.id.timeTextView));
		}
		// The navigator lists only days and places plus an end entry; photo and text records are
		// left out.
		assertEquals(List.of("Day 1", "天安门", "Day 2", "兵马俑", "End"), entries);
		// Entry 2 is Day 2, and the list's row 5 is the day 2 record.
		days.performItemClick(days.getChildAt(2), 2, 2);
		// Choosing an entry also hides the navigator.
		assertEquals(View.GONE, navigator.getVisibility());
		Tests.waitFor("the jump to day 2", () -> list.getFirstVisiblePosition() == 5);
	}

	@Test
	public void aLinkToARecordOpensTheListThereAndALinkToACommentOpensTheComments() throws Exception {
		publish();
		// a notification opens a travel not seen before: it is fetched, then its records
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TravelDetailSimpleActivity.class)
				.putExtra("travelId", travelId).putExtra("recordId", records.get(6).getId()).putExtra("commentId", "77");
		TravelDetailSimpleActivity detail = Robolectric.buildActivity(TravelDetailSimpleActivity.class, intent).setup().get();
		// Child 1 showing means the travel and its records were fetched and the list is on screen.
		Tests.waitFor("the jump to the record", () -> ((ViewFlipper) detail.findViewById(R.id.detail_root_ViewFlipper)).getDisplayedChild() == 1);
		assertEquals(title, text(detail.getWindow().getDecorView(), R.id.detal_title_TextView));
		ShadowLooper.idleMainLooper();
		// The list lands with record 6's row first.
		assertEquals(6, list(detail).getFirstVisiblePosition());
		// A commentId extra also makes the screen start TravelCommentActivity with both ids.
		Intent comments = shadowOf(detail).getNextStartedActivity();
		assertEquals(TravelCommentActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("77", comments.getStringExtra("commentId"));
		assertEquals(travelId, comments.getStringExtra("travelId"));
	}

	@Test
	public void theRouteMapMarksPlacesAndPhotosAndStepsThroughThem() throws Exception {
		publish();
		TravelDetailSimpleActivity detail = openFromFeed();
		View mapButton = detail.findViewById(R.id.popupmapLinear);
		// The map button is already visible on the cover, before the list is shown.
		assertEquals(View.VISIBLE, mapButton.getVisibility());
		showList(detail);
		mapButton.performClick();
		// Two seconds let the switch from the list to the map finish.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(View.GONE, list(detail).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.mapframlayout).getVisibility());
		draw(detail);

		// a marker for each place and for the photo taken elsewhere, in the order of the travel
		List<Marker> markers = ReflectionHelpers.getField(detail, "markerList");
		List<LatLng> points = new ArrayList<>();
		for (Marker m : markers) {
			points.add(m.getPosition());
		}
		// The photos at their place's coordinates get no marker of their own, so there are three
		// markers.
		assertEquals(List.of(new LatLng(39.9087, 116.3975), new LatLng(39.9999, 116.2755), new LatLng(34.3841, 109.2785)), points);
		MapView map = (MapView) detail.findViewById(R.id.map);
		// The camera is zoomed out far enough to take in stops about five degrees of latitude
		// apart.
		assertTrue(map.getMap().getCameraPosition().zoom < 10);

		// stepping: the panel shows the record of each stop
		View panel = detail.findViewById(R.id.ll_showinfo);
		// The first next already goes to the second marker.
		detail.findViewById(R.id.map_next).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals("颐和园", text(panel, R.id.tv_placename));
		// The line image shows while the route is being stepped through.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_lineIMG).getVisibility());
		detail.findViewById(R.id.map_next).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("兵马俑", text(panel, R.id.tv_placename));
		// The panel shows the record's day, and its info as place() built it.
		assertEquals("2024-05-02", text(panel, R.id.tv_time));
		assertEquals("兵马俑一游", text(panel, R.id.tv_info));
		// The star view is hidden for the 0-star place and shown for the 4-star one.
		assertEquals(View.GONE, detail.findViewById(R.id.tv_placeStarView).getVisibility());
		detail.findViewById(R.id.map_pre).performClick();
		// Two steps back from the third stop reach the first.
		detail.findViewById(R.id.map_pre).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("天安门", text(panel, R.id.tv_placename));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_placeStarView).getVisibility());
		// before the first stop the route starts over
		detail.findViewById(R.id.map_pre).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		// Starting over hides the panel but keeps all three markers.
		assertEquals(3, markers.size());

		// playing starts at the first stop; pausing holds there
		ImageView play = (ImageView) detail.findViewById(R.id.map_pause);
		play.performClick();
		ShadowLooper.idleMainLooper();
		// While playing, the button shows the pause image.
		assertEquals(R.drawable.map_pause, imageOf(play));
		assertEquals("天安门", text(panel, R.id.tv_placename));
		play.performClick();
		ShadowLooper.idleMainLooper();
		// The second tap shows the play image again, and the panel stays on the first stop.
		assertEquals(R.drawable.map_play, imageOf(play));
		assertEquals("天安门", text(panel, R.id.tv_placename));

		// back to the list
		detail.findViewById(R.id.popupmapLinear).performClick();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, list(detail).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.mapframlayout).getVisibility());
	}

	@Test
	public void aReaderLikesATravelAndTakesTheLikeBack() throws Exception {
		publish();
		Tests.login("读者");
		TravelDetailSimpleActivity detail = openFromFeed();
		ImageView zan = (ImageView) detail.findViewById(R.id.zanCountImageView);
		View zanButton = detail.findViewById(R.id.zanLinear);

		zanButton.performClick();
		// Waits for the button to be clickable again as well, so the request has finished before
		// the next tap.
		Tests.waitFor("the like", () -> zanButton.isClickable() && imageOf(zan) == R.drawable.dianzan_hou);
		// Idling again and re-asserting shows that no later callback resets the icon.
		ShadowLooper.idleMainLooper();
		assertEquals(R.drawable.dianzan_hou, imageOf(zan));
		// The server's count, a string, follows the like.
		assertEquals("1", service.invokeTravel(travelId).getRecommendCount());

		zanButton.performClick();
		// The second tap takes the like back, and both the icon and the count return.
		Tests.waitFor("the like taken back", () -> zanButton.isClickable() && imageOf(zan) == R.drawable.dianzan_qian_icon);
		ShadowLooper.idleMainLooper();
		assertEquals(R.drawable.dianzan_qian_icon, imageOf(zan));
		assertEquals("0", service.invokeTravel(travelId).getRecommendCount());
	}

	@Test
	public void aGuestWhoLikesTheTravelOrAPhotoIsAskedToLogIn() throws Exception {
		publish();
		TravelDetailSimpleActivity detail = openFromFeed();
		detail.findViewById(R.id.zanLinear).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// Confirming the dialog opens LoginActivity.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		ListView list = showList(detail);
		// Resetting ensures the dialog checked next comes from the photo tap, not from the earlier
		// one.
		ShadowAlertDialog.reset();
		// Row 2 is the first photo record.
		row(list, 2).findViewById(R.id.zanItemLinears).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The guest's taps left the travel's like count unchanged.
		assertEquals("0", service.invokeTravel(travelId).getRecommendCount());
	}

	@Test
	public void aReaderLikesAPhotoInTheList() throws Exception {
		publish();
		Tests.login("读者");
		TravelDetailSimpleActivity detail = openFromFeed();
		ListView list = showList(detail);
		View photo = row(list, 2);
		TextView count = (TextView) photo.findViewById(R.id.zanItemTextView);
		ImageView icon = (ImageView) photo.findViewById(R.id.zanItemImageView);
		assertEquals("0", count.getText().toString());

		photo.findViewById(R.id.zanItemLinears).performClick();
		// The count on the row changes on the tap itself, before any wait.
		assertEquals("1", count.getText().toString());
		// RecordDAO reads the app's local copy of the record, where the liked flag and count are
		// stored.
		RecordDAO dao = new RecordDAO(detail);
		String id = records.get(2).getId();
		Tests.waitFor("the like stored", () -> dao.getOne(null, "id = ?", new String[] { id }).getZaned() == 1);
		assertEquals(1, dao.getOne(null, "id = ?", new String[] { id }).getRecommendCount());
		assertEquals(R.drawable.zan4, imageOf(icon));
		// invokeRecords returns the records in list order, so index 2 is the liked photo.
		assertEquals(1, service.invokeRecords(null, travelId, "1").get(2).getRecommendCount());

		photo.findViewById(R.id.commentItemLinears).performClick();
		// This start is read from the application's shadow, not the activity's.
		Intent comments = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals(id, comments.getStringExtra("recordId"));
	}

	@Test
	public void theBrowserPagesThroughTheRecordsAndLikesOne() throws Exception {
		publish();
		Tests.login("读者");
		TravelDetailSimpleActivity detail = openFromFeed();
		ListView list = showList(detail);
		// Opening from row 2 starts the browser at page 2. The label counts 8 pages, one per
		// stored record, shown 1-based.
		list.performItemClick(row(list, 2), 2, 2);
		BrowserActivity browser = Tests.next(detail);
		View root = browser.getWindow().getDecorView();
		ViewPager pager = (ViewPager) browser.findViewById(R.id.browserViewPager);
		assertEquals(2, pager.getCurrentItem());
		assertEquals("3/8", text(root, R.id.browserIndexTextView));
		// Sharing is offered on a photo page.
		assertEquals(View.VISIBLE, browser.findViewById(R.id.shareLinear).getVisibility());

		browser.findViewById(R.id.zanLinear).performClick();
		// The browser's like count updates as soon as it is tapped.
		assertEquals("1", text(root, R.id.browserZanTextView));
		RecordDAO dao = new RecordDAO(browser);
		String id = records.get(2).getId();
		Tests.waitFor("the like stored", () -> dao.getOne(null, "id = ?", new String[] { id }).getZaned() == 1);
		assertEquals(R.drawable.zan4, imageOf((ImageView) browser.findViewById(R.id.browserZanImageView)));
		assertEquals(1, service.invokeRecords(null, travelId, "1").get(2).getRecommendCount());

		// the next page: the text, without sharing; its comments open the comment screen
		swipeLeft(pager);
		assertEquals(3, pager.getCurrentItem());
		assertEquals("4/8", text(root, R.id.browserIndexTextView));
		assertEquals("0", text(root, R.id.browserZanTextView));
		// The text page hides sharing with INVISIBLE.
		assertEquals(View.INVISIBLE, browser.findViewById(R.id.shareLinear).getVisibility());
		browser.findViewById(R.id.commentLinear).performClick();
		CommentActivity comments = Tests.next(browser);
		assertEquals(records.get(3).getId(), comments.getIntent().getStringExtra("recordId"));

		// a day page has no actions
		swipeLeft(pager);
		swipeLeft(pager);
		// Page 6 of 8 is index 5, the day 2 record.
		assertEquals("6/8", text(root, R.id.browserIndexTextView));
		assertEquals(View.INVISIBLE, browser.findViewById(R.id.zanLinear).getVisibility());
	}

	/** A finger swiping the pager to the next page. */
	private static void swipeLeft(ViewPager pager) {
		// All events share one down time, as the parts of a single gesture.
		long t = SystemClock.uptimeMillis();
		// Swipes from 90% to 10% of the width at mid height, so the pager must already be laid out
		// with a nonzero size.
		float y = pager.getHeight() / 2f, from = pager.getWidth() * 0.9f, to = pager.getWidth() * 0.1f;
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		// Ten moves 10 ms apart. With a width of 480, x goes from 432 to 48 in steps of 38.4.
		for (int i = 1; i <= 10; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
					from + (to - from) * i / 10, y, 0));
		}
		// Lifting the finger at the end lets the pager settle on the next page.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, to, y, 0));
		// One second of looper time lets the page scroll finish before the current item is read.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}
}
