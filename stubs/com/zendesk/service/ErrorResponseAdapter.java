// Plain stand-in of the Zendesk support SDK (not served here): an error made from a reason only (no HTTP response).
package com.zendesk.service;

public class ErrorResponseAdapter implements ErrorResponse {

    private final String reason;

    public ErrorResponseAdapter(String reason) {
        this.reason = reason;
    }

    @Override
    public boolean isNetworkError() {
        return false;
    }

    @Override
    public String getReason() {
        return reason;
    }

    @Override
    public int getStatus() {
        return -1;
    }

    @Override
    public String getResponseBodyType() {
        return "";
    }

    @Override
    public String getResponseBody() {
        return "";
    }
}
