/*
 * Sends the contents of an InputStream and returns a boolean result for the send.
 */
package com.intel.wearable.platform.timeiq.common.network.http;

import java.io.InputStream;

public interface ITransmitter {
    boolean send(InputStream inputStream);

}
