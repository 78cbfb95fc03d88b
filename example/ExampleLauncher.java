/*
 * Starts ExampleActivity under Robolectric against a local AdServer on port 80 and waits for the
 * ad view to get its first child. It then prints that banner's class, layout height and bitmap
 * size, followed by every request line the server logged. The server is stopped in the finally
 * block, so a failed wait still frees the port.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.AdServer;

/**
 * Runs ExampleActivity under Robolectric against the ad server stand-in, and prints the banner it
 * shows and the requests behind it: mvn -B test -Dtest=ExampleLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

	@Test
	public void run() throws Exception {
		AdServer server = AdServer.start();
		try {
			ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
			ShadowLooper looper = shadowOf(Looper.getMainLooper());
			// the refresh thread waits out the refresh interval after the last request
			looper.idleFor(Duration.ofSeconds(30));
			// The deadline is 20 seconds of real time. The ad request and the image download run
			// on background threads, so each round sleeps 100 ms and drains the main looper to run
			// what those threads posted.
			long until = System.currentTimeMillis() + 20000;
			while (activity.adView.getChildCount() == 0 && System.currentTimeMillis() < until) {
				Thread.sleep(100);
				looper.idle();
			}
			if (activity.adView.getChildCount() == 0) {
				throw new AssertionError("no banner shown");
			}
			View banner = activity.adView.getChildAt(0);
			// Expects a BitmapDrawable made from the downloaded image; any other background throws
			// ClassCastException here.
			BitmapDrawable image = (BitmapDrawable) banner.getBackground();
			System.out.println("banner: " + banner.getClass().getName() + ", height "
					+ banner.getLayoutParams().height + ", image " + image.getBitmap().getWidth() + "x"
					+ image.getBitmap().getHeight());
			Thread.sleep(1000); // the reports go out in the background
			System.out.println("requests the ad server got:");
			for (String request : server.requests()) {
				System.out.println("  " + request);
			}
		} finally {
			server.stop();
		}
	}
}
