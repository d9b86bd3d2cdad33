/*
 * Sends bytes as a value update; GattServerHandler uses controlUuid.
 */
package com.intel.wearable.platform.core.ble;

public interface IndicationSender {
    boolean indicateValue(byte[] data);
}
