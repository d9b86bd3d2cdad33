/*
 * Immutable settings for one store. They hold the subfolder under storage_db and the class each
 * JSON line is decoded into. They also hold a name fragment that is both the prefix for new files
 * and the substring that marks existing files as pending.
 */
package com.intel.wearable.platform.timeiq.common.storage.basicstorage;

public class StorageTypeData {

    private final String storageFolderName;
    private final String storageFileNamePattern;
    private final Class dataObjectClass;

    public StorageTypeData(String storageFolderName, String storageFileNamePattern, Class dataObjectClass){
        this.storageFolderName = storageFolderName;
        this.storageFileNamePattern = storageFileNamePattern;
        this.dataObjectClass = dataObjectClass;
    }

    public String getStorageFolderName() {
        return storageFolderName;
    }

    public String getStorageFileNamePattern() {
        return storageFileNamePattern;
    }

    public Class getDataObjectClass() {
        return dataObjectClass;
    }
}
