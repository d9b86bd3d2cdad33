/*
 * Holds the name of the storage root folder and the settings for both stores. Each setting pairs a
 * subfolder under that root with a file name fragment, and uses TSOAuditObject as the stored type.
 */
package com.intel.wearable.platform.timeiq.common.storage.basicstorage;

import com.intel.wearable.platform.timeiq.tsoaudit.protocol.TSOAuditObject;

public class ConfigStorage {
    public static final String DB_DIR ="storage_db";

    //sub folder constants
    public static final StorageTypeData AUDIT_STORAGE_SETTINGS = new StorageTypeData("audit.repo","AUDIT_FILE", TSOAuditObject.class);
    public static final StorageTypeData MIXPANEL_STORAGE_SETTINGS = new StorageTypeData("mixpanel.repo","MIXPANEL_AUDIT_FILE", TSOAuditObject.class);

}
