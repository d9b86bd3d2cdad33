/*
 * Both public methods go through report. It hands the audit manager an anonymous IMappable whose
 * map holds only the given action name under "Action Name", with the TLC_SETTINGS label. The audit
 * manager comes from the class factory unless one is passed in.
 */
package com.intel.wearable.tlc.tlc_logic.analytics.reporters;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.eAuditLabels;

import java.util.HashMap;
import java.util.Map;

/**
 * Audits the user's resets of the insights made on the settings screen.
 */
public class InsightsReporter {

    private final IAuditManager auditManager;

    public InsightsReporter() {
        this(ClassFactory.getInstance().resolve(IAuditManager.class));
    }

    public InsightsReporter(IAuditManager auditManager) {
        this.auditManager = auditManager;
    }

    public void reportIgnoredInsightsReset() {
        report("Ignored_Insights_Reset");
    }

    public void reportDeletedInsightsReset() {
        report("Deleted_Insights_Reset");
    }

    private void report(final String actionName) {
        auditManager.audit(new IMappable() {
            // The object is built only to be sent, so reading from a map has nothing to fill.
            @Override
            public void initObjectFromMap(Map<String, Object> objectAsMap) {
            }

            @Override
            public Map<String, Object> objectToMap() {
                Map<String, Object> map = new HashMap<>();
                map.put("Action Name", actionName);
                return map;
            }
        }, eAuditLabels.TLC_SETTINGS);
    }
}
