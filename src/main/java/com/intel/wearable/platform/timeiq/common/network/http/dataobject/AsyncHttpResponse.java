/*
 * Pairs the outcome of an asynchronous HTTP call with the id and the request object it answers, so
 * a receiver can match a reply to what was sent. The type parameters are unbounded: S is the
 * request's type and T is the type wrapped in the ResultData. All three fields have setters and
 * take part in equals and hashCode.
 */
package com.intel.wearable.platform.timeiq.common.network.http.dataobject;

import com.intel.wearable.platform.timeiq.api.common.result.ResultData;

public class AsyncHttpResponse<S, T> {

    private String requestId;
    private ResultData<T> result;
    private S request;

    /**
     * The argument order is id, request, result, which differs from the field order; the values
     * are stored as given, nulls included.
     */
    public AsyncHttpResponse(String requestId, S request, ResultData<T> result) {
        this.requestId = requestId;
        this.result = result;
        this.request = request;
    }

    public ResultData<T> getResult() {
        return result;
    }

    public void setResult(ResultData<T> result) {
        this.result = result;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public S getRequest() {
        return request;
    }

    public void setRequest(S request) {
        this.request = request;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("AsyncHttpResponse{");
        sb.append("request=").append(request);
        sb.append(", requestId='").append(requestId).append('\'');
        sb.append(", result=").append(result);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass check makes a subclass instance unequal to this class even when every field
        // matches.
        if (o == null || getClass() != o.getClass()) return false;

        AsyncHttpResponse that = (AsyncHttpResponse) o;

        if (request != null ? !request.equals(that.request) : that.request != null) return false;
        if (requestId != null ? !requestId.equals(that.requestId) : that.requestId != null)
            return false;
        return result != null ? result.equals(that.result) : that.result == null;

    }

    @Override
    public int hashCode() {
        // Named result1 because the name result here refers to the field; the hash is built from
        // request, requestId and result in that order, with null counted as 0.
        int result1 = request != null ? request.hashCode() : 0;
        result1 = 31 * result1 + (requestId != null ? requestId.hashCode() : 0);
        result1 = 31 * result1 + (result != null ? result.hashCode() : 0);
        return result1;
    }
}
