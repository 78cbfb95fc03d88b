/*
 * A plain mutable bean that holds one ad event's app, device and ad ids, the request URL and
 * query, and long timestamps and totals for the request, click and close phases. It has no logic
 * of its own, and every field starts at 0 or null until a setter runs. It is Serializable so the
 * whole object can travel as an Intent extra; the tests pass it under the key ixvator_send_data
 * from the banner click to the browser and the full-image screen.
 */
package com.ixvator.ad.sdk;

import java.io.Serializable;

/**
 * 一次广告请求、展示、点击和关闭的统计数据，随Intent传递并由DataSendTask发送
 */
class AdRequestData implements Serializable {

    /**
     * A fixed serialVersionUID keeps an instance written into an Intent readable by the receiving
     * screen, as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    public AdRequestData() {
    }

    public int getType() {
        return type;
    }

    /**
     * BrowserTest sets 1 for the data a banner click carries, and the download report it expects
     * ends with type=1.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public long getRequestStart() {
        return requestStart;
    }

    public void setRequestStart(long requestStart) {
        this.requestStart = requestStart;
    }

    public long getRequestBegin() {
        return requestBegin;
    }

    public void setRequestBegin(long requestBegin) {
        this.requestBegin = requestBegin;
    }

    public long getRequestEnd() {
        return requestEnd;
    }

    public long getRequestTotal() {
        return requestTotal;
    }

    public void setRequestTotal(long requestTotal) {
        this.requestTotal = requestTotal;
    }

    public void setShowStart(long showStart) {
        this.showStart = showStart;
    }

    public long getClickStart() {
        return clickStart;
    }

    public void setClickStart(long clickStart) {
        this.clickStart = clickStart;
    }

    public long getClickEnd() {
        return clickEnd;
    }

    public void setClickEnd(long clickEnd) {
        this.clickEnd = clickEnd;
    }

    public long getClickTotal() {
        return clickTotal;
    }

    public void setClickTotal(long clickTotal) {
        this.clickTotal = clickTotal;
    }

    public long getCloseBegin() {
        return closeBegin;
    }

    public long getCloseEnd() {
        return closeEnd;
    }

    public void setCloseEnd(long closeEnd) {
        this.closeEnd = closeEnd;
    }

    public long getCloseStart() {
        return closeStart;
    }

    public long getCloseTotal() {
        return closeTotal;
    }

    public void setCloseTotal(long closeTotal) {
        this.closeTotal = closeTotal;
    }

    public void setCloseType(int closeType) {
        this.closeType = closeType;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    private int type;

    private int status;

    private String url;

    private String query;

    private String appId;

    /**
     * The device id as IxvaTorClientInfo derives it; ClientInfoTest shows forms such as 0, a
     * lower-cased device id, or emulator followed by 32 characters.
     */
    private String udid;

    /**
     * Kept as text, never parsed, so ids such as 1001 travel unchanged into reports and file names
     * like 1001.data.
     */
    private String adId;

    private long requestStart;

    private long requestBegin;

    private long requestEnd;

    private long requestTotal;

    private long showStart;

    private long clickStart;

    private long clickEnd;

    private long clickTotal;

    private long closeBegin;

    private long closeEnd;

    private long closeStart;

    private long closeTotal;

    private int closeType;

    private long startTime;

    private long endTime;

    private long duration;
}
