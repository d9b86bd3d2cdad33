/*
 * Audit object for a backend event: starts from the base event copy, then adds the given id, the
 * recurrence details and the alarm flag.
 */
package com.intel.wearable.platform.timeiq.events.audit;

import com.intel.wearable.platform.timeiq.events.TSOBeEvent;

public class TSOBeAuditObj extends TSOEventAuditObj {

    public TSOBeAuditObj(TSOBeEvent tsoEvent, String eventId) {
        super(tsoEvent);
        setEventId(eventId);
        setRecurrenceDetails(tsoEvent.getRecurrenceDetails());
        setNotificationAsAlarm(tsoEvent.isNotificationAsAlarm());
    }
}
