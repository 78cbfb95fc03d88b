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
		boolean repeatClick = false;
		if (adView.lastRefreshTime == 0) {
			adView.lastRefreshTime = SystemClock.uptimeMillis();
		} else {
			if (adView.lastShowTime == 0) {
				adView.lastShowTime = SystemClock.uptimeMillis();
				long t = adView.lastShowTime - adView.lastRefreshTime;
				if (t > 0 && t < 500) {
					repeatClick = true;
					adView.lastRefreshTime = 0;
					adView.lastShowTime = 0;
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
