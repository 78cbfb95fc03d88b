/*
 * Checks IxvaTorClientInfo's rules under Robolectric: how the telephony device id becomes the
 * udid, what URL parameter string it builds, and that the refresh interval given to loadMetadata
 * survives later calls. udidFor sets the id on the shadow TelephonyManager and calls loadMetadata
 * before every read.
 */
package com.ixvator.ad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class ClientInfoTest {

	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		IxvaTorClientInfo.setAppId("rules-app");
	}

	private String udidFor(String deviceId) {
		TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setDeviceId(deviceId);
		IxvaTorClientInfo.loadMetadata(activity, 30);
		return IxvaTorClientInfo.getUdid(activity);
	}

	@Test
	public void deviceIdBecomesTheUdid() {
		// The rules shown: an empty id gives 0, letters are lower-cased, and a long all-digit id
		// stays whole. An all-zero id, or 0, gives emulator plus 32 characters from 0-9a-t, and
		// that value is the same on the next call.
		assertEquals("0", udidFor(""));
		assertEquals("abc123def", udidFor("ABC123DEF"));
		// beyond int range: kept as it is
		assertEquals("356938035643809", udidFor("356938035643809"));
		String emulator = udidFor("000000000000000");
		assertTrue(emulator, emulator.matches("emulator[0-9a-t]{32}"));
		assertEquals(emulator, udidFor("0"));
	}

	@Test
	public void urlParamsCarryTheClientInfo() {
		IxvaTorClientInfo.setAppId("");
		// An empty app id gives null params; BannerTest sees the same rule as active?null.
		assertNull(IxvaTorClientInfo.getUrlParams(activity));
		IxvaTorClientInfo.setAppId("rules-app");
		// A model with a space and a plus shows form encoding: the space becomes + and the +
		// becomes %2B.
		ShadowBuild.setModel("Galaxy Note10+");
		udidFor("ABC");
		String params = IxvaTorClientInfo.getUrlParams(activity);
		assertTrue(params, params.startsWith("udid=abc&device_name=Galaxy+Note10%2B&"));
		assertTrue(params, params.contains("&app_id=rules-app&"));
		assertTrue(params, params.contains("&sdk_version=" + IxvaTorClientInfo.getSDKVersion() + "&"));
		assertEquals("1.2.1", IxvaTorClientInfo.getSDKVersion());
		assertTrue(params, params.contains("&channel=IXVATOR&device_width="));
	}

	@Test
	public void refreshIntervalOutlastsLaterRequests() {
		IxvaTorClientInfo.loadMetadata(activity, 60);
		IxvaTorClientInfo.getUdid(activity);
		IxvaTorClientInfo.getUrlParams(activity);
		// The 60 seconds given to loadMetadata must read back as 60000 ms after getUdid and
		// getUrlParams have run.
		assertEquals(60000, IxvaTorClientInfo.getRefreshInterval());
	}
}
