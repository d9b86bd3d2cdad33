package com.intel.wearable.platform.timeiq.api.timeline;

/**
 * @param <T> find criteria object type
 */
public interface Criteria<T> {

    /**
     * @param object object to check if matches criteria
     * @return if T object matches criteria
     */
    boolean matches(T object);
}
