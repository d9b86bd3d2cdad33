/*
 * Turns RemoteBeEventData into a BeEvent through the BeEvent builder, using an injected time
 * utility. Arrival time and location are required, and every other field is applied only when it
 * is present.
 */
package com.intel.wearable.platform.timeiq.remoteop;

import com.intel.wearable.platform.timeiq.api.events.BeEvent;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;

public class RemoteBeEventFactory {
    private final ITSOTimeUtil timeUtil;

    /**
     * The default constructor chains through ClassFactory.getInstance() to resolve ITSOTimeUtil.
     */
    public RemoteBeEventFactory() {
        this(ClassFactory.getInstance());
    }

    public RemoteBeEventFactory(ClassFactory cf) {
        this(cf.resolve(ITSOTimeUtil.class));
    }

    public RemoteBeEventFactory(ITSOTimeUtil timeUtil){
        this.timeUtil = timeUtil;
    }

    public BeEvent createEvent(RemoteBeEventData eventData) {
        BeEvent event = null;
        Long arrivalTime = eventData.getArrivalTime();
        TSOPlace location = eventData.getLocation();
        Long duration = eventData.getDuration();
        String tag = eventData.getTag();
        String timeZone = eventData.getTimeZone();
        String id = eventData.getId();
        String description = eventData.getDescription();
        String subject = eventData.getSubject();

        // Returns null when either arrival time or location is missing. For example, data with a
        // location but no arrival time yields no event.
        if (arrivalTime!=null && location != null) { //create only if have minimal data
            BeEvent.BeEventBuilder builder = new BeEvent.BeEventBuilder(location, arrivalTime, timeUtil);

            if (duration!=null) {
                // A duration given by the sender is also flagged as user defined. With no
                // duration, neither builder call is made and the builder keeps its own defaults.
                builder.duration(duration);
                builder.userDefinedDuration(true);
            }

            if (tag!=null) {
                builder.tag(tag);
            }

            if (timeZone!=null) {
                builder.timeZone(timeZone);
            }
            if (id!=null) {
                builder.id(id);
            }

            if (description!=null) {
                builder.description(description);
            }
            if (subject!=null) {
                builder.subject(subject);
            }
            // The flags are always applied, since they are primitives and cannot be absent.
            builder.notificationAsAlarm(eventData.isNotificationAsAlarm()).alertOnEventStart(eventData.isAlertOnEventStart()).alertOnEventEnd(eventData.isAlertOnEventEnd());

            event = builder.build();

        }

        return event;
    }
}
