/*
 * A single Robolectric test that walks the app's launch path end to end. It starts the stub server
 * and registers a user who adds one travel through TravelService, so the feed has content. It then
 * builds WelcomeActivity from a launcher intent, waits for the splash's background caching to
 * write rows, advances the main looper 2 s, and builds the activity the splash started. Once the
 * home feed shows the travel's title, it prints the visible texts of both screens and draws the
 * decor view into a PNG.
 */
package com.melmezo.travel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmezo.travel.activity.MainActivity;
import com.melmezo.travel.activity.WelcomeActivity;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.TravelDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: opens the app from its launcher (WelcomeActivity) under Robolectric against the
 * backend replacement, prints the texts on the screen and saves a screenshot to target/start.png.
 * Run with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Tests.server();
		// something for the home feed to show: a traveller with a public travel
		TravelService service = new TravelService();
		// A nanoTime-based address keeps repeated runs against the same stub from colliding at
		// registration.
		String session = service.invokeRegister("traveller" + System.nanoTime() + "@example.org", "旅行者", "secret1").getSessionId();
		// This travel's title is what the later home-feed wait looks for.
		service.invokeAddTravel(session, "西湖三日", "Robolectric;Android15", "2");

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), WelcomeActivity.class);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
		show("WelcomeActivity", welcome);
		// the splash's 2 s, in which it caches the feed in the background
		Tests.waitFor("the feed cache", () -> !new TravelDAO(welcome).query(null, "state = ?", new String[] { "4" }, null).isEmpty());
		// Advancing the clock 2 s fires the splash's delayed start. getNextStartedActivity only
		// hands back the intent, so the next line builds that activity by hand.
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		Tests.waitFor("the home feed", () -> texts(main.getWindow().getDecorView(), new StringBuilder()).toString().contains("西湖三日"));
		show("MainActivity", main);
		File png = new File(System.getProperty("user.dir"), "target/start.png");
		png.getParentFile().mkdirs();
		View root = main.getWindow().getDecorView();
		// createBitmap needs a positive width and height, so this relies on setup having laid out
		// the window.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png);
	}

	private static void show(String name, Activity activity) {
		System.out.println("== " + name + "\n" + texts(activity.getWindow().getDecorView(), new StringBuilder()));
	}

	private static StringBuilder texts(View view, StringBuilder out) {
		// Hidden subtrees are skipped whole, so their texts neither print nor satisfy the feed
		// wait.
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		// Empty texts are skipped, and each text gets its own line.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
		return out;
	}
}
