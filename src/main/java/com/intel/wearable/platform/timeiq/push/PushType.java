/*
 * Push message kinds; TSOPushMsg defaults to PUSH_SECURED, or PUSH_DIRECT when given data.
 */
package com.intel.wearable.platform.timeiq.push;

public enum PushType
{
    PUSH_DIRECT,
    PUSH_SECURED,
    HELTH_CHECK
}
