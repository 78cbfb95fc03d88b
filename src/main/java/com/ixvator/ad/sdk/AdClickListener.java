/*
 * Handles a tap on the ad view. It drops a second tap that comes within 500 ms of the first,
 * stamps click timing on the pending AdRequestData, then passes the click URL, that data and the
 * ad id to IxvaTorAdWebView. It clears adView.adData afterwards so the refresh loop cannot report
 * the same record again.
 */
package com.ixvator.ad.sdk;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

class AdClickListener implements View.OnClickListener {
	final IxvaTorAdView adView;
	
	AdClickListener(IxvaTorAdView adView) {
		this.adView = adView;
	}
	
	public void onClick(View v) {
		// Both timestamps live on the view. A second tap 300 ms after the first gives t = 300,
		// counts as a repeat and resets both stamps. A gap of 600 ms lets the click through but
		// leaves both stamps set, so later taps skip the check.
		boolean repeatClick = false;
		if (adView.firstClickTime == 0) {
			adView.firstClickTime = SystemClock.uptimeMillis();
		} else {
			if (adView.secondClickTime == 0) {
				adView.secondClickTime = SystemClock.uptimeMillis();
				long t = adView.secondClickTime - adView.firstClickTime;
				if (t > 0 && t < 500) {
					repeatClick = true;
					adView.firstClickTime = 0;
					adView.secondClickTime = 0;
				}
			}
		}

		if (repeatClick)
			return;
		if (adView.adData != null) {
			adView.adData.setClickStart(SystemClock.uptimeMillis());
			adView.adData.setClickTotal(adView.adData.getClickEnd()
					- adView.adData.getClickStart());
			adView.adData.setClickEnd(SystemClock.uptimeMillis());
		}
		Intent intent = new Intent(adView.activity, IxvaTorAdWebView.class);
		intent.putExtra("operationURL", adView.clickUrl);
		intent.putExtra("ixvator_send_data", adView.adData);
		intent.putExtra("AD_ID", adView.adId);
		adView.adData = null;
		adView.activity.startActivity(intent);
	}
}
