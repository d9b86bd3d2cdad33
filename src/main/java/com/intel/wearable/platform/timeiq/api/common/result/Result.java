/*
 * Carries an outcome code plus a message, and counts as success only when the code is SUCCESS. A
 * Result can be built from a code alone, where the code's name becomes the message, from a code
 * and explicit message, from an exception, or by copying another Result. equals and hashCode use
 * both code and message. toString wraps the overridable getInnerString so subclasses can add their
 * own fields to the same text.
 */
package com.intel.wearable.platform.timeiq.api.common.result;

public class Result {
    /**
     * Because equality compares code and message, a fresh new Result(ResultCode.SUCCESS) equals
     * this shared instance.
     */
    public final static Result SUCCESS = new Result(ResultCode.SUCCESS);
    protected final ResultCode resultCode;
    protected final String message;

    //------------------------------------------------------------------------------------

    public Result(final ResultCode resultCode) {
        // name() is called on the code, so a null code throws NullPointerException here.
        this(resultCode, resultCode.name());
    }

    public Result(final ResultCode resultCode, final String message) {
        this.resultCode = resultCode;
        this.message = message;
    }

    public Result(final Exception e) {
        this.resultCode = ResultCode.GENERAL_EXCEPTION_WAS_THROWN;
        // For example, an IllegalArgumentException with message "bad" gives
        // "java.lang.IllegalArgumentException: bad"; a null exception message prints as "null".
        this.message = String.format("%s: %s",
                e.getClass().getName(),
                e.getMessage());
    }

    public Result(final Result o) {
        this.resultCode = o.resultCode;
        this.message = o.message;
    }

    //------------------------------------------------------------------------------------

    public boolean isSuccess() {
        return resultCode == ResultCode.SUCCESS;
    }

    public ResultCode getResultCode() {
        return resultCode;
    }

    public String getMessage() {
        return message;
    }

    //------------------------------------------------------------------------------------

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof Result)) return false;

        final Result result = (Result) o;

        // Null-safe message check: two null messages match, null against non-null does not.
        return !(message != null ? !message.equals(result.message) : result.message != null) &&
                resultCode == result.resultCode;

    }

    @Override
    public int hashCode() {
        int result = resultCode != null ? resultCode.hashCode() : 0;
        result = 31 * result + (message != null ? message.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Result{" + getInnerString() + '}';
    }

    //------------------------------------------------------------------------------------

    protected String getInnerString() {

        final StringBuilder sb = new StringBuilder();
        // Null fields print as the text "null", so the string is built even for partly empty
        // results.
        sb.append("resultCode=").append(resultCode != null ? resultCode : "null")
          .append(", message='").append(message != null ? message : "null").append('\'');
        return sb.toString();
    }

}
