/*
 * Two-valued flag for whether the cloud server is down or up.
 */
package com.intel.wearable.platform.timeiq.common.network.http;

public enum  ServerState {
    SERVER_STATE_DOWN,
    SERVER_STATE_UP
}
