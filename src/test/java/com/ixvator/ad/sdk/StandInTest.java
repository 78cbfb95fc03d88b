/*
 * Base for tests that talk to AdServer. The server runs once per test class on port 80. Before
 * each test, the engine's initialized flag, the app id and lastRequestTime are reset so that no
 * test inherits another's state. mark records the server's request count at that moment, so
 * requests and awaitRequest see only the current test's traffic.
 */
package com.ixvator.ad.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.function.Supplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.util.ReflectionHelpers;

import stubs.AdServer;

/** Runs the ad server stand-in for a test class, and starts each test with the SDK's statics fresh. */
public abstract class StandInTest {

	static AdServer server;
	private int mark;

	@BeforeClass
	public static void startServer() throws Exception {
		server = AdServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void resetStatics() {
		ReflectionHelpers.setStaticField(IxvaTorEngine.class, "initialized", false);
		IxvaTorClientInfo.setAppId("");
		// Cleared so that a request time set in an earlier test does not carry over.
		IxvaTorAdView.lastRequestTime = 0;
		mark = server.requests().size();
	}

	/** The requests the stand-in got since the test began. */
	List<String> requests() {
		List<String> got = server.requests();
		return got.subList(mark, got.size());
	}

	/** The first request since the test began that starts with prefix, waited for. */
	String awaitRequest(String prefix) throws InterruptedException {
		return await(() -> requests().stream().filter(r -> r.startsWith(prefix)).findFirst().orElse(null));
	}

	/** The condition's first value that is neither null nor false, while the main looper runs what is posted to it. */
	static <T> T await(Supplier<T> condition) throws InterruptedException {
		long until = System.currentTimeMillis() + 20000;
		T value;
		// Polls every 50 ms against a 20-second real-time deadline and fails with AssertionError
		// once it passes. Between checks, the idle runs callbacks that the SDK's threads posted to
		// the main looper.
		while ((value = condition.get()) == null || Boolean.FALSE.equals(value)) {
			if (System.currentTimeMillis() > until) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return value;
	}
}
