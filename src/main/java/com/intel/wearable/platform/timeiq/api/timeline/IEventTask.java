/*
 * Task backed by an event; subtypes narrow the event's type.
 */
package com.intel.wearable.platform.timeiq.api.timeline;

import com.intel.wearable.platform.timeiq.api.events.IEvent;

public interface IEventTask extends ITask {
    IEvent getEvent();

}
