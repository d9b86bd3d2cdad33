/*
 * Carries one outgoing HTTP call as plain data: the body object to send, the class the reply
 * should be read into, the target URL and a caller-chosen request id. Both the body type and the
 * reply type are bounded by IMappable, so each can be turned into a map and rebuilt from one. All
 * four fields can be changed through setters, and equals and hashCode cover all four, so two
 * requests with the same id but different URLs are unequal.
 */
package com.intel.wearable.platform.timeiq.common.network.http.dataobject;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

public class AsyncHttpRequest<T extends IMappable, S extends IMappable> {
    /**
     * Only an identifier the caller supplies; nothing here generates or checks it, and null is
     * allowed.
     */
    private String requestId;

    private T requestToSend;
    /**
     * A Class token, so whatever reads the reply can create an instance of S at runtime despite
     * type erasure.
     */
    private Class<S> responseType;
    private String url;

    /**
     * Leaves every field null; the setters must fill them before use, and equals and hashCode
     * treat matching nulls as equal.
     */
    public AsyncHttpRequest() {
    }

    public AsyncHttpRequest(T requestToSend, Class<S> responseType, String url, String requestId) {
        this.requestToSend = requestToSend;
        this.responseType = responseType;
        this.url = url;
        this.requestId = requestId;
    }

    public T getRequestToSend() {
        return requestToSend;
    }

    public void setRequestToSend(T requestToSend) {
        this.requestToSend = requestToSend;
    }

    public Class<S> getResponseType() {
        return responseType;
    }

    public void setResponseType(Class<S> responseType) {
        this.responseType = responseType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("AsyncHttpRequest{");
        sb.append("requestId='").append(requestId).append('\'');
        sb.append(", requestToSend=").append(requestToSend);
        sb.append(", responseType=").append(responseType);
        sb.append(", url='").append(url).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means a subclass instance never equals a plain AsyncHttpRequest, even
        // with identical fields.
        if (o == null || getClass() != o.getClass()) return false;

        AsyncHttpRequest that = (AsyncHttpRequest) o;

        if (requestToSend != null ? !requestToSend.equals(that.requestToSend) : that.requestToSend != null)
            return false;
        if (responseType != null ? !responseType.equals(that.responseType) : that.responseType != null)
            return false;
        if (url != null ? !url.equals(that.url) : that.url != null) return false;
        return requestId != null ? requestId.equals(that.requestId) : that.requestId == null;

    }

    @Override
    public int hashCode() {
        // Combines the field hashes in the same order equals checks them, with null counted as 0;
        // for example, if only url is set the steps give 0, 0, url.hashCode(), then 31 *
        // url.hashCode().
        int result = requestToSend != null ? requestToSend.hashCode() : 0;
        result = 31 * result + (responseType != null ? responseType.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (requestId != null ? requestId.hashCode() : 0);
        return result;
    }
}
