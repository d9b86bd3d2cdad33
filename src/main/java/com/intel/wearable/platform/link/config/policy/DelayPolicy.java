/*
 * Strategy mapping a Transfer to an integer delay; ConnectionConfig uses DefaultDelayPolicy.
 */
package com.intel.wearable.platform.link.config.policy;

import com.intel.wearable.platform.core.Transfer;

public interface DelayPolicy {
  int computeDelay(Transfer transfer);
}
