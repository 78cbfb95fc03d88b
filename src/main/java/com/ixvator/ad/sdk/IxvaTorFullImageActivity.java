/*
 * Shows one image ad full screen. onCreate reads the image URL and optional AdRequestData from the
 * intent extras, decodes the bitmap on the shared executor and then lays it out on the UI thread.
 * In landscape the image sits in a scroll view at its own size; otherwise it is stretched as a
 * background over the screen. Configuration changes rebuild the layout from the stored bitmap, and
 * closing the activity completes the record's close timing and sends it through DataSendTask once.
 */
package com.ixvator.ad.sdk;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class IxvaTorFullImageActivity extends Activity {
	private Bitmap image;
	/**
	 * Passed in by AdWebViewClient; when the intent carried no record it stays null, and nothing
	 * is reported on close.
	 */
	private AdRequestData sendData = null;

	private LinearLayout.LayoutParams matchParams = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.FILL_PARENT);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		final String url = bundle.getString("operationURL");
		if (getIntent().getExtras() != null && getIntent().getExtras().get("ixvator_send_data") != null) {
			sendData = (AdRequestData) getIntent().getExtras().get("ixvator_send_data");
		}
		// The image is fetched off the main thread, which may not touch the network, then shown on it.
		AdTaskExecutor.executor.execute(new Runnable() {
			public void run() {
				try {
					URL fileUrl = new URL(url);
					HttpURLConnection conn = (HttpURLConnection) fileUrl
							.openConnection();
					conn.setDoInput(true);
					conn.connect();
					InputStream is = conn.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(is);
					// decodeStream yields null for data it cannot decode, and an IO error leaves
					// image null. In either case the UI step below returns without setting any
					// content.
					image = BitmapFactory.decodeStream(bis);
					bis.close();
					is.close();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {
					public void run() {
						if (image == null) {
							return;
						}
						showCentered();
						// The layout follows the orientation at the moment the download finishes.
						if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
							showInScrollView();
						}else{
							showCentered();
						}
					}
				});
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Exceptions while rebuilding are swallowed, which leaves the previous content in place.
		try {
			super.onConfigurationChanged(newConfig);
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				showInScrollView();
			} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				showCentered();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 层叠 可滚动，使水平方位时可见
	 */
	private void showInScrollView() {
		if (image == null) {
			return;
		}

		ScrollView sv = new ScrollView(this);
		sv.setLayoutParams(matchParams);
		sv.setScrollBarStyle(ScrollView.SCROLLBARS_INSIDE_OVERLAY);
		sv.setEnabled(true);
		sv.requestFocus();

		LinearLayout ll = new LinearLayout(this);
		ll.setGravity(Gravity.CENTER);

		LinearLayout.LayoutParams params;
		// When the display is wider than the bitmap, the container takes the bitmap's exact size.
		// Otherwise it fills the width at the bitmap's height, so a 480-pixel-wide image on an
		// 800-pixel display gets a 480-wide box.
		if (this.getWindowManager().getDefaultDisplay().getWidth() > image
				.getWidth()) {
			params = new LinearLayout.LayoutParams(image.getWidth(),
					image.getHeight());
		} else {
			params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, image.getHeight());
		}
		params.gravity = Gravity.CENTER;
		ll.setLayoutParams(params);

		ImageView img = new ImageView(this);
		// Caps the ImageView at the bitmap's own size, keeping its aspect ratio when it has to
		// shrink.
		img.setAdjustViewBounds(true);
		img.setMaxWidth(image.getWidth());
		img.setMaxHeight(image.getHeight());
		img.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		img.setImageBitmap(image);

		ll.addView(img, params);
		sv.addView(ll, matchParams);
		setContentView(sv, matchParams);

	}

	/**
	 * 居中显示
	 */
	private void showCentered() {
		if (image == null) {
			return;
		}
		LinearLayout ll = new LinearLayout(this);
		ll.setGravity(Gravity.CENTER_HORIZONTAL);
		ll.setLayoutParams(matchParams);

		View v = new View(this);
		// As a background drawable, the bitmap is stretched to fill the whole view and its aspect
		// ratio is not kept.
		BitmapDrawable bm = new BitmapDrawable(image);
		v.setBackgroundDrawable(bm);
		v.setLayoutParams(matchParams);

		ll.addView(v, matchParams);
		setContentView(ll, matchParams);
	}
	
	@Override
	public void finish() {
		AdLogger.debug("IxvaTorFullImage", "停止了...");
		if (sendData != null) {
			sendData.setCloseEnd(SystemClock.uptimeMillis());
			sendData.setCloseType(1);
			// The total is closeEnd minus whatever closeBegin the record arrived with.
			sendData.setCloseTotal(sendData.getCloseEnd() - sendData.getCloseBegin());
			AdTaskExecutor.executor.execute(new DataSendTask(sendData));
			// Clearing sendData stops a repeated finish call from sending the record twice.
			sendData = null;
		}
		super.finish();
	}
}
