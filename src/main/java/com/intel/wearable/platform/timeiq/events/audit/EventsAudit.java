/*
 * Passes event-related audit objects to the audit manager, each under one fixed label. Every
 * static sender resolves IAuditManager from the ClassFactory singleton at call time and makes one
 * audit call, so callers need no instance. The constructors chain from the no-arg form through the
 * factory to the one that keeps the manager in a final field.
 */
package com.intel.wearable.platform.timeiq.events.audit;

import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.eAuditLabels;

/**
 *
 * Sends Events audits through the audit manager
 *
 */
public class EventsAudit {

    private static final String TAG = EventsAudit.class.getSimpleName();
    private final IAuditManager auditManager;

    /**
     * Chains to the singleton ClassFactory, which resolves IAuditManager for the last constructor
     * in the chain.
     */
    public EventsAudit() {
        this(ClassFactory.getInstance());
    }

    public EventsAudit(ClassFactory classFactory) {
        this(classFactory.resolve(IAuditManager.class));
    }

    public EventsAudit(IAuditManager auditManager) {
        this.auditManager = auditManager;
    }

    /**
     * Deprecated.
     */
    @Deprecated
    public static void sendEventAudit(TSOEventAuditObj tsoEventAuditObj) {
        // A null object is dropped here, before the manager is resolved; the other senders pass
        // their argument on without this check.
        if(tsoEventAuditObj == null) return;
        ClassFactory.getInstance().resolve(IAuditManager.class).audit(tsoEventAuditObj, eAuditLabels.BE_EVENT_AUDIT);
    }

    /**
     * Audit event that is not going to be triggered
     */
    public static void sendNotGoingAudit(TSOEventNotGoingAuditObj tsoEventNotGoingAuditObj) {
        ClassFactory.getInstance().resolve(IAuditManager.class).audit(tsoEventNotGoingAuditObj, eAuditLabels.EVENTS_NOT_GOING_AUDIT);
    }


    /**
     * Audit calendar event
     */
    public static void sendCalendarAudit(TSOCalendarAuditObj tsoCalendarEventAuditObj) {
        ClassFactory.getInstance().resolve(IAuditManager.class).audit(tsoCalendarEventAuditObj, eAuditLabels.CALENDAR_AUDIT);
    }

    /**
     * Audit BE event
     */
    public static void sendBeAudit(TSOBeAuditObj tsoBeAuditObj) {
        ClassFactory.getInstance().resolve(IAuditManager.class).audit(tsoBeAuditObj, eAuditLabels.BE_AUDIT);
    }

    /**
     * Audit Events Mot Changed/TtlRouteChanged
     */
    public static void sendMotAndTtlAudit(TSOEventMotAndTtlAuditObj tsoEventMotAndTtlAuditObj) {
        // Mode-of-transport and TTL audits go out under the PUBLIC_TRANSPORT_AUDIT label.
        ClassFactory.getInstance().resolve(IAuditManager.class).audit(tsoEventMotAndTtlAuditObj, eAuditLabels.PUBLIC_TRANSPORT_AUDIT);
    }

    public static void sendTransportTypeChangeAudit(TSOEventTransportTypeChangeAuditObj tsoEventTransportTypeChangeAuditObj) {
        ClassFactory.getInstance().resolve(IAuditManager.class).audit(tsoEventTransportTypeChangeAuditObj, eAuditLabels.TRANSPORT_TYPE_CHANGE_AUDIT);
    }

}
