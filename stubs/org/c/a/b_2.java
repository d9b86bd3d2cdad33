package org.c.a;

import org.joda.time.DateTime;

/**
 * Stand-in: Joda-Time's DateTime under the obfuscated name that the SDK's lines use. Hands each
 * call on to the served joda-time library.
 */
public class b_2 {
    private final DateTime m_dateTime;

    public b_2(long millis) {
        this(new DateTime(millis));
    }

    private b_2(DateTime dateTime) {
        m_dateTime = dateTime;
    }

    /** plusMinutes */
    public b_2 a(int minutes) {
        return new b_2(m_dateTime.plusMinutes(minutes));
    }

    /** minusMinutes */
    public b_2 b(int minutes) {
        return new b_2(m_dateTime.minusMinutes(minutes));
    }

    /** toString(formatter) */
    public String a(org.c.a.d.b_2 formatter) {
        return m_dateTime.toString(formatter.formatter());
    }

    /** getMillis */
    public long a() {
        return m_dateTime.getMillis();
    }

    public static b_2 wrap(DateTime dateTime) {
        return new b_2(dateTime);
    }
}
