/*
 * Direction of an ask, used to filter IAskManager.getAsks.
 */
package com.intel.wearable.platform.timeiq.api.ask;

public enum AskType {
  INBOUND,
  OUTBOUND
}
