package com.melmezo.travel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melmezo.travel.stub.StubServer;

import java.util.function.BooleanSupplier;

/**
 * Test support: the backend replacement, and waiting for the app's background work.
 */
public final class Tests {

	private Tests() {
	}

	/** Starts the stub server (once per JVM) and points the app at it. */
	public static StubServer server() {
		return StubServer.start();
	}

	/**
	 * Runs the main looper until the condition holds: background work posts its results there.
	 * Fails after 15 s.
	 */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
