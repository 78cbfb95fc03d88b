/*
 * Sends a one-off activation request in the background: doInBackground appends the client's URL
 * parameters to the activation endpoint, ignores the response and always reports true.
 */
package com.ixvator.ad.sdk;

import android.os.AsyncTask;

/**
 * 用户激活系统的发起请求的类
 */
class ActivationTask extends AsyncTask<Void, Void, Boolean> {

	private final static String url = "http://ads.adserver.example/action/connect/active?";
	
	final IxvaTorAdView adView;
	
	ActivationTask(IxvaTorAdView adView) {
		super();
		this.adView = adView;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		HttpHelper.requestUrl(url, IxvaTorClientInfo.getUrlParams(adView.activity));
		AdLogger.info("IxvaTorAdView", "发送激活请求...");
		return true;
	}

}
