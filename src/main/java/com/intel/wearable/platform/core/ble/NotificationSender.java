/*
 * Sends bytes with a flag; GattServerHandler uses writeUuid notifications.
 */
package com.intel.wearable.platform.core.ble;

public interface NotificationSender {
    boolean notifyValue(byte[] data, boolean acknowledge);
}
