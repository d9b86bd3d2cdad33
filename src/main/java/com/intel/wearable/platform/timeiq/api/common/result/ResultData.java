/*
 * Extends Result with a typed payload, so one object returns code, message and data together.
 * Unlike Result's code-only constructor, the one here accepts a null code and leaves the message
 * null. Equality and hash also cover the payload. getInnerString appends it to the parent's text,
 * giving "ResultData{resultCode=..., message='...', data=...}".
 */
package com.intel.wearable.platform.timeiq.api.common.result;

public class ResultData<T> extends Result{
    private final T data;

    public ResultData(final ResultCode resultCode, final T data) {
        this(resultCode, resultCode == null ? null : resultCode.name(), data);
    }

    public ResultData(final ResultCode resultCode, final String message, final T data) {
        super(resultCode, message);
        this.data = data;
    }

    public ResultData(ResultData<T> other){
        super(other.resultCode, other.message);
        this.data = other.data;
    }

    public ResultData(final Exception e) {
        super(e);
        // Results built from an exception never carry data.
        data = null;
    }

    public T getData() {
        return data;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // A plain Result is never equal to a ResultData from this side.
        if (!(o instanceof ResultData)) return false;

        final ResultData<?> that = (ResultData) o;
        // Payload is compared null-safely first, then super.equals checks code and message.
        return !(data != null ? !data.equals(that.data) : that.data != null) && super.equals(o);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (data != null ? data.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ResultData{" + getInnerString() + '}';
    }

    @Override
    protected String getInnerString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(super.getInnerString());
        sb.append(", data=").append(data != null ? data : "null");
        return sb.toString();
    }
}
