/*
 * Builds ids from the current date text plus a static counter that is incremented on each call.
 */
package com.intel.wearable.platform.timeiq.common.utils.uuid;

import java.util.Date;

public class UUIDGenerator {
    static int m_counter = 0;
    public static String getNewId(){
        m_counter ++;
        return new Date(System.currentTimeMillis()).toString() + " # " + m_counter;
    }
}
