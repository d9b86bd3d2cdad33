/*
 * States an ask can be in, as reported by IAsk and IAskStatusMessage.
 */
package com.intel.wearable.platform.timeiq.api.ask;

public enum AskState {
  NEW,
  SENT,
  RECEIVED,
  ACCEPTED,
  DECLINED,
  DATA_DONE,
  DONE,
  TRIGGERED,
  FAILED,
  PENDING,
  REMOVED,
  CANCELED
}
