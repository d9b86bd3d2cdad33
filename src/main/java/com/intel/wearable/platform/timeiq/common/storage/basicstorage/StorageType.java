package com.intel.wearable.platform.timeiq.common.storage.basicstorage;

/**
 * Keys into StorageManager's map; a new type also needs its own entry there.
 */
public enum StorageType {
	
	//All Storage Types should be listed here
	AUDIT, MIXPANEL

}
