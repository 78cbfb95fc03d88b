/*
 * Captures screen size and density at construction and picks the banner height that getAdHeight
 * returns. densityDpi defaults to DENSITY_DEFAULT and is read by reflection, so a platform without
 * that field keeps the default.
 */
package com.ixvator.ad.sdk;

import android.os.Build;
import android.util.DisplayMetrics;

import java.lang.reflect.Field;

/**
 * 获取屏幕信息
 * 
 */
public class IxvaTorDisplayMetrics {
	private int widthPixels;
	private int heightPixels;
	private float density;
	private int densityDpi;
	private int sdkVersion;

	private int contentWidth;
	private int contentHeight;
	private int maxWidth;
	private int adHeightDp;
	
	protected IxvaTorDisplayMetrics(DisplayMetrics metrics, int sdkVersion) {
		this.widthPixels = metrics.widthPixels;
		this.heightPixels = metrics.heightPixels;
		this.density = metrics.density;
		this.densityDpi = DisplayMetrics.DENSITY_DEFAULT;
		this.sdkVersion = sdkVersion;

		AdLogger.debug("屏幕信息", "density："+density);
		try {
			Field field = metrics.getClass().getField("densityDpi");
			if (field != null) {
				densityDpi = field.getInt(metrics);
			}
		} catch (Exception e) {
		}
		AdLogger.debug("屏幕信息", "densityDpi："+densityDpi);
		AdLogger.debug("屏幕信息", "androidSdkVersion："+sdkVersion);
        // Before DONUT, sizes are scaled by density and the height is round(0.25 * 225) = 56.
        if (sdkVersion < Build.VERSION_CODES.DONUT) {
        	contentWidth = Math.round(widthPixels * density);
        	contentHeight = Math.round(heightPixels * density);
        	maxWidth = contentWidth;
        	adHeightDp = (int) Math.round(0.25 * 225);
			if (adHeightDp > 75) {
				adHeightDp = 75;
			}
        } else {
        	contentWidth = widthPixels;
        	contentHeight = heightPixels;
        	maxWidth = contentWidth;

			// Low density gives 56 - 10 = 46, medium gives 56, and high or any other density gives
			// 75.
			switch (densityDpi) {
			case DisplayMetrics.DENSITY_LOW:
				adHeightDp = (int) Math.round(0.25 * 225);
				adHeightDp = adHeightDp - 10;
				if (adHeightDp > 75) {
					adHeightDp = 75;
				}
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				adHeightDp = (int) Math.round(0.25 * 225);
				if (adHeightDp > 75) {
					adHeightDp = 75;
				}
				break;

			case DisplayMetrics.DENSITY_HIGH:
				adHeightDp = 75;
				break;

			default:
				adHeightDp = 75;
				break;
			}
        }
	}

	protected int getAdHeight() {
		return adHeightDp;
	}
}
