/*
 * Full-screen Activity that opens an ad's target URL in an embedded WebView. A spinner, a hidden
 * horizontal progress bar and a status line are stacked over the page. The URL, the ad ID and an
 * AdRequestData record arrive as intent extras and are read before layout. finish stamps that
 * record's end time and duration and queues it on AdTaskExecutor once. dispatchMessage and
 * calculatePercent serve download progress reporting, posting UI changes through the handler.
 */
package com.ixvator.ad.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.math.BigDecimal;

/**
 * 广告内部浏览视图
 * 负责内部广告展示，点击关闭后的操作等
 * 
 */
public class IxvaTorAdWebView extends Activity {

	Handler handler = new Handler();
	private WebView webView = null;
	private String url = null;
	
	ProgressBar loadingBar;
	ProgressBar progressBar;
	TextView statusText;
	FileDownloadThread downloadThread = null;
	boolean shouldFinish = false;
	AdRequestData adData = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras are read before anything else, so with no operationURL extra the url stays empty.
		// Spaces become %20, e.g. "a b.html" turns into "a%20b.html".
		readExtras(getIntent().getExtras());
		super.onCreate(savedInstanceState);
		url = operationUrl;
		url = url.replaceAll(" ", "%20");
		AdLogger.debug("AdWEB", url);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置线性布局
		LinearLayout ll = new LinearLayout(this);
		ViewGroup.LayoutParams vl = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		ll.setLayoutParams(vl);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundColor(Color.WHITE);
		
		RelativeLayout r = new RelativeLayout(this);
		
		// 实例化 WebView
		webView = new WebView(this);
		webView.setLayoutParams(vl);
		RelativeLayout.LayoutParams lp = null;
		r.addView(webView, vl);
		//显示加载条
		loadingBar = new ProgressBar(this);
		loadingBar.setVisibility(View.VISIBLE);
		lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		r.addView(loadingBar,lp);
		
		RelativeLayout.LayoutParams progressLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		progressLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		progressBar = new ProgressBar(this);
		progressBar.setProgress(0);
		// Clearing the private mOnlyIndeterminate flag lets setIndeterminate(false) take effect. A
		// default ProgressBar would otherwise stay indeterminate and ignore the determinate
		// progress set on it.
		ReflectionUtils.setField(progressBar, "mOnlyIndeterminate", new Boolean(false));
		progressBar.setIndeterminate(false);
		progressBar.setProgressDrawable(this.getResources().getDrawable(android.R.drawable.progress_horizontal));
		progressBar.setIndeterminateDrawable(this.getResources().getDrawable(android.R.drawable.progress_indeterminate_horizontal));
		progressBar.setMinimumHeight(20);
		progressBar.setVisibility(View.INVISIBLE);
		r.addView(progressBar, progressLp);
		lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		lp.addRule(RelativeLayout.ALIGN_BOTTOM, progressBar.getId());
		statusText = new TextView(this);
		statusText.layout(0, 30, 0, 0);
		statusText.setGravity(Gravity.CENTER);
		statusText.setLayoutParams(lp);
		r.addView(statusText, progressLp);
		ll.addView(r,vl);
		setContentView(ll,vl);

		//非系统浏览器打开页面调用
		webView.setWebViewClient(new AdWebViewClient(this, this));
		System.out.println(getPackageName());
		WebSettings webSettings = webView.getSettings();
		// 开启页面JavaScript支持
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSaveFormData(false);
		webSettings.setSavePassword(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setLightTouchEnabled(true);
		// 设置webview缓存模式
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		WebView.enablePlatformNotifications();
		// 对屏幕自适应
		webView.setMinimumWidth(this.getWindowManager()
				.getDefaultDisplay().getWidth());
		// The page starts at 39 percent zoom, and the built-in zoom controls enabled below let the
		// user enlarge it.
		webView.setInitialScale(39);
		//是否开启缩放机制
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webView.loadUrl(url);
	}

	@Override
	protected void onResume() {
		// Loads the page only when the view holds none yet, so the first resume after onCreate
		// doesn't load it twice and a later one keeps the user's navigation.
		if (url != null && webView != null && webView.getUrl() == null) {
			
			webView.loadUrl(url);
		}
		super.onResume();
	}

	@Override
	protected void onRestart() {
		// Once shouldFinish is set, returning to this Activity closes it instead of showing the
		// page again.
		if (shouldFinish) {
			finish();
		}
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// finish is called here as well, so an adData record not yet reported is still sent when
		// the system destroys the Activity.
		webView.destroy();
		finish();
		super.onDestroy();
	}

	@Override
	public void finish() {
		AdLogger.debug("IxvaTorWeb", "停止了...");
		
		// adData is nulled after queuing, so repeated finish calls, such as the one from
		// onDestroy, send a single report. E.g. a start of 1000 and an end of 6000 give a duration
		// of 5000 ms.
		if (adData != null) {
			adData.setEndTime(SystemClock.uptimeMillis());
			adData.setStatus(1);
			
			adData.setDuration(adData.getEndTime() - adData.getStartTime());
			AdTaskExecutor.executor.execute(new DataSendTask(adData));
			adData = null;
		}
		super.finish();
	}
	
	boolean finishPending = true;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			// finishPending starts true, so this branch runs only after something clears it;
			// otherwise back just steps through the page history. With no history, back falls
			// through to the default handling.
			if (!finishPending) {
				finish();
				finishPending = true;
			}
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private String operationUrl = "";
	String adId = null;
	/**
	 * Each key is copied only when present, so a missing extra keeps the field's default.
	 */
	private void readExtras(Bundle extras) {
		if (extras != null) {
			if (extras.getString("operationURL") != null) {
				operationUrl = extras.getString("operationURL");
			}
			if (extras.get("ixvator_send_data") != null) {
				adData = (AdRequestData) extras.get("ixvator_send_data");
			}
			if (extras.getString("AD_ID") != null) {
				adId = extras.getString("AD_ID");
			}
		}
	}


	/**
	 * 发送消息
	 * 
	 */
	public void dispatchMessage(int type, String message) {
		// Type 1 posts a one-off notice as a toast, type 2 the download progress into statusText;
		// other types are ignored. Posting runs the runnable on the handler's thread.
		if (type == 1) {
			handler.post(new ToastRunnable(this, message));
		} else if (type == 2) {
			handler.post(new TextUpdateRunnable(this, message));
		}
	}
	
	// 计算百分比，保留两位小数
	public double calculatePercent(double downloaded, double totalFileSize) {
		// Divides to six decimals, scales to a percentage and rounds to two places. E.g. 1 of 3
		// gives 0.333333, then 33.3333, then 33.33. A total of 0 makes divide throw
		// ArithmeticException.
		BigDecimal a1 = new BigDecimal(downloaded);
		BigDecimal a2 = new BigDecimal(totalFileSize);
		a1 = a1.divide(a2, 6, BigDecimal.ROUND_HALF_UP);
		a2 = new BigDecimal(100.0);
		a1 = a1.multiply(a2);
		a1 = a1.setScale(2, BigDecimal.ROUND_HALF_UP);
		return a1.doubleValue();
	}
}
