/*
 * Immutable holder of two bytes, a type code and a flag code, with no accessors.
 */
package com.intel.wearable.platform.link.callbacks;

public class SignalPair {
  private final byte typeCode;
  private final byte flagCode;

  public SignalPair(byte typeCode, byte flagCode) {
    this.typeCode = typeCode;
    this.flagCode = flagCode;
  }
}
