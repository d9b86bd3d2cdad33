package com.intel.wearable.platform.timeiq.dbobjects.interfaces;

/**
 * A DB object owned by a user and stamped with a modification time in milliseconds.
 */
public interface ITSOSyncDbObject extends ITSOBaseDBObject {

    /**
     * @return Get the userId field
     */
    String getUserId();

    /**
     * @param userId Set the userId field
     */
    void setUserId(String userId);

    /**
     *
     * @return the modification time of the object
     */
    long getModificationTimeStamp();

    /**
     *
     * @param modificationTimeInMillis set the modification time for the object
     */
    void setModificationTimeStamp(long modificationTimeInMillis);

}
