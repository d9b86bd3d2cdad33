/*
 * An external audit sink, exposing its id, provider type and accepted labels; auditEvent receives
 * an audit object with extra properties.
 */
package com.intel.wearable.platform.timeiq.common.audit;

import com.intel.wearable.platform.timeiq.tsoaudit.protocol.TSOAuditObject;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.eAuditLabels;

import java.util.Map;
import java.util.Set;

public interface IExternalAuditProvider {

	String getProviderId();
	Set<eAuditLabels> getAuditLabels();
	ExternalAuditProviderType getProviderType();
	void auditEvent(TSOAuditObject auditObject, Map<String, Object> additionalProperties);

}
