package com.ixvator.ad.sdk;

import android.widget.Toast;

/**
 * Runnable that shows the message captured at construction as a short toast, using the web view's
 * application context.
 */
class ToastRunnable implements Runnable {

    ToastRunnable(IxvaTorAdWebView webView, String message) {
        this.webView = webView;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(webView.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    final IxvaTorAdWebView webView;
    private final String message;
}
