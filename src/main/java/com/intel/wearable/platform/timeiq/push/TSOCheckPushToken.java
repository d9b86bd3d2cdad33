/*
 * Adds nothing to TSOUserIdRequest, so its map form holds only "userId".
 */
package com.intel.wearable.platform.timeiq.push;

import com.intel.wearable.platform.timeiq.protocol.request.TSOUserIdRequest;

/**
 * Asks the push server whether the user's registered push token is still valid.
 */
public class TSOCheckPushToken extends TSOUserIdRequest {

    public TSOCheckPushToken() {
    }
}
