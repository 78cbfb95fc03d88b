/*
 * Robolectric tests of the banner path. They start ExampleActivity against the AdServer that
 * StandInTest runs, let the SDK's background threads do the network work, and make every check
 * wait through await so the main looper runs what those threads post. Each activity started goes
 * into started, and the @After method pauses, stops and destroys it. Listener callbacks arrive
 * from other threads and are collected in heard, a CopyOnWriteArrayList.
 */
package com.ixvator.ad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import example.ExampleActivity;
import stubs.AdServer;

@RunWith(RobolectricTestRunner.class)
public class BannerTest extends StandInTest {

	private final List<ActivityController<?>> started = new ArrayList<>();
	private final List<String> heard = new CopyOnWriteArrayList<>();

	@After
	public void closeActivities() {
		for (ActivityController<?> controller : started) {
			controller.pause().stop().destroy();
		}
	}

	private <T extends Activity> T start(Class<T> activityClass) {
		ActivityController<T> controller = Robolectric.buildActivity(activityClass).setup();
		started.add(controller);
		return controller.get();
	}

	/** The host's screen, its ad view listened to, with the refresh interval let pass. */
	private IxvaTorAdView hostAdView() {
		IxvaTorAdView adView = start(ExampleActivity.class).adView;
		adView.setAdRequestListener(new IxvaTorAdRequestListener() {
			public void adRecieveSuccess() {
				heard.add("success");
			}

			public void adRecieveFailure() {
				heard.add("failure");
			}
		});
		// Moves the looper clock 30 seconds forward at once instead of sleeping, so timed posts
		// the view scheduled within that span run now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		return adView;
	}

	private View awaitBanner(IxvaTorAdView adView) throws InterruptedException {
		// getChildAt returns null while the view is empty, which await treats as not yet; the
		// first non-null child is the banner.
		return await(() -> adView.getChildAt(0));
	}

	@Test
	public void firstRunStoresDeviceInfoAndActivates() throws Exception {
		Activity activity = start(ExampleActivity.class);
		SharedPreferences prefs = activity.getSharedPreferences("example-app", 0);
		// Each key must be present in the preferences file named after the app id after the first
		// start; a missing key fails with the key itself as the message.
		for (String key : new String[] { "udid", "device_name", "os_version", "language", "act", "channel" }) {
			assertNotNull(key, prefs.getString(key, null));
		}
		assertTrue(prefs.getInt("device_width", 0) > 0);
		String active = awaitRequest("GET /action/connect/active?");
		// The & on each side pins udid and app_id as whole parameters, so app_id=example-app2
		// would not pass as app_id=example-app.
		assertTrue(active, active.contains("udid=" + prefs.getString("udid", null) + "&"));
		assertTrue(active, active.contains("&app_id=example-app&"));
	}

	@Test
	public void bannerShowsAfterTheRefreshInterval() throws Exception {
		IxvaTorAdView adView = hostAdView();
		View banner = awaitBanner(adView);
		assertEquals(1, adView.getChildCount());
		assertTrue(heard.contains("success"));
		assertTrue(shadowOf(banner).getOnClickListener() instanceof AdClickListener);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
		// getRules()[CENTER_IN_PARENT] holds RelativeLayout.TRUE (-1) when the rule is set and 0
		// otherwise.
		assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.CENTER_IN_PARENT]);
		assertNotNull(banner.getBackground());
		// The adUv report must end with the view's current adId, tying the display report to the
		// ad actually shown.
		assertTrue(awaitRequest("GET /action/display/adUv?").endsWith("&adId=" + adView.adId));
	}

	@Test
	public void failedAdIsReported() throws Exception {
		// Replaces the server's rotation with one ad whose image returns 404, so the image load
		// fails. The finally restores the list, because the server is shared by every test in the
		// class.
		List<AdServer.Ad> ads = new ArrayList<>(server.ads);
		server.ads.clear();
		server.ads.add(new AdServer.Ad("http://ads.adserver.example/files/landing.html",
				"http://ads.adserver.example/files/missing.png", "png", "1003"));
		try {
			IxvaTorAdView adView = hostAdView();
			await(() -> heard.contains("failure"));
			assertFalse(heard.contains("success"));
			String times = awaitRequest("GET /action/display/times?");
			// An empty ad_id shows that the report for a failed ad carries no id.
			assertTrue(times, times.contains("&ad_id=&"));
			// One more drain, so anything posted after the failure runs before the child count is
			// checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(0, adView.getChildCount());
		} finally {
			server.ads.clear();
			server.ads.addAll(ads);
		}
	}

	@Test
	public void noAppIdDisablesTheView() throws Exception {
		// A bare Activity with no IxvaTorEngine.init, and StandInTest has cleared the app id, so
		// the view has no app id to request with.
		Activity activity = start(Activity.class);
		IxvaTorAdView adView = new IxvaTorAdView(activity);
		activity.setContentView(adView);
		assertNull(ReflectionHelpers.getField(adView, "refreshTask"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		// The query is the literal text null, matching ClientInfoTest, where getUrlParams gives
		// null for an empty app id.
		awaitRequest("GET /action/connect/active?null");
		// Gives any ad request 1.5 seconds of real time to arrive before asserting that none did.
		Thread.sleep(1500);
		assertTrue(requests().stream().noneMatch(r -> r.startsWith("GET /action/display/ad?")));
	}

	@Test
	public void hidingTheWindowStopsTheRefreshThread() {
		IxvaTorAdView adView = start(ExampleActivity.class).adView;
		// Both INVISIBLE and GONE must stop the thread and clear refreshTask, and VISIBLE must
		// start a fresh one, which the next round reads.
		for (int hidden : new int[] { View.INVISIBLE, View.GONE }) {
			AdRefreshThread thread = ReflectionHelpers.getField(adView, "refreshTask");
			assertTrue(thread.running);
			adView.dispatchWindowVisibilityChanged(hidden);
			assertFalse(thread.running);
			assertNull(ReflectionHelpers.getField(adView, "refreshTask"));
			adView.dispatchWindowVisibilityChanged(View.VISIBLE);
		}
		// This is the thread the last VISIBLE started; removing the view from its parent must stop
		// it as well.
		AdRefreshThread thread = ReflectionHelpers.getField(adView, "refreshTask");
		((android.view.ViewGroup) adView.getParent()).removeView(adView);
		assertFalse(thread.running);
	}

	@Test
	public void clickOpensTheAdBrowser() throws Exception {
		IxvaTorAdView adView = hostAdView();
		awaitBanner(adView).performClick();
		// The click must start the ad browser with the landing URL, the ad id and the event data
		// under the keys that BrowserTest's openBrowser supplies.
		Intent intent = shadowOf(adView.activity).getNextStartedActivity();
		assertEquals(IxvaTorAdWebView.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://ads.adserver.example/files/landing.html", intent.getStringExtra("operationURL"));
		assertEquals(adView.adId, intent.getStringExtra("AD_ID"));
		assertNotNull(intent.getSerializableExtra("ixvator_send_data"));
	}
}
