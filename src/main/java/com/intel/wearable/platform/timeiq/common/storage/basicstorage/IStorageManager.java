/*
 * Gives typed access to the two TSOAuditObject stores, one for audit records and one for Mixpanel
 * records.
 */
package com.intel.wearable.platform.timeiq.common.storage.basicstorage;

import com.intel.wearable.platform.timeiq.tsoaudit.protocol.TSOAuditObject;

public interface IStorageManager {

    IStorage<TSOAuditObject> getAuditStorage();

    IStorage<TSOAuditObject> getMixpanelStorage();
}
