/*
 * Builds string ids from a caller prefix, the current Unix time in seconds as eight uppercase hex
 * digits, and a process-wide counter as six hex digits.
 */
package com.intel.wearable.platform.timeiq.utils;

import java.util.concurrent.atomic.AtomicInteger;

public class MongoIdUtil {

    private static AtomicInteger counter = new AtomicInteger(0);
    private static final int THREE_BYTES_UNSIGNED_MAX_VALUE = (int) (Math.pow(2, 24) - 1);

    private static int curTimeInSeconds(){
        return (int)(System.currentTimeMillis()/1000L);
    }

    public static String generateId(String prefix) {

        // The counter is taken modulo 16777215, so the value always fits six hex digits: counter
        // 16777215 gives 000000, and 16777216 gives 000001.
        String id = prefix +
                String.format("%08X", curTimeInSeconds()) +
                String.format("%06X", counter.incrementAndGet() % THREE_BYTES_UNSIGNED_MAX_VALUE);
        return id;
    }
}
