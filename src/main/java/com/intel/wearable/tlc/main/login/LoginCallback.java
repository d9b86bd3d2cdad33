/*
 * Callback run when a failed login is to be attempted again.
 */
package com.intel.wearable.tlc.main.login;

/**
 * Told when a failed login should be tried again (RetryLoginHandler's alarm).
 */
public interface LoginCallback {
    void onRetry();
}
