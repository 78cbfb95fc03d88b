package com.ixvator.ad.sdk;

/**
 * Callbacks registered through IxvaTorAdView.setAdRequestListener; the field may stay null.
 */
public interface IxvaTorAdRequestListener {
	
	/**
	 * 
	 * 获取到广告成功！调用此方法
	 * 
	 */
	public void adRecieveSuccess();
	
	/**
	 * 
	 * 获取到广告失败！调用此方法
	 * 
	 */
	public void adRecieveFailure();
	
}
