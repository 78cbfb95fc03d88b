/*
 * Keeps process-wide client state in static fields and saves device and app details to
 * SharedPreferences for ad requests. Everything hangs on the app ID. restoreAppId syncs it with an
 * entry keyed by the activity name, and getPreferences opens a file named after it, so
 * restoreAppId has to run before any preference read or write. loadMetadata gathers version,
 * device, locale, network and screen data and commits them in one batch. getUrlParams later reads
 * them back into an encoded query string. Every Context passed in must be an Activity, since
 * restoreAppId casts it.
 */
package com.ixvator.ad.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * 客户端信息
 * 
 */
public class IxvaTorClientInfo {
	
	/**
	 * 测试模式，默认为false
	 */
	private static boolean testMode = false;
	/**
	 * Empty until setAppId or restoreAppId fills it; while empty, metadata loading and URL
	 * building both stop early.
	 */
	private static String appId = "";
	
	/**
	 * 广告刷新时间，默认为30000ms
	 */
	private static int refreshIntervalMs = 30000;
	private static String channelName = "IXVATOR";
	/**
	 * Set only by loadMetadata; getUrlParams adds the screen size only when both are positive.
	 */
	private static int deviceWidth = 0;
	private static int deviceHeight = 0;
	/**
	 *  是否通过cmwap接入
	 */
	private static boolean viaCmwap = false;
	private static String actName = "";
	private static String refreshIntervalKey = "refreshInterval";
	
	private IxvaTorClientInfo(){
		
	}
	protected static void setAppId(String appId) {
		IxvaTorClientInfo.appId = appId;
	}
	
	static void loadMetadata(Context context, int refreshIntervalDefault) {
		try {
			// Must run before getPreferences below, because the app ID names the preferences file.
			restoreAppId(context);
			if (AdUtils.isEmpty(appId)) {
				Log.e("IxvaTorClientInfo", "该LMMOB_ID为空，则不能获取相应的广告.");
				return;
			}
			// Accepts 30 to 120 seconds, e.g. 45 becomes 45000 ms; anything outside that range
			// falls back to 30000 ms. The refreshInterval entry keeps the raw argument in seconds,
			// even when it is out of range.
			if (refreshIntervalDefault >= 30 && refreshIntervalDefault <= 120) {
				refreshIntervalMs = refreshIntervalDefault * 1000;
			} else {
				// 默认刷新时间为30s
				refreshIntervalMs = 30000;
			}

			SharedPreferences preferences = getPreferences(context);
			SharedPreferences.Editor editor = preferences.edit();

			editor.putString("app_id", appId);
			editor.putInt(refreshIntervalKey, refreshIntervalDefault);
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

			// viaCmwap is only ever set to true, and only when the active network's extra info is
			// exactly "cmwap"; with no active network it is left unchanged.
			if (networkInfo != null) {
				String extraInfo = networkInfo.getExtraInfo();
				if (extraInfo != null && extraInfo.equals("cmwap")) {
					viaCmwap = true;
				}
			}

			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);

			if (applicationInfo != null) {
				channelName = "IXVATOR";
				editor.putString("channel", channelName);
				editor.putString("app_version", packageManager.getPackageInfo(
						context.getPackageName(), 0).versionName);

				editor.putString("device_type", "android");
				editor.putString("device_brand", android.os.Build.BRAND);
				editor.putString("device_name", android.os.Build.MODEL);
				editor.putString("os_version",
						android.os.Build.VERSION.RELEASE);

				Locale locale = Locale.getDefault();
				editor.putString("country_code", locale.getCountry());
				editor.putString("language", locale.getLanguage());

				SharedPreferences app = context.getSharedPreferences(
						"appPrefrences", Context.MODE_PRIVATE);
				String udid = null;

				// udid starts null, so without a TelephonyManager it stays null and the empty
				// check below returns.
				TelephonyManager telephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);

				if (telephonyManager != null) {
					udid = telephonyManager.getDeviceId();

					// A missing device ID becomes "0", which is not empty and so passes the later
					// check; this substituted "0" skips the replacement branch.
					if ((udid == null) || (udid.length() == 0)) {
						AdLogger.debug("IxvaTorClientInfo", "Device id is null or empty.");
						udid = "0";
					} else {
						try {
							udid = udid.toLowerCase();
							// IDs that are not a plain decimal within int range, such as 15 digits
							// or any letters, throw NumberFormatException and are kept lowercased.
							// Only an ID that parses to 0 is replaced.
							int deviceId = Integer.parseInt(udid);

							if (deviceId == 0) {
								StringBuffer buffer = new StringBuffer();
								buffer.append("EMULATOR");

								String emulatorDeviceId = app.getString(
										"emulatorDeviceId", null);

								if ((emulatorDeviceId == null)
										|| (emulatorDeviceId.equals(""))) {
									// Each of the 32 picks takes an index from 0 to 29, so only
									// the first 30 characters of str appear. The whole result is
									// lowercased, so the stored ID starts with "emulator". It is
									// saved in appPrefrences and reused on later loads.
									String str = "1234567890abcdefghijklmnopqrstuvw";
									for (int i = 0; i < 32; i++) {
										int randNum = (int) (Math.random() * 100.0D) % 30;
										buffer.append(str.charAt(randNum));
									}
									emulatorDeviceId = buffer.toString().toLowerCase();
									SharedPreferences.Editor editor1 = app.edit();
									editor1.putString("emulatorDeviceId",
											emulatorDeviceId);
									editor1.commit();
								}
								udid = emulatorDeviceId;
							}
						} catch (NumberFormatException ignored) {
						}
					}
				}
				if (AdUtils.isEmpty(udid)) {
					Log.e("IxvaTorSDK", "获取设备信息失败！");
					return;
				}
				editor.putString("udid", udid);
				
				try{
					DisplayMetrics dm = new DisplayMetrics();
					WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
					wm.getDefaultDisplay().getMetrics(dm);
					deviceWidth = dm.widthPixels;
					editor.putInt("device_width", deviceWidth);
					
					deviceHeight = dm.heightPixels;
					editor.putInt("device_height", deviceHeight);
				
				} catch (Exception e) {
					AdLogger.debug("IxvaTorClientInfo", e.getMessage());
				}
				// Package name plus the context's simple class name, e.g. com.example.MainActivity
				// for MainActivity in package com.example.
				actName = context.getPackageName() + "." + context.getClass().getSimpleName();
				editor.putString("act", actName);

				// This single commit writes every value put above; the early return before it
				// discards them all.
				editor.commit();

				AdLogger.info("IxvaTorClientInfo", "Metadata successfully loaded");
				AdLogger.info("IxvaTorClientInfo", "APP_ID = [" + appId + "]");
			} else {
				AdLogger.debug("IxvaTorClientInfo", "Add META_DATA to AndroidManifest.xml file.");
			}
		} catch (PackageManager.NameNotFoundException e) {
			AdLogger.debug("IxvaTorClientInfo", e.getMessage());
		}
	}
	
	/**
	 * With appId empty, it is loaded from the entry under the activity name that
	 * AdUtils.getActivityName returns; otherwise the current ID is saved under that name.
	 */
	private static void restoreAppId(Context context) {
		String className = AdUtils.getActivityName((Activity) context);
		SharedPreferences sp = context.getSharedPreferences(
				"IxvaTorClientInfo", Context.MODE_PRIVATE);
		if (AdUtils.isEmpty(appId)) {
			appId = sp.getString(className, null);

		} else {
			SharedPreferences.Editor edit = sp.edit();
			edit.putString(className, appId);
			edit.commit();
		}
	}
	
	/**
	 * Values are URL-encoded, and missing prefs appear as the text "null".
	 */
	public static String getUrlParams(Context context) {
		restoreAppId(context);
		if (AdUtils.isEmpty(appId)) {
			Log.e("IxvaTorClientInfo", "该LMMOB_ID为空，则不能获取相应的广告.");
			return null;
		}
		SharedPreferences preferences = getPreferences(context);
		StringBuilder params = new StringBuilder();
		// Parameters come in a fixed order joined by &, e.g.
		// udid=...&device_name=...&...&channel=IXVATOR, with device_width and device_height at the
		// end when known. sdk_version is appended without encoding.
		params.append("udid").append("=")
				.append(encode(preferences.getString("udid", null))).append("&");
		params.append("device_name").append("=")
				.append(encode(preferences.getString("device_name", null)))
				.append("&");
		params.append("device_type").append("=")
				.append(encode(preferences.getString("device_type", null)))
				.append("&");
		params.append("device_brand").append("=")
				.append(encode(preferences.getString("device_brand", null)))
				.append("&");
		params.append("os_version").append("=")
				.append(encode(preferences.getString("os_version", null)))
				.append("&");
		params.append("country_code").append("=")
				.append(encode(preferences.getString("country_code", null)))
				.append("&");
		params.append("language").append("=")
				.append(encode(preferences.getString("language", null))).append("&");

		params.append("app_id").append("=").append(encode(appId)).append("&");
		params.append("app_version").append("=")
				.append(encode(preferences.getString("app_version", null)))
				.append("&");

		params.append("sdk_version").append("=")
				.append(IxvaTorClientInfo.getSDKVersion()).append("&");

		params.append("act").append("=")
				.append(encode(preferences.getString("act", null)));
		params.append("&");
		params.append("channel").append("=").append(encode(preferences.getString("channel", null)));
		// The test uses the static fields, but the values appended are the stored preferences,
		// which loadMetadata writes from the same readings.
		if ( IxvaTorClientInfo.deviceWidth > 0 && IxvaTorClientInfo.deviceHeight > 0){
			params.append("&");
			// 设备信息
			params.append("device_width").append("=")
					.append(preferences.getInt("device_width", 0)).append("&");
			params.append("device_height").append("=")
					.append(preferences.getInt("device_height", 0));
		}
		AdLogger.info("IxvaTorClientInfo", "URL parameters: " + params.toString());
		return params.toString();
	}
	
	protected static int getRefreshInterval() {
		// Test mode replaces the configured interval with a fixed 10000 ms.
		if(testMode){
			return 10000;
		} else {
			return refreshIntervalMs;
		}
	}
	protected static boolean isViaCmwap() {
		return viaCmwap;
	}
	
	protected static String getAppId() {
		return appId;
	}
	
	protected static String getUdid(Context context) {
		return getPreference(context, "udid");
	}
	
	private static String getPreference(Context context, String key) {
		restoreAppId(context);
		SharedPreferences sharedPreference = getPreferences(context);
		String string = null;
		if (sharedPreference != null) {
			string = sharedPreference.getString(key, null);
		}
		return string;
	}
	private static String encode(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	private static SharedPreferences getPreferences(Context context) {
		// Each app ID gets its own preferences file, so values written under one ID are not seen
		// under another.
		return context.getSharedPreferences(appId, Context.MODE_PRIVATE);
	}
	
	public static String getSDKVersion(){
        return "1.2.1";
    }
}
