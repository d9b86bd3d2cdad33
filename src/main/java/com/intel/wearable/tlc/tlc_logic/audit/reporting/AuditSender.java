/*
 * Builds action audits and hands them, along with events the caller builds, to one audit manager,
 * always under the TLC_APP_FLOWS label. The specific helpers map a screen's moment onto
 * sendActionAudit's name, type, id and source fields.
 */
package com.intel.wearable.tlc.tlc_logic.audit.reporting;

import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.eAuditLabels;
import com.intel.wearable.tlc.tlc_logic.audit.events.ActionAuditEvent;
import com.intel.wearable.tlc.tlc_logic.audit.events.AuditEvent;

/**
 * Sends the program's action audits through the SDK's audit manager.
 */
public class AuditSender {

    private final IAuditManager auditManager;

    public AuditSender() {
        // Resolved once, at construction, and every send after that goes to this same manager.
        auditManager = ClassFactory.getInstance().resolve(IAuditManager.class);
    }

    public void sendActionAudit(String name, String type, String id, String source) {
        auditManager.audit(new ActionAuditEvent(name, type, id, source), eAuditLabels.TLC_APP_FLOWS);
    }

    /** The watch's audits (WearMobileListenerService). */
    public void send(AuditEvent auditEvent) {
        auditManager.audit(auditEvent, eAuditLabels.TLC_APP_FLOWS);
    }

    /** "More" was picked in a reminder's snooze options (SnoozeOptionsActivity). */
    public void sendAudit(IReminder reminder, String type) {
        sendActionAudit("SNOOZE_MORE_OPTIONS", type, reminder.getId(), "SNOOZE_OPTIONS");
    }

    /** The user joined (or left) the community of the program's users (SettingsActivity). */
    public void auditJoinCommunity(boolean join, String source) {
        // The flag travels as the type string "true" or "false". No item is concerned, so the id
        // is null.
        sendActionAudit("JOIN_COMMUNITY", String.valueOf(join), null, source);
    }
}
