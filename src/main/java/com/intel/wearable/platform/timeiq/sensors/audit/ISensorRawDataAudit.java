/*
 * Contract for auditing raw sensor samples: callers pass a sample with its audit label, and can
 * supply sensor type names as a blacklist.
 */
package com.intel.wearable.platform.timeiq.sensors.audit;

import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.eAuditLabels;

import java.util.List;

/**
 * Sensors audit interface
 */
public interface ISensorRawDataAudit {
   <T extends BaseSensorData> void auditData(T data, eAuditLabels label);
   void setBlacklist(List<String> blacklist);
}
