/*
 * A database object that reports when its snapshot was taken.
 */
package com.intel.wearable.platform.timeiq.places.modules.persistence;

import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOBaseDBObject;

public interface ITSOPersistentObject extends ITSOBaseDBObject {
	long getSnapshotTime();
}
