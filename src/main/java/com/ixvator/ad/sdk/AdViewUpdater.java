/*
 * Runnable that replaces everything in the refresh thread's ad container with one new view,
 * centres it horizontally, then restarts a random animation on the container.
 */
package com.ixvator.ad.sdk;

import android.view.Gravity;
import android.view.View;

class AdViewUpdater implements Runnable {

    AdViewUpdater(AdRefreshThread refreshThread, View view) {
        this.refreshThread = refreshThread;
        this.view = view;
    }

    @Override
    public void run() {
        refreshThread.adView.removeAllViews();
        refreshThread.adView.addView(view);
        refreshThread.adView.setGravity(Gravity.CENTER_HORIZONTAL);// 将baner里面的广告居中……
        // Clearing the running animation first keeps a new random animation from overlapping the
        // old one.
        refreshThread.adView.clearAnimation();
        AdUtils.startRandomAnimation(refreshThread.adView);
    }

    final AdRefreshThread refreshThread;
    private final View view;
}
