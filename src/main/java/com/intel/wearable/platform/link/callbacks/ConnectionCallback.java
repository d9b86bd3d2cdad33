/*
 * Callback contract for connect and disconnect events, and for errors reported with a
 * ConnectionError and a SignalPair.
 */
package com.intel.wearable.platform.link.callbacks;

public interface ConnectionCallback {
  void onConnected();

  void onDisconnected();

  void onError(ConnectionError error, SignalPair signal);

  static enum ConnectionError {
    VERSION_MISMATCH, TIMEOUT, ADVERTISING, BLUETOOTH_TURNED_OFF, INTERNAL_ERROR, ALREADY_CONNECTING
  }
}
