/*
 * Runs the ad refresh loop for one IxvaTorAdView while running is true and the view stays visible.
 * Each pass waits until the shared IxvaTorAdView.lastRequestTime is older than the refresh
 * interval and flushes the previous AdRequestData through DataSendTask. It then fetches a new ad,
 * posts the built view to the UI handler via AdViewUpdater, and queues display and unique-view
 * reports. adView.adData is shared with AdClickListener, and whichever side takes the record sets
 * the field to null.
 */
package com.ixvator.ad.sdk;

import android.os.SystemClock;
import android.view.View;

/**
 * 用于刷新广告的线程实现类
 */
class AdRefreshThread extends Thread {
	/**
	 * Checked only at the top of each pass, so clearing it lets the thread exit after its current
	 * sleep.
	 */
	boolean running;
	final IxvaTorAdView adView;

	AdRefreshThread(IxvaTorAdView adView) {
		super();
		this.adView = adView;
	}

	@Override
	public void run() {
		while (running && adView.getVisibility() == View.VISIBLE) {
			// Any exception, including an interrupt during sleep, is caught and swallowed inside
			// the loop, so the thread keeps going until running or visibility changes.
			try {
				//距上次请求未到刷新间隔时，只休眠后继续循环。
				if(SystemClock.uptimeMillis() - IxvaTorAdView.lastRequestTime < IxvaTorClientInfo.getRefreshInterval()) {
					AdLogger.debug("IxvaTorAdView", "还没有达到该线程的运行时间。。。");
					sleep(1000);
					continue;
				}
				
				if (AdUtils.isEmpty(IxvaTorClientInfo.getUdid(adView.activity))) {
					IxvaTorClientInfo.loadMetadata(adView.activity, 30);
				}
				// A record left from the last ad, not taken by a click, is closed off and sent as
				// type 1 before a new one replaces it.
				if (adView.adData != null) {
					adView.adData.setClickStart(SystemClock.uptimeMillis());
					adView.adData.setClickTotal(adView.adData.getClickEnd()
							- adView.adData.getClickStart());
					AdTaskExecutor.executor.execute(new DataSendTask(adView.adData));
					adView.adData = null;
				}
				AdLogger.debug("IxvaTorAdView", "开始请求广告。。。");
				adView.adData = new AdRequestData();
				adView.adData.setAppId(IxvaTorClientInfo.getAppId());
				adView.adData.setUdid(IxvaTorClientInfo.getUdid(adView.activity));
				adView.adData.setRequestStart(SystemClock.uptimeMillis());
				adView.adData.setType(1);
				String url = HttpHelper.requestUrl("http://ads.adserver.example/action/display/ad?", IxvaTorClientInfo.getUrlParams(adView.activity));
				Object[] adViewAndId = adView.buildAdView(url);
				
				View adContentView = null;
				String adId = null;
				if (adViewAndId != null) {
					adContentView = (View) adViewAndId[0];
					adId = (String) adViewAndId[1];
				}
				adView.adData.setRequestBegin(SystemClock.uptimeMillis());
				adView.adData.setRequestTotal(adView.adData.getRequestEnd() - adView.adData.getRequestBegin());

				if (adContentView != null) {
					if (adView.adRequestListener != null) {
						adView.adRequestListener.adRecieveSuccess();
					}
					adView.handler.post(new AdViewUpdater(this, adContentView));
					adView.adData.setStatus(1);
					adView.adData.setShowStart(SystemClock.uptimeMillis());
				} else {
					// On failure the record is sent at once with status 0 and dropped, so no stale
					// record is left for a click to take.
					adView.adData.setStatus(0);
					AdTaskExecutor.executor.execute(new DataSendTask(adView.adData));
					adView.adData = null;
					if (adView.adRequestListener != null) {
						adView.adRequestListener.adRecieveFailure();
					}
				}
				AdLogger.debug("IxvaTorAdView", "请求广告完成。。。");
				AdLogger.debug("IxvaTorAdView", adId);
				// A non-empty ad id also queues a type-2 unique-view report carrying the same URL
				// parameters plus adId.
				if (!AdUtils.isEmpty(adId)) {
					adView.adData.setAdId(adId);
					AdRequestData auData = new AdRequestData();
					auData.setAdId(adId);
					auData.setUdid(IxvaTorClientInfo.getUdid(adView.activity));
					auData.setAppId(IxvaTorClientInfo.getAppId());
					auData.setUrl("http://ads.adserver.example/action/display/adUv?");
					auData.setQuery(IxvaTorClientInfo.getUrlParams(adView.activity) + "&adId=" + adId);
					auData.setType(2);
					AdTaskExecutor.executor.execute(new DataSendTask(auData));
				}
				
				//设置此次请求的完成时间，表示上次请求已经完成
				IxvaTorAdView.lastRequestTime = SystemClock.uptimeMillis();
				// This sleep comes on top of the interval check at the top, so after one full
				// sleep the next pass normally goes straight to a request.
				sleep(IxvaTorClientInfo.getRefreshInterval());
			} catch (Exception e) {
			}
		}
		AdLogger.debug("IxvaTorAdView", Thread.currentThread().getId() + "线程结束....");
	}
}
