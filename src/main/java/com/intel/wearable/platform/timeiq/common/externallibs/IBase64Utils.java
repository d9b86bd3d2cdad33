/*
 * Declares Base64 encoding and decoding, each taking and returning raw byte arrays.
 */
package com.intel.wearable.platform.timeiq.common.externallibs;

public interface IBase64Utils {

    byte[] encodeBase64(byte[] binaryData);

    byte[] decodeBase64(byte[] base64Data);

}
