package com.intel.wearable.tlc.main.login;

/**
 * LoginCallback under the name TlcBgService implements.
 */
public interface RetryCallback extends LoginCallback {
}
