package org.c.a.d;

import org.joda.time.format.DateTimeFormatter;

/**
 * Stand-in: Joda-Time's DateTimeFormatter under the obfuscated name that the SDK's lines use.
 * Hands on to the served joda-time library.
 */
public class b_2 {
    private final DateTimeFormatter m_formatter;

    public b_2(DateTimeFormatter formatter) {
        m_formatter = formatter;
    }

    public DateTimeFormatter formatter() {
        return m_formatter;
    }

    /** withOffsetParsed */
    public b_2 d() {
        return new b_2(m_formatter.withOffsetParsed());
    }

    /** parseDateTime */
    public org.c.a.b_2 b(String text) {
        return org.c.a.b_2.wrap(m_formatter.parseDateTime(text));
    }
}
