/*
 * Resolves the AuditSender from the class factory on each call. It passes the action's constant
 * name, the fixed type "ACTION", a null third argument, and the source's name, or null when no
 * source is given.
 */
package com.intel.wearable.tlc.tlc_logic.analytics.reporter;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.tlc.tlc_logic.analytics.actions.ActionType;
import com.intel.wearable.tlc.tlc_logic.audit.reporting.AuditSender;
import com.intel.wearable.tlc.tlc_logic.notify.ActionSourceType;

/**
 * Reports a user action, with where it came from, to the program's audit.
 */
public class ActionReporter {

    public void reportAction(ActionType actionType, ActionSourceType actionSourceType) {
        ClassFactory.getInstance().resolve(AuditSender.class).sendActionAudit(actionType.name(), "ACTION", null,
                actionSourceType != null ? actionSourceType.name() : null);
    }
}
