/*
 * Channel an ask travels over, either push or SMS.
 */
package com.intel.wearable.platform.timeiq.api.ask;

public enum AskTransport {
  PUSH,
  SMS
}
