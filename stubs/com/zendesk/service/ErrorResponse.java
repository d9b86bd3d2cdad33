// Plain stand-in of the Zendesk support SDK (not served here): a failed request's error.
package com.zendesk.service;

public interface ErrorResponse {

    boolean isNetworkError();

    String getReason();

    int getStatus();

    String getResponseBodyType();

    String getResponseBody();
}
