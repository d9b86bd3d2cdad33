/*
 * Key-value cache contract with optional per-entry time-to-live, single and bulk removal, expiry
 * purging and a capacity check; LRUCache and SimpleCache implement it.
 */
package com.intel.wearable.platform.timeiq.places.utils.cache;

import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOBaseDBObject;

import java.util.Collection;
import java.util.Set;

public interface Cache<K, V> {

    void put(K key, V value);

    void put(K key, V value, long ttl);

    void putIfNotContained(K key, V value);

    void remove(K key);

    int size();

    V get(K key);

    void removeAll(Set<K> invalidKeys);

    void purge();

    boolean isFull();

    <T extends ITSOBaseDBObject> Collection<T> getAll();

}
