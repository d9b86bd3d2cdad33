/*
 * Records why a WaitTimer wait ended, or None after a reset.
 */
package com.intel.wearable.platform.timeiq.common.utils.timer;

public enum NotifyType {
    None,
    ForceNotify,
    TimerTimeout
}
