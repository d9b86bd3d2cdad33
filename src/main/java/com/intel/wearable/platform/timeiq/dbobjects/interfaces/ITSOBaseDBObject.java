package com.intel.wearable.platform.timeiq.dbobjects.interfaces;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

/**
 * A DB record with an object ID, a creation time and a last user interaction time, convertible to
 * and from a map.
 */
public interface ITSOBaseDBObject extends IMappable {

    /**
     * @return a unique identified for the object in the DB
     */
    String getObjectId();

    /**
     * @param objectId set the objectId
     */
    void setObjectId(String objectId);

    /**
     *
     * @return get the creationTime of the entry
     */
    long getCreationTime();

    /**
     *
     * @return get the last time the user interacted with the entry (not logical changes in time)
     */
    long getLastUserInteractionTime();

    /**
     *
     * @param lastTime set the last time the user interacted with the entry
     */
    void setLastUserInteractionTime(long lastTime);
}
