package com.melmezo.travel;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.melmezo.travel.activity.MainActivity;
import com.melmezo.travel.common.voice.VoiceRecorder;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.service.dao.TravelDAO;
import com.melmezo.travel.service.dao.UserDAO;
import com.melmezo.travel.service.entity.LoginEntity;
import com.melmezo.travel.service.entity.TravelEntity;
import com.melmezo.travel.stub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Test support: the backend replacement, a user, the screens as the app opens them, and waiting
 * for the app's background work.
 */
public final class Tests {

	private Tests() {
	}

	/** Starts the stub server (once per JVM) and points the app at it. */
	public static StubServer server() {
		return StubServer.start();
	}

	/** A fresh address, so that tests sharing the stub do not meet. */
	public static String newEmail() {
		// nanoTime makes each address unique within the JVM, so registrations never collide on the
		// shared stub.
		return "u" + System.nanoTime() + "@example.org";
	}

	/** Registers a new user on the stub. */
	public static LoginEntity register(String name) {
		server();
		return new TravelService().invokeRegister(newEmail(), name, "secret1");
	}

	/** Registers a new user and logs the app in as that user, as the login screen does. */
	public static LoginEntity login(String name) {
		LoginEntity login = register(name);
		new UserDAO(RuntimeEnvironment.getApplication()).setLogin(login);
		return login;
	}

	/** Opens MainActivity at a module position (0 notify, 1 setting, 2 mine, 3 home). */
	public static MainActivity main(int pos) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("pos", pos);
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/**
	 * The module activity MainActivity embeds, with MainActivity as its parent as on a device
	 * (Robolectric's shadow leaves the parent of an embedded activity unset).
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T module(ActivityGroup main) {
		Activity module = main.getLocalActivityManager().getCurrentActivity();
		// Set on every call. A module swapped in since the last call gets its parent too.
		shadowOf(module).setParent(main);
		return (T) module;
	}

	/** Builds and starts the activity that the given one started last, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails the test with a message instead of a NullPointerException below.
		assertNotNull("no activity was started", intent);
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The phone's active network, named as a device names it ("WIFI", "MOBILE"); Robolectric's own leaves the name out. */
	public static void network(int type, String name) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
		// newInstance takes no type name, so the field is set by reflection.
		ReflectionHelpers.setField(info, "mTypeName", name);
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	/** A travel made on the phone as CreateTravelActivity makes it, and the one being edited; its id. */
	public static String localTravel(String title) {
		Context app = RuntimeEnvironment.getApplication();
		CommonPreferenceDAO preferences = new CommonPreferenceDAO(app);
		TravelDAO travelDAO = new TravelDAO(app);
		TravelEntity travel = new TravelEntity();
		// A local id, as the phone gives a travel before it reaches the server.
		travel.setId(travelDAO.getNewLocalId());
		travel.setUserId(preferences.getLoginUserId());
		travel.setUserName(preferences.getLoginUserName());
		travel.setTitle(title);
		// Creation time in seconds, not milliseconds.
		travel.setcTime("" + System.currentTimeMillis() / 1000);
		travel.setStatus("2");
		travel.setState(1);
		travelDAO.insert(travel);
		// Marks this travel as the one being edited.
		preferences.setLastEditTravelId(travel.getId());
		return travel.getId();
	}

	/** A finger held on a voice dialog's record button for 2 s, the microphone writing the note meanwhile. */
	public static void holdToRecord(Dialog voiceDialog, byte[] voice) {
		View take = voiceDialog.findViewById(R.id.record_take);
		long t = SystemClock.uptimeMillis();
		take.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Read only after the DOWN has been dispatched, so it names this recording's file.
		String path = ReflectionHelpers.getStaticField(VoiceRecorder.class, "voicePath");
		// Runs the main looper's timers through the 2 s the finger is held.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		take.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, 10, 0));
		// Written after the UP, so these bytes are the file's content once the recording has
		// stopped.
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(voice);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A finger pulling the view down by the given height (pull to refresh). */
	public static void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		// Coordinates are the view's own: x is its middle, and the y values are relative to its
		// top.
		float x = view.getWidth() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves, each a tenth of the way. For example, 0 to 300 moves 30 px per step.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
		}
		// The UP comes 20 ms after the last move, at the end position.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, toY, 0));
	}

	/**
	 * Runs the main looper until the condition holds: background work posts its results there.
	 * Fails after 30 s.
	 */
	public static void waitFor(String what, BooleanSupplier condition) {
		// Uses the wall clock rather than the looper's, because background threads run in real
		// time.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// Tasks posted to the main looper run before each check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				// The pause gives worker threads time to post their results.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
