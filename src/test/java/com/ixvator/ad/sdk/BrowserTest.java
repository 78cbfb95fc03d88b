/*
 * Tests the in-app browser IxvaTorAdWebView and the full-image screen under Robolectric. Each test
 * opens the browser with the extras a banner click sends, then calls its WebViewClient callbacks
 * by hand and checks what the browser loads, starts or reports to AdServer. Downloads land under
 * /sdcard on the test machine, which mountSdcard creates and sets as external storage. JUnit runs
 * StandInTest's @Before first, so init with browser-app comes after the statics are cleared.
 */
package com.ixvator.ad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest extends StandInTest {

	static final String FILES = "http://ads.adserver.example/files/";
	private ActivityController<IxvaTorAdWebView> controller;
	private IxvaTorAdWebView browser;
	private WebView webView;
	private WebViewClient client;

	/** The device's storage root is /sdcard, which this machine lacks: it is made here. */
	@Before
	public void mountSdcard() throws Exception {
		new File("/sdcard").mkdirs();
		// Deletes the file an earlier download left, so the startsWith check below reads this
		// test's write.
		new File("/sdcard/ixvator/1001.data").delete();
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		IxvaTorEngine.init("browser-app");
	}

	/** The browser, started with the intent that a click on banner 1001 makes. */
	private void openBrowser(String url) {
		AdRequestData data = new AdRequestData();
		data.setType(1);
		data.setAppId("browser-app");
		data.setAdId("1001");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), IxvaTorAdWebView.class)
				.putExtra("operationURL", url).putExtra("ixvator_send_data", data).putExtra("AD_ID", "1001");
		controller = Robolectric.buildActivity(IxvaTorAdWebView.class, intent).setup();
		browser = controller.get();
		// Reloads client info for the browser activity with a 30-second interval. The udid=0
		// expected in the download report matches what ClientInfoTest gets for an empty device id.
		IxvaTorClientInfo.loadMetadata(browser, 30);
		webView = ReflectionHelpers.getField(browser, "webView");
		// Fetched once per open; tests then call the client's callbacks directly instead of
		// waiting for real page loads.
		client = shadowOf(webView).getWebViewClient();
	}

	@Test
	public void browserLoadsTheAdAndReportsOnClose() throws Exception {
		openBrowser(FILES + "landing.html?from=ad banner");
		// The space in the opened URL must come back encoded as %20.
		assertEquals(FILES + "landing.html?from=ad%20banner", shadowOf(webView).getLastLoadedUrl());
		// A plain page link must load in the same WebView, and a pause and resume must leave that
		// page as the last one loaded.
		client.shouldOverrideUrlLoading(webView, FILES + "landing.html?page=2");
		controller.pause().resume();
		assertEquals(FILES + "landing.html?page=2", shadowOf(webView).getLastLoadedUrl());
		client.onPageStarted(webView, FILES + "landing.html", null);
		assertEquals(View.VISIBLE, browser.loadingBar.getVisibility());
		client.onPageFinished(webView, FILES + "landing.html");
		assertEquals(View.GONE, browser.loadingBar.getVisibility());
		shadowOf(webView).setCanGoBack(true);
		// With history present, Back goes back one page and consumes the key, returning true.
		assertTrue(browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "", FILES + "landing.html");
		// A load error replaces the page with the browser's own error HTML through
		// loadDataWithBaseURL.
		assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("网络链接失败，请检查网络。"));
		browser.finish();
		controller.destroy(); // finishes again
		assertTrue(awaitRequest("GET /action/display/times?").contains("app_id=browser-app&"));
		Thread.sleep(500);
		// Exactly one times report after half a second, although finish ran twice, once directly
		// and once through destroy.
		assertEquals(1, requests().stream().filter(r -> r.startsWith("GET /action/display/times?")).count());
	}

	/** A tap on a link to the stand-in's file, and the download it starts run to its end. */
	private void download(String file) throws InterruptedException {
		openBrowser(FILES + "landing.html");
		client.shouldOverrideUrlLoading(webView, FILES + file);
		// join waits up to 20 seconds for the download thread; the idle then runs the toasts and
		// progress updates it posted to the main thread.
		browser.downloadThread.join(20000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void apkLinkIsDownloadedAndOfferedForInstall() throws Exception {
		download("app.apk");
		File apk = new File("/sdcard/app.apk");
		// Must match, byte for byte, the size of the file the server served from stubs/files.
		assertEquals(Files.size(Paths.get("stubs/files/app.apk")), apk.length());
		assertEquals(apk.length(), browser.progressBar.getMax());
		assertEquals(apk.length(), browser.progressBar.getProgress());
		// The text reads 100.0% because calculatePercent(n, n) is exactly 100.0; see
		// percentIsRoundedToTwoPlaces.
		assertEquals("已下载：100.0%", browser.statusText.getText().toString());
		assertTrue(ShadowToast.showedToast("开始文件下载"));
		assertTrue(ShadowToast.showedToast("文件下载完成"));
		// The exact request line: parameters in this order, udid first, each one followed by &.
		assertEquals("GET /action/report/download?udid=0&app_id=browser-app&ad_id=1001&type=1&",
				awaitRequest("GET /action/report/download?"));
		// Unlike DataFileWriter's file below, the # after the app id here is written raw, not
		// URL-encoded.
		assertTrue(new String(Files.readAllBytes(Paths.get("/sdcard/ixvator/1001.data"))).startsWith("browser-app#"));
		Intent install = shadowOf(browser).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The install intent must point at the downloaded file with the APK MIME type.
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void missingDownloadFails() throws Exception {
		download("missing.zip");
		assertTrue(ShadowToast.showedToast("文件下载失败"));
		// A 404 download must offer nothing to install.
		assertNull(shadowOf(browser).getNextStartedActivity());
	}

	@Test
	public void imageLinkShowsTheFullImage() throws Exception {
		openBrowser(FILES + "landing.html");
		client.shouldOverrideUrlLoading(webView, FILES + "full.png");
		// Image links open the full-image screen instead of loading in the WebView.
		Intent intent = shadowOf(browser).getNextStartedActivity();
		assertEquals(IxvaTorFullImageActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(FILES + "full.png", intent.getStringExtra("operationURL"));
		assertNotNull(intent.getSerializableExtra("ixvator_send_data"));

		ActivityController<IxvaTorFullImageActivity> image = Robolectric
				.buildActivity(IxvaTorFullImageActivity.class, intent).setup();
		View shown = content(image);
		assertTrue(shown instanceof LinearLayout);
		BitmapDrawable drawable = (BitmapDrawable) ((ViewGroup) shown).getChildAt(0).getBackground();
		assertEquals(480, drawable.getBitmap().getWidth());
		assertEquals(800, drawable.getBitmap().getHeight());

		// +land switches the resource qualifiers; after the configuration change, the image must
		// sit in a ScrollView instead of a LinearLayout.
		RuntimeEnvironment.setQualifiers("+land");
		Configuration landscape = new Configuration(image.get().getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		image.configurationChange(landscape);
		assertTrue(content(image) instanceof ScrollView);

		image.get().finish();
		// Closing the image screen sends a times report carrying the ad id taken from the intent's
		// data.
		assertTrue(awaitRequest("GET /action/display/times?").contains("&ad_id=1001&"));
	}

	/** What the full-image screen shows, once its image has come. */
	private static View content(ActivityController<?> controller) throws InterruptedException {
		// android.R.id.content is the frame that holds setContentView's view; while it has no
		// child, the image has not arrived yet.
		return await(() -> ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0));
	}

	@Test
	public void dataFileHoldsAppChannelAndUser() throws Exception {
		// The three values are joined with # and the line is URL-encoded, so each # becomes %23;
		// the file goes under /sdcard/adnetwork, a different folder from the browser's ixvator.
		DataFileWriter.write("app-7", "IXVATOR", "user-9");
		assertEquals("app-7%23IXVATOR%23user-9",
				new String(Files.readAllBytes(Paths.get("/sdcard/adnetwork/app-7.data"))));
	}

	@Test
	public void percentIsRoundedToTwoPlaces() {
		openBrowser(FILES + "landing.html");
		// Two-place rounding: 1/3 is 33.333…, giving 33.33, and 2/3 is 66.666…, rounding up to
		// 66.67. A delta of 0 demands these exact doubles.
		assertEquals(33.33, browser.calculatePercent(1, 3), 0);
		assertEquals(66.67, browser.calculatePercent(2, 3), 0);
		assertEquals(100.0, browser.calculatePercent(4128, 4128), 0);
	}

	/** What the browser does with a tapped link: "download", "image" or "page". */
	private String linkTaken(String url) {
		openBrowser(FILES + "landing.html");
		client.shouldOverrideUrlLoading(webView, url);
		// The order of checks matters: a download sets downloadThread, while an image link starts
		// an activity without loading the URL.
		if (browser.downloadThread != null) {
			return "download";
		}
		if (shadowOf(browser).getNextStartedActivity() != null) {
			return "image";
		}
		// none means the link was neither loaded nor acted on.
		return url.equals(shadowOf(webView).getLastLoadedUrl()) ? "page" : "none";
	}

	@Test
	public void linksAreTakenByTheirEnding() {
		// Links are classified by how the path ends, ignoring case and any query: .rar?v=2 and
		// .ZIP download, and .gif?size=large and .JPG open as images. app.apk/readme loads as a
		// page because apk is not at the end.
		assertEquals("download", linkTaken(FILES + "none.rar?v=2"));
		assertEquals("download", linkTaken(FILES + "none.ZIP"));
		assertEquals("image", linkTaken(FILES + "none.gif?size=large"));
		assertEquals("image", linkTaken(FILES + "none.JPG"));
		assertEquals("page", linkTaken(FILES + "landing.html"));
		assertEquals("page", linkTaken(FILES + "app.apk/readme"));
	}
}
