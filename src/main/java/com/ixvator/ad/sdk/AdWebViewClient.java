/*
 * Drives the ad landing WebView inside IxvaTorAdWebView: it shows the loading bar while a page
 * loads, replaces failed pages with an inline error notice, and intercepts links by file
 * extension. Archive links (apk, zip, rar) start a FileDownloadThread, report the download and
 * record it locally. Image links (jpg, gif, png) open IxvaTorFullImageActivity. Both
 * shouldOverrideUrlLoading and onPageFinished route through handleUrl, and the web view's
 * shouldFinish flag lets either action happen at most once per web view.
 */
package com.ixvator.ad.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class AdWebViewClient extends WebViewClient {

	final IxvaTorAdWebView webView;
	private Context context;
	
	public AdWebViewClient(IxvaTorAdWebView webView,Context context) {
		super();
		this.webView = webView;
		this.context = context;
	}
	
	public void onReceivedError(WebView webView, int errorCode,
			String description, String failingUrl) {
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView
				.loadDataWithBaseURL(
						"",
						"<html><body bgcolor=\"000000\" align=\"center\"><br/><font color=\"ffffff\">网络链接失败，请检查网络。</font><br/></body></html>",
						"text/html", "utf-8", "");
		this.webView.finishPending = false;
		super.onReceivedError(webView, errorCode, description, failingUrl);
	}
	
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		this.webView.loadingBar.setVisibility(View.VISIBLE);
		super.onPageStarted(view, url, favicon);
	}

	public void onPageFinished(WebView view, String url) {
		this.webView.loadingBar.setVisibility(View.GONE);
		// handleUrl runs here as well, but shouldFinish keeps it from starting a second download
		// or activity for the same web view.
		if(handleUrl(url)) return;
		super.onPageFinished(view, url);
	}
	
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if(handleUrl(url))
			return true;
		// Every other URL is loaded in this same view and true is returned, so no link is handed
		// to another app.
		view.loadUrl(url);
		return true;
	}
	
	/**
	 * Returns true only when it started a download or the image activity.
	 */
	private boolean handleUrl(String url) {
		AdLogger.debug("SDK", url);
		String type = "";
		boolean retVal = false;
		// The extension is the text after the last dot, cut at the first ?, so .../game.apk?x=1
		// gives apk. A dot inside the query wins, so game.apk?v=1.2 gives 2 and is not
		// intercepted. With no dot past index 0, type stays empty.
		int i = url.indexOf(".");
		if(i > 0) {
			type = url.substring(url.lastIndexOf(".") + 1);
			i = type.indexOf("?");
			if(i > 0) {
				type = type.substring(0, type.indexOf("?"));
			}
			AdLogger.debug("WebView", "type:" + type);
		}
		
		if(type.equalsIgnoreCase("apk") || type.equalsIgnoreCase("zip") || type.equalsIgnoreCase("rar")) {
			if(!webView.shouldFinish) {
				webView.shouldFinish = true;
					// The file name is everything after the last slash, query string included.
					String fileName = url.substring(url.lastIndexOf("/") + 1);
					webView.downloadThread = new FileDownloadThread(webView, context);
					webView.downloadThread.setDownloadUrl(url);
					webView.downloadThread.setFileName(fileName);
					webView.downloadThread.start();
					webView.progressBar.setVisibility(View.VISIBLE);
					AdRequestData sendData = new AdRequestData();
					sendData.setType(3);
					// DataSendTask sends a type-3 record to this URL as is, with the query built
					// below.
					sendData.setUrl("http://ads.adserver.example/action/report/download?");
					StringBuilder builder = new StringBuilder();
					builder.append("udid=").append(IxvaTorClientInfo.getUdid(webView)).append("&");
					builder.append("app_id=").append(IxvaTorClientInfo.getAppId()).append("&");
					builder.append("ad_id=").append(webView.adId).append("&");
					builder.append("type=").append(1).append("&");
					sendData.setQuery(builder.toString());
					AdTaskExecutor.executor.execute(new DataSendTask(sendData));
					// 在下载的时候直接写入
					LocalDataWriter.writeData(webView.adId, IxvaTorClientInfo.getAppId());
					retVal = true;
			}
		}else if(type.equalsIgnoreCase("jpg") || type.equalsIgnoreCase("gif") || type.equalsIgnoreCase("png")){
			if(!webView.shouldFinish) {
				webView.shouldFinish = true;
				Intent intent = new Intent();
				intent.setClass(context, IxvaTorFullImageActivity.class);
				intent.putExtra("operationURL", url);
				if(webView.adData != null) {
					intent.putExtra("ixvator_send_data", webView.adData);
				}
				webView.adData = null;
				webView.startActivity(intent);
				retVal = true;
			}
		}
		return retVal;
	}
}
