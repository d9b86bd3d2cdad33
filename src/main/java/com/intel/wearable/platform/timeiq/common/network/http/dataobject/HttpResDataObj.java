/*
 * Holds the raw outcome of one HTTP exchange: the status code, a message, an error flag and the
 * body as a string. Values come from the constructor or the setters and are compared field by
 * field. The error flag is stored separately from the code, so nothing here derives one from the
 * other; callers must keep them consistent.
 */
package com.intel.wearable.platform.timeiq.common.network.http.dataobject;

public class HttpResDataObj {
    private int httpCode;
    private String msg;
    private boolean hasErrorOccured;
    /**
     * Unlike the other fields, it has no private modifier, so code in the same package can read or
     * replace it without going through the setter.
     */
    String payload;

    public HttpResDataObj(int httpCode, String msg, boolean hasErrorOccured, String payload) {
        this.httpCode = httpCode;
        this.msg = msg;
        this.hasErrorOccured = hasErrorOccured;
        this.payload = payload;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("HttpResDataObj{");
        sb.append("httpCode=").append(httpCode);
        sb.append(", msg='").append(msg).append('\'');
        sb.append(", hasErrorOccured=").append(hasErrorOccured);
        sb.append(", payload='").append(payload).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HttpResDataObj that = (HttpResDataObj) o;

        // The primitive fields are compared first with ==, before the null-aware String checks.
        if (httpCode != that.httpCode) return false;
        if (hasErrorOccured != that.hasErrorOccured) return false;
        if (msg != null ? !msg.equals(that.msg) : that.msg != null) return false;
        return payload != null ? payload.equals(that.payload) : that.payload == null;
    }

    @Override
    public int hashCode() {
        int result = httpCode;
        result = 31 * result + (msg != null ? msg.hashCode() : 0);
        // The boolean contributes 1 or 0; for example code 200, flag true and both strings null
        // give 200, then 6200, then 192201, then 5958231.
        result = 31 * result + (hasErrorOccured ? 1 : 0);
        result = 31 * result + (payload != null ? payload.hashCode() : 0);
        return result;
    }

    public boolean hasErrorOccured() {
        return hasErrorOccured;
    }

    public void setHasErrorOccured(boolean hasErrorOccured) {
        this.hasErrorOccured = hasErrorOccured;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
