/*
 * Returns the negated request length as the delay, so a 300-byte request gives -300.
 */
package com.intel.wearable.platform.link.config.policy;

import com.intel.wearable.platform.core.Transfer;

public class DefaultDelayPolicy implements DelayPolicy {

  @Override
  public int computeDelay(Transfer transfer) {
    return -transfer.getRequest().getLength();
  }
}
