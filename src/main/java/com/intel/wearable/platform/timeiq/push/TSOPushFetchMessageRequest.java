/*
 * Uses the base TSOUserIdRequest map form unchanged, carrying only the user id.
 */
package com.intel.wearable.platform.timeiq.push;

import com.intel.wearable.platform.timeiq.protocol.request.TSOUserIdRequest;

/**
 * Asks the push server for the user's waiting push messages.
 */
public class TSOPushFetchMessageRequest extends TSOUserIdRequest {

    public TSOPushFetchMessageRequest() {
    }
}
