/*
 * Unbounded Cache backed by a HashMap guarded by a private lock; TTLs are ignored, so entries
 * never expire, purge does nothing and isFull always reports false.
 */
package com.intel.wearable.platform.timeiq.places.utils.cache;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SimpleCache<K, V> implements Cache<K, V>, Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<K, V> map = new HashMap<K, V>();
    private final Object lock = new Object();

    @Override
    public V get(K key) {
        synchronized (lock) {
            return map.get(key);
        }
    }

    @Override
    public void put(K key, V value) {
        put(key, value, -1);
    }

    @Override
    public void put(K key, V value, long ttl) {
        // ttl is ignored, so the entry stays until it is removed.
        synchronized (lock) {
            map.put(key, value);
        }
    }

    @Override
    public void remove(K key) {
        synchronized (lock) {
            map.remove(key);
        }
    }

    @Override
    public int size() {
        // Read without the lock.
        return map.size();
    }

    @Override
    public void putIfNotContained(K key, V value) {
        synchronized (lock) {
            // Re-entering the same lock through get and put is allowed; a key mapped to null
            // counts as absent and is overwritten.
            if (get(key) == null) {
                put(key, value);
            }
        }
    }

    @Override
    public void removeAll(Set<K> invalidKeys) {
        if (invalidKeys != null && !invalidKeys.isEmpty()) {
            for (K key : invalidKeys) {
                remove(key);
            }
        }
    }

    @Override
    public void purge() {
        // do nothing
    }

    @Override
    public boolean isFull() {
        return false;
    }

    @Override
    public Collection<V> getAll() {
        synchronized (lock) {
            // Returns the map's live values view, so later puts and removes show up in it.
            return map.values();
        }
    }
}
