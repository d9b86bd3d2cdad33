/*
 * Kind of data an ask carries: a BE event or a reminder.
 */
package com.intel.wearable.platform.timeiq.api.ask;

public enum AskDataType {
  BE,
  REMINDER
}
