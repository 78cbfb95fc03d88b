/*
 * Mutable, serializable holder for one report: a type that picks how ReportTask sends it, identity
 * fields, and begin, end, time and status values for the request, send and connect phases. The
 * class only stores values; ReportTask reads them either to build a timing query string or to
 * forward url and data as they are. None of the timing values are derived from each other here, so
 * callers must set every one they want reported.
 */
package com.ixvator.ad.sdk;

import java.io.Serializable;

class ReportData implements Serializable {

    /**
     * A fixed serial version keeps serialized instances readable while the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 8324524948985784902L;

    public void setState(int state) {
        this.state = state;
    }

    public ReportData() {
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getComm() {
        return comm;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setComm(String comm) {
        this.comm = comm;
    }

    public int getType() {
        return type;
    }

    /**
     * type picks the send path in ReportTask: 1 builds a timing query, 2 and 3 forward url and
     * data unchanged, and any other value sends nothing.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public String getData() {
        return data;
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

    public void setRequestEnd(long requestEnd) {
        this.requestEnd = requestEnd;
    }

    /**
     * requestTime is stored as given; nothing here computes it from requestBegin and requestEnd.
     */
    public long getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public int getRequestStatus() {
        return requestStatus;
    }

    public void setRequestStatus(int requestStatus) {
        this.requestStatus = requestStatus;
    }

    public long getSendBegin() {
        return sendBegin;
    }

    public void setSendBegin(long sendBegin) {
        this.sendBegin = sendBegin;
    }

    public long getSendEnd() {
        return sendEnd;
    }

    public void setSendEnd(long sendEnd) {
        this.sendEnd = sendEnd;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public long getConnectBegin() {
        return connectBegin;
    }

    public void setConnectBegin(long connectBegin) {
        this.connectBegin = connectBegin;
    }

    public long getConnectEnd() {
        return connectEnd;
    }

    public void setConnectEnd(long connectEnd) {
        this.connectEnd = connectEnd;
    }

    public long getConnectTime() {
        return connectTime;
    }

    public void setConnectTime(long connectTime) {
        this.connectTime = connectTime;
    }

    public int getConnectStatus() {
        return connectStatus;
    }

    public void setConnectStatus(int connectStatus) {
        this.connectStatus = connectStatus;
    }

    private int type;

    private int state;

    private String url;

    private String data;

    /**
     * sessionId is sent under the query key commSpac rather than its own name.
     */
    private String sessionId;

    private String udid;

    private String comm;

    /**
     * Timing values carry no unit in this class; ReportTask appends them in decimal exactly as
     * set.
     */
    private long requestBegin;

    private long requestEnd;

    private long requestTime;

    /**
     * Status values are sent as rs and cs, with 0 when never set.
     */
    private int requestStatus;

    private long sendBegin;

    private long sendEnd;

    private long sendTime;

    private long connectBegin;

    private long connectEnd;

    private long connectTime;

    private int connectStatus;
    {
        // Zeroing matches Java's field defaults, so a phase that never ran is reported with 0 for
        // all its values.
        requestBegin = 0;
        requestEnd = 0;
        requestTime = 0;
        requestStatus = 0;
        sendBegin = 0;
        sendEnd = 0;
        sendTime = 0;
        connectBegin = 0;
        connectEnd = 0;
        connectTime = 0;
        connectStatus = 0;
    }
}
