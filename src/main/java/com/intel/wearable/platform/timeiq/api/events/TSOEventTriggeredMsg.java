/*
 * Carries one triggered-event notice: the event, its route data, a result status and the trigger
 * kind, each set through setters after construction.
 */
package com.intel.wearable.platform.timeiq.api.events;

import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.route.IRouteData;

public class TSOEventTriggeredMsg {
    private IEvent event;
    private IRouteData routeData;
    /**
     * Starts as SUCCESS, so a message whose status is never set reports success.
     */
    private ResultCode status= ResultCode.SUCCESS;
    /**
     * Stays null until setEventTriggerType is called.
     */
    private TriggeredEventType eventTriggerType;

    public IRouteData getRouteData() {
        return routeData;
    }

    public void setRouteData(IRouteData routeData) {
        this.routeData = routeData;
    }

    public IEvent getEvent() {
        return event;
    }

    public void setEvent(IEvent event) {
        this.event = event;
    }

    public void setStatus(ResultCode status) {
        this.status = status;
    }

    public TriggeredEventType getEventTriggerType() {
        return eventTriggerType;
    }

    public void setEventTriggerType(TriggeredEventType eventTriggerType) {
        this.eventTriggerType = eventTriggerType;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TSOEventTriggeredMsg{");
        sb.append("event=").append(event);
        sb.append(", routeData=").append(routeData);
        sb.append(", status=").append(status);
        sb.append('}');
        return sb.toString();
    }
}
