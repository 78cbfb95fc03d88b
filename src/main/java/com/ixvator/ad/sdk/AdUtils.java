/*
 * Stateless static helpers shared by the SDK's view and network code. The image loader blocks its
 * calling thread on HTTP, and Android refuses network access on the main thread, so callers run it
 * in the background.
 */
package com.ixvator.ad.sdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import org.w3c.dom.NodeList;

/**
 * SDK内部使用的工具方法
 */
class AdUtils {

	private AdUtils() {
		
	}
	
	static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
	
	/**
	 * 获取Activity所在屏幕的信息
	 */
	static IxvaTorDisplayMetrics getDisplayMetrics(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Taking the SDK level as a constructor argument lets DisplayMetricsTest try levels 3 and
		// 35 without changing the device.
		return new IxvaTorDisplayMetrics(metrics, Build.VERSION.SDK_INT);
	}
	
	/**
	 * 第一个节点的文本，没有节点时为null
	 */
	static String getNodeText(NodeList nodes) {
		if (nodes == null || nodes.getLength() == 0) {
			return null;
		}
		// Only the first matching node counts; later nodes with the same name are ignored.
		// getTextContent joins all descendant text, so <a>x<b/>y</a> gives xy.
		return nodes.item(0).getTextContent();
	}
	
	/**
	 * 下载并解码图片，失败时返回null
	 */
	static Bitmap loadBitmap(String imageUrl) {
		Bitmap bitmap = null;
		try {
			// Any failure ends in the catch and yields null: a malformed URL, a refused
			// connection, or a 404, where getInputStream throws. decodeStream also returns null
			// for bytes it cannot decode. BannerTest's missing.png ad takes this null path.
			HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			bitmap = BitmapFactory.decodeStream(bis);
			bis.close();
			is.close();
		} catch (Exception e) {
			AdLogger.debug("AdUtils", "图片加载失败：" + e.getMessage());
		}
		return bitmap;
	}
	
	/**
	 * 随机选一种入场动画播放
	 */
	static void startRandomAnimation(View view) {
		Animation[] animations = {
				new AlphaAnimation(0.0f, 1.0f),
				new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f,
						Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f),
				new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f) };
		// A fresh Random on each call picks index 0, 1 or 2 with equal odds: fade in, slide in
		// from one width to the left, or grow from the centre, each over 500 ms.
		Animation animation = animations[new Random().nextInt(animations.length)];
		animation.setDuration(500);
		view.startAnimation(animation);
	}
	
	static String getActivityName(Activity activity) {
		return activity.getClass().getName();
	}
}
