/*
 * Background task that sends an activation GET for the app, downloads the app's ad configuration
 * XML, passes it to the ad view, and then marks the activity as activated.
 */
package com.ixvator.ad.sdk;

import android.os.AsyncTask;

class AppSpecTask extends AsyncTask<Void, Integer, Boolean> {
    // get 获取App的广告详细配置

    AppSpecTask(IxvaTorAdView adview) {
        this.adView = adview;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // The activation response is discarded; only the request being made matters here.
        HttpHelper.httpGet(
                (new StringBuilder("http://api.adnetwork.example/active/")).append(IxvaTorClientInfo.getAppId()).append('/').append("2")
                        .append('/').append("1").append('/').append("?").toString(),
                IxvaTorClientInfo.getActiveParams(adView.activity));
        String openConfigXml = HttpHelper.httpGet("http://api.adnetwork.example/", "app_spec.xml");
        adView.applyAppSpec(adView.activity, openConfigXml);
        IxvaTorClientInfo.markActivated(adView.activity);
        // The result is always true, so failures are not reported through onPostExecute.
        return true;
    }

    final IxvaTorAdView adView;

}
