package org.c.a.d;

import org.joda.time.format.ISODateTimeFormat;

/**
 * Stand-in: Joda-Time's ISODateTimeFormat under the obfuscated name that the SDK's lines use.
 * Hands on to the served joda-time library.
 */
public class j {

    /** dateTime(): yyyy-MM-dd'T'HH:mm:ss.SSSZZ */
    public static b_2 c() {
        return new b_2(ISODateTimeFormat.dateTime());
    }
}
