package com.intel.wearable.platform.link.frames;

import com.intel.wearable.platform.core.Transfer;
import com.intel.wearable.platform.content.ContentSource.ContentType;

public class ContentFrame {

  private final int sessionId;
  private final ContentType contentType;
  private final int length;
  private String text;

  public ContentFrame(Transfer transfer) {
    this.sessionId = transfer.transferId;
    this.contentType = transfer.type;
    this.length = transfer.length;
    this.text = transfer.getRequest().getName();
  }

  /**
   * Layout: tag 5, low byte of sessionId, the content type ordinal, length big-endian in bytes
   * 3 to 6, then the text in the platform default charset.
   */
  public byte[] toBytes() {
    byte[] result = new byte[7 + text.getBytes().length];
    result[0] = 5;
    result[1] = (byte) sessionId;
    // The ordinal goes on the wire, so reordering ContentType constants changes this byte.
    result[2] = (byte) contentType.ordinal();
    // For example, length 0x01020304 is written as bytes 01 02 03 04.
    result[3] = (byte) (length >>> 24);
    result[4] = (byte) (length >>> 16);
    result[5] = (byte) (length >>> 8);
    result[6] = (byte) length;
    System.arraycopy(text.getBytes(), 0, result, 7, text.getBytes().length);
    return result;
  }
}
