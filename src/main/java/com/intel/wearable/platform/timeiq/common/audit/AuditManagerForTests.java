/*
 * A do-nothing IAuditManager. Every method has an empty body, so audits, flushes, provider
 * registration changes and device data sends are discarded without touching storage, network or
 * threads. It can be used wherever an IAuditManager is required but no auditing should happen.
 */
package com.intel.wearable.platform.timeiq.common.audit;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.eAuditLabels;

public class AuditManagerForTests implements IAuditManager {
    @Override
    public void audit(IMappable auditData, eAuditLabels collectionAlias, boolean auditAnonymously, boolean sendImmediate) {

    }

    @Override
    public void audit(IMappable auditData, eAuditLabels collectionAlias, boolean auditAnonymously) {

    }

    @Override
    public void audit(IMappable auditData, eAuditLabels collectionAlias) {

    }

    @Override
    public void flush() {

    }

    @Override
    public void registerExternalProvider(IExternalAuditProvider externalProviders) {

    }

    @Override
    public void deregisterExternalProvider(IExternalAuditProvider externalProviders) {

    }

    @Override
    public void sendImmediate(IMappable auditData, eAuditLabels collectionAlias) {

    }

    @Override
    public void sendDeviceExtraData() {

    }
}
