/*
 * Event task whose event is narrowed to a BeEvent through a covariant return.
 */
package com.intel.wearable.platform.timeiq.api.timeline;

import com.intel.wearable.platform.timeiq.api.events.BeEvent;

public interface IBeEventTask extends IEventTask {

    BeEvent getEvent();
}
