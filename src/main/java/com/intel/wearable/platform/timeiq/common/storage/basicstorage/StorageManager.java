/*
 * Builds one store per StorageType at construction and serves each by type: AUDIT is a
 * StorageFSImpl and MIXPANEL is a MixPanelStorageFSImpl, both holding TSOAuditObject. Creating a
 * manager creates both stores, and each scans its folder for pending files right away.
 */
package com.intel.wearable.platform.timeiq.common.storage.basicstorage;

import com.intel.wearable.platform.timeiq.tsoaudit.protocol.TSOAuditObject;

import java.util.HashMap;
import java.util.Map;

public class StorageManager implements IStorageManager {

    /**
     * Values are raw IStorage, so the getters return them through an unchecked conversion.
     */
    private Map<StorageType ,IStorage> storage;

    public StorageManager()
    {
        storage = new HashMap<>();
        storage.put(StorageType.AUDIT,new StorageFSImpl<TSOAuditObject>(ConfigStorage.AUDIT_STORAGE_SETTINGS));
        storage.put(StorageType.MIXPANEL, new MixPanelStorageFSImpl<TSOAuditObject>(ConfigStorage.MIXPANEL_STORAGE_SETTINGS));
    }

    @Override
    public IStorage<TSOAuditObject> getAuditStorage() {
        return storage.get(StorageType.AUDIT);
    }

    @Override
    public IStorage<TSOAuditObject> getMixpanelStorage() {
        return  storage.get(StorageType.MIXPANEL);
    }


}
