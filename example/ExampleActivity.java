/*
 * Sets up a host screen the way an app embedding the SDK would: it initialises the engine with an
 * app id, places one ad view in a vertical layout and prints each request outcome to standard
 * output.
 */
package example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.ixvator.ad.sdk.IxvaTorAdRequestListener;
import com.ixvator.ad.sdk.IxvaTorAdView;
import com.ixvator.ad.sdk.IxvaTorEngine;

/** A host app's screen, doing what an app that uses the SDK does. */
public class ExampleActivity extends Activity {

	/**
	 * Public so that ExampleLauncher and BannerTest can reach the banner, which the view adds as
	 * its first child.
	 */
	public IxvaTorAdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before the view is built: in BannerTest, a view made without this call starts no
		// refresh task.
		IxvaTorEngine.init("example-app");
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		adView = new IxvaTorAdView(this);
		adView.setAdRequestListener(new IxvaTorAdRequestListener() {
			public void adRecieveSuccess() {
				System.out.println("adRecieveSuccess");
			}

			public void adRecieveFailure() {
				System.out.println("adRecieveFailure");
			}
		});
		layout.addView(adView);
		setContentView(layout);
	}
}
