/*
 * Sends one AdRequestData record as an HTTP GET on the shared executor, choosing the target by the
 * record's type. Types 2 and 3 carry their own URL and query. Type 1 goes to the display-times
 * endpoint with a query built from the record's timing fields. Any other type sends nothing, and
 * any exception is swallowed, so a failed report is lost without retry.
 */
package com.ixvator.ad.sdk;

public class DataSendTask implements Runnable {

	private AdRequestData data;

	protected DataSendTask(AdRequestData data) {
		this.data = data;
	}
	
	@Override
	public void run() {
		try {
			AdLogger.verbose("SendThread", "发送数据...");
			send();
		} catch (Exception e) {
			// 出现错误就不进行操作了
		}
	}
	
	private void send() {
		if (this.data.getType() == 2) {
			HttpHelper.requestUrl(data.getUrl(), data.getQuery());
		} else if (this.data.getType() == 1) {
			HttpHelper.requestUrl(
					"http://ads.adserver.example/action/display/times?", buildQuery(data));
		} else if (this.data.getType() == 3) {
			HttpHelper.requestUrl(data.getUrl(), data.getQuery());
		}
	}
	
	/**
	 * Emits app_id, udid and ad_id, then each timing group's begin, end, start and total in a
	 * fixed order. A missing ad id becomes an empty value, giving ad_id=& rather than the text
	 * null.
	 */
	private String buildQuery(AdRequestData data) {
		StringBuilder builder = new StringBuilder();
		builder.append("app_id=").append(data.getAppId()).append("&");
		builder.append("udid=").append(data.getUdid()).append("&");
		builder.append("ad_id=")
			   .append(AdUtils.isEmpty(data.getAdId()) ? "" : data.getAdId()).append("&");
		builder.append("rb=").append(data.getRequestBegin()).append("&");
		builder.append("re=").append(data.getRequestEnd()).append("&");
		builder.append("rs=").append(data.getRequestStart()).append("&");
		builder.append("rt=").append(data.getRequestTotal()).append("&");
		builder.append("sb=").append(data.getClickStart()).append("&");
		builder.append("se=").append(data.getClickEnd()).append("&");
		builder.append("st=").append(data.getClickTotal()).append("&");
		builder.append("cb=").append(data.getCloseBegin()).append("&");
		builder.append("ce=").append(data.getCloseEnd()).append("&");
		builder.append("cs=").append(data.getCloseStart()).append("&");
		builder.append("ct=").append(data.getCloseTotal());
		return builder.toString();
	}
}
