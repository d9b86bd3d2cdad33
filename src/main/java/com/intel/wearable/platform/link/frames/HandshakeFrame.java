package com.intel.wearable.platform.link.frames;

public class HandshakeFrame {

  private final int channelId;
  private final byte[] payload;
  private boolean enabled;

  public HandshakeFrame(int channelId, byte[] payload, boolean enabled) {
    this.channelId = channelId;
    this.payload = payload;
    this.enabled = enabled;
  }

  /**
   * Builds a fixed 19-byte frame: tag 6, the low byte of channelId, enabled as 1 or 0, then the
   * payload from offset 3. The payload may be at most 16 bytes, and unused trailing bytes stay
   * zero.
   */
  public byte[] toBytes() {
    byte[] result = new byte[19];
    result[0] = 6;
    result[1] = (byte) channelId;
    result[2] = (byte) (enabled ? 1 : 0);
    System.arraycopy(payload, 0, result, 3, payload.length);
    return result;
  }
}
