/*
 * Ask whose data is a BaseReminder, the REMINDER case of AskDataType.
 */
package com.intel.wearable.platform.timeiq.api.ask;

import com.intel.wearable.platform.timeiq.api.reminders.BaseReminder;

public interface IAskReminder extends IAsk {
  BaseReminder getReminder();
}
