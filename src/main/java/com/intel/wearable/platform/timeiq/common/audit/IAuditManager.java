package com.intel.wearable.platform.timeiq.common.audit;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.eAuditLabels;

/**
 * Entry point for recording audit events. Each overload takes the object and the label that sets
 * its audit level.
 */
public interface IAuditManager {

	/***
	 * 
	 * @param auditableObj - holds an auditable object - must have an eAuditLabels label field that determines it audit level (specified in param level).
	 * @param level represent the type of audit performed
	 **/
	void audit(final IMappable auditableObj, eAuditLabels level);

	
	/***
	 * 
	 * @param auditableObj - holds an auditable object - must have an eAuditLabels label field that determines it audit level (specified in param level).
	 * @param level represent the type of audit performed
	 * @param azureOnly - should the audit event be persisted / sent to logger etc. or just sent to azure:
	 **/
	void audit(final IMappable auditableObj, eAuditLabels level, boolean azureOnly);
	
	/**
	 * Same as the three-argument audit with an extra priorityFlag. Its effect is left to the
	 * implementation.
	 */
	void audit(IMappable auditableObj, eAuditLabels level, boolean azureOnly, boolean priorityFlag);
	
	/***
	 * 
	 * @param auditableObject - holds an auditable object - must have an eAuditLabels label field that determines it audit level (specified in param azure).
	 * @param azure represent the type of audit performed
	 **/
	void sendImmediate(IMappable auditableObject, eAuditLabels azure);
	
	void flush();

	/**
	 * External providers added here are removed again through deregisterExternalProvider.
	 */
	void registerExternalProvider(IExternalAuditProvider externalAuditProvider);

	void deregisterExternalProvider(IExternalAuditProvider externalAuditProvider);

	void sendDeviceExtraData();

}
