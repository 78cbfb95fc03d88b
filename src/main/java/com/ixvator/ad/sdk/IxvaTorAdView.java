/*
 * Shows one banner ad inside a RelativeLayout. Construction reads the style attributes. It also
 * loads metadata and starts activation when no device ID is stored, and it disables the view when
 * no app ID is known. Window attach, detach and visibility callbacks all go through
 * updateVisibility, which starts an AdRefreshThread holding this view or signals the current one
 * to stop. buildAdView turns an ad XML response into a clickable View whose background is the
 * downloaded image, and keeps the click URL and ad ID on this view. The window manager, resources
 * and metadata all come from the constructor's context, so it must be an Activity.
 */
package com.ixvator.ad.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * 
 * 基于Android平台的移动广告视图。
 * 
 */
public class IxvaTorAdView extends RelativeLayout {

	/**
	 * 广告控件所在的Activity
	 */
	Activity activity;
	
	protected static final String LOG = "IxvaTorAdView";
	
	/**
	 * 激活SDK的异步任务
	 */
	private ActivationTask activationTask;
	
	/**
	 * 广告控件大小
	 */
	private IxvaTorDisplayMetrics displayMetrics;


	/**
	 * Set only in applyAttributes, when no app ID is available; every lifecycle hook below then
	 * returns before touching the refresh thread.
	 */
	private boolean adDisabled = false;
	AdRequestData adData = null;
	long firstClickTime = 0;
	long secondClickTime = 0;
	String clickUrl = null;
	final Handler handler = new Handler();
	
	/**
	 * 背景颜色、文字颜色和背景透明度
	 */
	private int backgroundTransparent;
	private int backgroundColor;
	private int textColor;
	
	public void setAdRequestListener(IxvaTorAdRequestListener requestListener){
		this.adRequestListener = requestListener;
	}
	
	/** 刷新广告视图 */
	private AdRefreshThread refreshTask;
	
	/**
	 * Static, so every instance shares it; updateVisibility stamps it each time any view is hidden
	 * or detached.
	 */
	static long lastRequestTime = 0;
	IxvaTorAdRequestListener adRequestListener;
	
	/**
	 * All three constructors end in applyAttributes' cast to Activity, so a non-Activity context
	 * throws ClassCastException.
	 */
	public IxvaTorAdView(Context context) {
		super(context);
		initView(context);
	}
	public IxvaTorAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initViewWithAttrs(context, attrs);
	}
	public IxvaTorAdView(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		this.initViewWithStyle(context, attrs, style);
	}
	private void initView(Context context){
		applyAttributes(context, null, 0, 0xFF0000, Color.WHITE, 200);
	}
	private void initViewWithAttrs(Context context, AttributeSet attrs){
		applyAttributes(context, attrs, 0, 0xFF0000, Color.WHITE, 200);
	}
	private void initViewWithStyle(Context context, AttributeSet attrs, int style){
		applyAttributes(context, attrs, style, 0xFF0000, Color.WHITE, 200);
	}
	/**
	 * 初始化视图各值
	 */
	
	private void applyAttributes(Context context, AttributeSet attrs, int style,
			int defaultBackgroundColor, int defaultTextColor,
			int defaultBackgroundTransparent) {
		this.activity = (Activity) context;
		displayMetrics = AdUtils.getDisplayMetrics(activity);
		
		//激活SDK
		String udid = IxvaTorClientInfo.getUdid(activity);
		// Activation runs only while no udid is stored; loadMetadata writes that entry, so once it
		// succeeds later views skip this block. The 30 is the refresh interval in seconds.
		if (AdUtils.isEmpty(udid)) {
			// 加载meta_data数据
			IxvaTorClientInfo.loadMetadata(activity, 30);
			// 激活sdk
			activationTask = new ActivationTask(this);
			activationTask.execute();
		}
		// 如果APP_ID为空，则不请求广告
		if (AdUtils.isEmpty(IxvaTorClientInfo.getAppId())) {
			adDisabled = true;
			return;
		}
		
		int backgroundColor = defaultBackgroundColor;
		int textColor = defaultTextColor;
		int backgroundTransparent = defaultBackgroundTransparent;
		if (attrs != null) {
			try {
				// Custom attributes are looked up in the app's own resource namespace. A failure
				// partway keeps the defaults only for the values not yet read.
				String namespace = "http://schemas.android.com/apk/res/" + context.getPackageName();
				backgroundColor = attrs.getAttributeUnsignedIntValue(namespace,
						"backgroundColor", defaultBackgroundColor);
				textColor = attrs.getAttributeUnsignedIntValue(namespace,
						"textColor", defaultTextColor);
				backgroundTransparent = attrs.getAttributeUnsignedIntValue(namespace,
						"backgroundTransparent", defaultBackgroundTransparent);
				// Transparency is clamped to 0..255; e.g. an attribute of 300 becomes 255.
				if(backgroundTransparent>255){
					backgroundTransparent = 255;//高于255的都设为255
				}
				if(backgroundTransparent<0){
					backgroundTransparent = 0;//低于0的都设为0
				}
			} catch (Exception e) {
				AdLogger.debug(LOG, "从attrs.xml文件中获取样式属性失败");
				// no big deal just apply the defaults
			} 
		}
		this.backgroundColor = backgroundColor;
		this.backgroundTransparent = backgroundTransparent;
		this.textColor = textColor;
		
		AdLogger.debug(LOG, "创建...");
		AdLogger.debug(LOG, String.valueOf(lastRequestTime));
		WindowManager windowManager = activity.getWindowManager();
		AdLogger.debug(LOG,"屏幕宽度："+windowManager.getDefaultDisplay().getWidth());
		AdLogger.debug(LOG,"屏幕高度度："+windowManager.getDefaultDisplay().getHeight());
		
		// Fills the parent's width and wraps its height. Focus is requested so the view can
		// receive key events, and whether it was granted is only logged.
		setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		setGravity(Gravity.CENTER_HORIZONTAL);
		this.setFocusable(true);
		boolean focus = this.requestFocus(); 
		AdLogger.debug(LOG,"获取焦点："+focus);
	}
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect)
    {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        AdLogger.debug(LOG, "Activity跳转了。。。");
    }
	
	/**
	 * 控制广告的显示与隐藏设置
	 * 
	 * @param visible
	 */
	private void updateVisibility(boolean visible) {
		synchronized (this) {
			AdLogger.debug(LOG, "显示情况："+visible);
			// Both conditions must hold, so a visible window with this view itself hidden still
			// cancels. The old task is signalled before a new thread starts, so refreshTask
			// references only the newest task.
			if (visible && getVisibility() == View.VISIBLE) {
				
				cancelRefresh();
				refreshTask = new AdRefreshThread(this);
				refreshTask.running = true;
				new Thread(refreshTask).start();
				
				
				AdLogger.debug(LOG, "上一次的请求时间:"+lastRequestTime);
			} else {
				// 进入后台停掉定时刷新
				lastRequestTime = SystemClock.uptimeMillis();
				cancelRefresh();
			}
		}
	}
	
	
	/**
	 * 停止刷新广告
	 * 
	 */
	private void cancelRefresh() {
		// Clearing running signals the task held by refreshTask. The reference is dropped so the
		// next visible update builds a fresh task instead of reusing this one.
		try {
			if (refreshTask != null) {
				refreshTask.running = false;
				refreshTask = null;
			}
		} catch (Exception e) {
			AdLogger.debug(LOG, "remove error:" + e.getMessage());
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		AdLogger.verbose(LOG, "onAttachedToWindow");
		super.onAttachedToWindow();
		if (adDisabled) {
			return;
		}
		updateVisibility(true);
		AdLogger.debug(LOG, "进来了...");
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		AdLogger.debug(LOG, "按键是："+event.getKeyCode());
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (adDisabled) {
			return;
		}
		// Any window state other than VISIBLE, including INVISIBLE and GONE, stops refreshing.
		updateVisibility(visibility == View.VISIBLE);
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (adDisabled) {
			return;
		}
		updateVisibility(false);
		AdLogger.debug(LOG, "走了...");
	}
	
	/**
	 * Reset at the start of each buildAdView, so after a failed parse it is null or holds only
	 * what was read before the failure.
	 */
	String adId = null;
	/**
	 * 
	 * 创建广告视图的View内容。
	 * 
	 */
	Object []buildAdView(String xml){
		 
        /* 得到一个新的DocumentBuilderFactory对象用于创建新的解析器 */
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // 禁止DOCTYPE声明，防止外部实体注入
        try {
        	// Disallowing DOCTYPE keeps the parser from resolving external entities. If the parser
        	// lacks this feature it throws here, and parsing goes on without the setting.
        	factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
        }
        adId = null;
        View ad;
        try {
        	
            ByteArrayInputStream bis = new ByteArrayInputStream(xml.getBytes("UTF-8"));

            // 创建DocumentBuilder解析器
            DocumentBuilder documentBuilder = factory.newDocumentBuilder();
            Document document = documentBuilder.parse(bis);
            
            /* 获取xml中点击地址 */
        	NodeList urlNode = document.getElementsByTagName("ClickUrl");
        	// The click URL goes into the view's field rather than into the returned array.
        	clickUrl = AdUtils.getNodeText(urlNode);
        	
        	/*获取图片地址*/
        	NodeList imageNode = document.getElementsByTagName("Image");
        	String imageSrc = AdUtils.getNodeText(imageNode);
        	// 获取图片类型
        	NodeList imageType = document
					.getElementsByTagName("ImageType");
        	String adType = AdUtils.getNodeText(imageType);
        	
        	// 获取广告ID
        	NodeList adIdNode = document
					.getElementsByTagName("AdId");
        	adId = AdUtils.getNodeText(adIdNode);
        	// A null bitmap returns null without calling adRecieveFailure; only an exception in
        	// this block reaches the listener.
        	Bitmap bitmap = AdUtils.loadBitmap(imageSrc);
        	if(bitmap == null){
        		return null;
        	}
        	AdLogger.debug(LOG, new StringBuilder(String.valueOf(bitmap.getWidth()))
					.append("*").append(bitmap.getHeight()).toString());
        	AdLogger.debug(LOG, "adType:"+adType);
    	    ad =new View(activity);
    	    Display display = activity.getWindowManager().getDefaultDisplay();
			RelativeLayout.LayoutParams layoutParams = null;
			// 获取屏幕方向
			Configuration configuration = activity.getResources()
					.getConfiguration();
			int ori = configuration.orientation; // 获取屏幕方向
			// In landscape the ad width is the display height, the short side: e.g. 480 on an
			// 800x480 screen. Otherwise the ad fills the parent. The height is getAdHeight's value
			// in both cases, used directly as the layout height.
			if (ori == Configuration.ORIENTATION_LANDSCAPE) {
				layoutParams = new LayoutParams(display.getHeight(),
						displayMetrics.getAdHeight());
			} else {
				layoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
						displayMetrics.getAdHeight());
			}
    	    layoutParams.addRule(CENTER_IN_PARENT);
    	    layoutParams.addRule(CENTER_HORIZONTAL, TRUE);
    	    ad.setLayoutParams(layoutParams);
    	    ad.clearFocus();
    	    ad.setBackgroundDrawable(new BitmapDrawable(bitmap));
    	    ad.setOnClickListener(new AdClickListener(this));
 		} catch (Exception e) {
			if(adRequestListener!=null){
				adRequestListener.adRecieveFailure();
			}
 			AdLogger.debug(LOG, "建立广告View失败！失败原因："+e.getMessage());
 			return null;
		}
 		// Index 0 holds the ad View and index 1 whatever getNodeText returned for AdId.
 		Object []rt = new Object[2];
 		rt[0]=ad;
 		rt[1]=adId;
        return rt;
	}
	
}
