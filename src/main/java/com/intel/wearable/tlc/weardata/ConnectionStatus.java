/*
 * Connection states that WearBucketData sends and reads back by enum name.
 */
package com.intel.wearable.tlc.weardata;

public enum ConnectionStatus {
    CONNECTED,
    DISCONNECTED,
    NO_PERMISSION,
    NOT_SIGNED_IN,
    INTERNAL_ERROR,
    NOT_SET
}
