/*
 * Runnable that puts the text captured at construction into the web view's statusText when it
 * runs.
 */
package com.ixvator.ad.sdk;

/*
 * 更新TextView
 */
class TextUpdateRunnable implements Runnable {

    TextUpdateRunnable(IxvaTorAdWebView webView, String text) {
        this.webView = webView;
        this.text = text;
    }

    @Override
    public void run() {
        webView.statusText.setText(text);
    }

    final IxvaTorAdWebView webView;
    private final String text;
}
