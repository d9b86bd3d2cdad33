/*
 * Maps IBase64Utils onto Apache Commons Codec Base64; encoding gives unchunked output with no line
 * breaks.
 */
package com.intel.wearable.platform.timeiq.platform.java.common.externallibs;

import com.intel.wearable.platform.timeiq.common.externallibs.IBase64Utils;

import org.apache.commons.codec.binary.Base64;

public class JavaBase64Utils implements IBase64Utils{

    @Override
    public byte[] decodeBase64(byte[] data) {
        return Base64.decodeBase64(data);
    }

    @Override
    public byte[] encodeBase64(byte[] binaryData) {
        return Base64.encodeBase64(binaryData);
    }
}
