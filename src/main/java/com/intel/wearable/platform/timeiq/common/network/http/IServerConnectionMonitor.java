package com.intel.wearable.platform.timeiq.common.network.http;

/**
 * Watches reachability of the server. Start and stop are idempotent, so calling either one twice
 * has no further effect.
 */
public interface IServerConnectionMonitor {
    /**
     * start monitoring the connection with the server if currently not monitoring
     * does nothing if currently monitoring
     */
    void startPollingServer();
    /**
     * stop monitoring the connection with the server if currently monitoring
     * does nothing if currently not monitoring
     */
    void stopPollingServer();
    /**
     * checks if currently the object is monitoring the connection with the server
     * @return true is monitoring else false
     */
    boolean isPolling();
    /**
     * switches between a fixed short polling interval and a backoff interval
     * @param frequentPolling true to poll with the fixed short interval
     */
    void setFrequentPolling(boolean frequentPolling);
}
