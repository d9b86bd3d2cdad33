package com.intel.wearable.platform.timeiq.common.network.push;

/**
 * Supplies, refreshes and deletes the push platform token, and sets up the receiver.
 */
public interface IPushPlatformTokenProvider {

    /**
     * @return the current token
     */
    String getCurrentToken();

    /**
     * request to refresh token, and register on response
     *
     * @return new token
     */
    String refreshAndGetNewToken();

    void initPushReceiver();

    void deleteToken();


}
