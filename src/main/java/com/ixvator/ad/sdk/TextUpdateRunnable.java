package com.ixvator.ad.sdk;

/*
 * 更新TextView
 */
class TextUpdateRunnable implements Runnable {

    TextUpdateRunnable(IxvaTorAdWebView adwebview, String s) {
        webView = adwebview;
        text = s;
    }

    @Override
    public void run() {
        webView.statusText.setText(text);
    }

    final IxvaTorAdWebView webView;
    private final String text;
}
