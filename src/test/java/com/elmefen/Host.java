package com.elmefen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.lang.ref.SoftReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import adserver.AdServer;

/** The host's side for the tests: the stand-in, the main looper, and the SDK's static state. */
abstract class Host {

	AdServer server;
	Application app = RuntimeEnvironment.getApplication();

	/** A new stand-in, with the SDK pointed at it and its cached replies and receivers dropped. */
	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, and base carries the one chosen.
		server = new AdServer(0);
		App.baseUrl = server.base;
		App.softConfigRef = new SoftReference(null);
		App.softAdRef = new SoftReference(null);
		App.installReceiverMap.clear();
		App.userActiveFeedback = null;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			// Fails the test after ten seconds. A condition that already holds returns without
			// running the looper.
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle(20);
		}
	}

	/** Runs the main looper for the given time, so that the SDK's threads can post to it. */
	static void idle(long millis) {
		long end = System.currentTimeMillis() + millis;
		// Runs the looper at least once, even for zero millis.
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while (System.currentTimeMillis() < end);
	}

	static Intent awaitStartedActivity() {
		Intent[] started = new Intent[1];
		// getNextStartedActivity removes what it returns, so each call waits for a start not yet
		// seen.
		await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return started[0];
	}

	/** The WebView that AdShowActivity shows. */
	static WebView webView(AdShowActivity activity) {
		// The content frame's first child is the view that setContentView put there.
		return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}
}
