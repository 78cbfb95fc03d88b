/*
 * Pins the ad height that IxvaTorDisplayMetrics derives from density and SDK level: 46 at low
 * density, 56 at medium, and 75 at high and above. At SDK 3, low density still gets the medium
 * height.
 */
package com.ixvator.ad.sdk;

import static org.junit.Assert.assertEquals;

import android.util.DisplayMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DisplayMetricsTest {

	private static int adHeight(int densityDpi, int sdkVersion) {
		DisplayMetrics metrics = new DisplayMetrics();
		// Only densityDpi is set; every other metric keeps its default.
		metrics.densityDpi = densityDpi;
		return new IxvaTorDisplayMetrics(metrics, sdkVersion).getAdHeight();
	}

	@Test
	public void adHeightFollowsDensity() {
		assertEquals(46, adHeight(DisplayMetrics.DENSITY_LOW, 35));
		assertEquals(56, adHeight(DisplayMetrics.DENSITY_MEDIUM, 35));
		assertEquals(75, adHeight(DisplayMetrics.DENSITY_HIGH, 35));
		assertEquals(75, adHeight(DisplayMetrics.DENSITY_XXHIGH, 35));
		// below SDK 4 the density is not looked at
		assertEquals(56, adHeight(DisplayMetrics.DENSITY_LOW, 3));
	}
}
