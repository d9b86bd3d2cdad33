package com.intel.wearable.platform.timeiq.platform.android.common;

import org.apache.commons.codec.digest.DigestUtils;

public class StringUtils {

    /**
     * The SHA-256 of the text's UTF-8 bytes as lower-case hex; null for a null text.
     */
    public static String sha256(String text) {
        return text == null ? null : DigestUtils.sha256Hex(text);
    }
}
