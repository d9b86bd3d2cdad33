/*
 * Ask whose data is a BeEvent, the BE case of AskDataType.
 */
package com.intel.wearable.platform.timeiq.api.ask;

import com.intel.wearable.platform.timeiq.api.events.BeEvent;

public interface IAskBe extends IAsk {
  BeEvent getEvent();
}
