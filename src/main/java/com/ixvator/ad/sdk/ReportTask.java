/*
 * Runnable that sends one ReportData over HTTP, choosing the target by the report's type. Type 1
 * turns the session, user and timing fields into a query sent to the fixed report endpoint; types
 * 2 and 3 forward the report's own url and data unchanged. Any exception from sending is
 * swallowed, so a failed report never escapes run.
 */
package com.ixvator.ad.sdk;

public class ReportTask implements Runnable {

    protected ReportTask(ReportData data) {
        this.data = data;
    }

    @Override
    public void run() {
        try {
            AdLogger.debug("SendThread", "发送数据...");
            this.send();
        } catch (Exception e) {
        }
    }

    /**
     * Types other than 1, 2 and 3 match no branch and send nothing.
     */
    private void send() {
        if (data.getType() == 2) {
            HttpHelper.requestUrl(data.getUrl(), data.getData());
        } else if (data.getType() == 1) {
            HttpHelper.requestUrl("http://api.adnetwork.example/report/t/2?", buildQuery(data));
        } else if (data.getType() == 3) {
            HttpHelper.requestUrl(data.getUrl(), data.getData());
        }

    }

    /**
     * Pairs are joined by &, with no & after the final ct pair, e.g. session s1, empty comm, udid
     * u gives commSpac=s1&comm=&udid=u&rb=0... ending in ct=0.
     */
    private String buildQuery(ReportData data) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("commSpac=").append(data.getSessionId()).append("&");
        stringBuilder.append("comm=").append(AdUtils.isEmpty(data.getComm()) ? "" : data.getComm()).append("&");
        // udid and sessionId are appended as they are, so a null one appears as the text null.
        stringBuilder.append("udid=").append(data.getUdid()).append("&");
        stringBuilder.append("rb=").append(data.getRequestBegin()).append("&");
        stringBuilder.append("re=").append(data.getRequestEnd()).append("&");
        stringBuilder.append("rs=").append(data.getRequestStatus()).append("&");
        stringBuilder.append("rt=").append(data.getRequestTime()).append("&");
        stringBuilder.append("sb=").append(data.getSendBegin()).append("&");
        stringBuilder.append("se=").append(data.getSendEnd()).append("&");
        stringBuilder.append("st=").append(data.getSendTime()).append("&");
        stringBuilder.append("cb=").append(data.getConnectBegin()).append("&");
        stringBuilder.append("ce=").append(data.getConnectEnd()).append("&");
        stringBuilder.append("cs=").append(data.getConnectStatus()).append("&");
        stringBuilder.append("ct=").append(data.getConnectTime());
        return stringBuilder.toString();
    }

    private ReportData data;

}
