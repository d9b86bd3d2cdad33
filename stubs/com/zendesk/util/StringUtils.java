// Plain stand-in of the Zendesk support SDK (not served here): its string helper.
package com.zendesk.util;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean hasLength(String text) {
        return text != null && text.trim().length() > 0;
    }
}
