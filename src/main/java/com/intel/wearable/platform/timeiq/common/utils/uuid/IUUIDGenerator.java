package com.intel.wearable.platform.timeiq.common.utils.uuid;

/**
 * Source of string IDs; each getNext call returns a new one.
 */
public interface IUUIDGenerator {
    /**
     *
     * @return next generated UUID.
     */
    String getNext();
}
