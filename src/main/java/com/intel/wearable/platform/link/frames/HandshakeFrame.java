package com.intel.wearable.platform.link.frames;

public class HandshakeFrame {

  private final int channelId;
  private final byte[] payload;
  private boolean canceled;

  public HandshakeFrame(int channelId, byte[] payload, boolean canceled) {
    this.channelId = channelId;
    this.payload = payload;
    this.canceled = canceled;
  }

  /**
   * Builds a fixed 19-byte frame: tag 6, the low byte of channelId, canceled as 1 or 0, then the
   * payload from offset 3. The payload may be at most 16 bytes, and unused trailing bytes stay
   * zero.
   */
  public byte[] toBytes() {
    byte[] result = new byte[19];
    result[0] = 6;
    result[1] = (byte) channelId;
    result[2] = (byte) (canceled ? 1 : 0);
    System.arraycopy(payload, 0, result, 3, payload.length);
    return result;
  }
}
