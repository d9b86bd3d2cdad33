package com.intel.wearable.platform.timeiq.places.utils.cache;

import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Fast LRUCache which removes the least recently used record when the cache reaches its max size.
 *
 * <BR/>
 * The LRUCache is thread safe.
 *
 * @param <K>
 *      The type of the key.
 * @param <V>
 *      The type of the value.
 */
public class LRUCache<K, V> implements Cache<K, V>, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The map gives lookup. The linked list gives recency order: start.next is the most recent
     * item and end.previous the least recent.
     */
    private final Map<K, Item<K, V>> map = new HashMap<K, Item<K, V>>();
    private final Object lock = new Object();

    private Item start;
    private Item end;

    private final ITSOTimeUtil timeUtil;

    private final int maxSize;

    /**
     * @param timeUtil The time util instance
     * @param maxSize The max size of the LRUCache.
     */
    @SuppressWarnings("unchecked")
	public LRUCache(final ITSOTimeUtil timeUtil, final int maxSize) {
        // The start and end sentinels hold no key. An empty cache is just start linked to end, so
        // unlinking never meets null neighbours.
        this.start = new Item();
        this.end = new Item();
        this.timeUtil = timeUtil;
        this.maxSize = maxSize;
        start.next = end;
        end.previous = start;
    }

    public V get(final K key) {
        V result;
        synchronized (lock) {
            Item<K, V> item = map.get(key);
            if (item == null)
				return null; // not found.
            // removing expired item
            if (timeUtil.getCurrentTimeMillis() > item.expires) {
                map.remove(item.key);
                removeItem(item);
                return null; // expired item.
            } else {
                // Reading an item counts as use, so a hit moves it to the head.
                if (item != start.next)
					moveToHead(item);
            }
            result = (item == null) ? null : item.value;
        }
        return result;
    }


    /**
     * Puts the value without an expiration time.
     */
    public void put(final K key, final V value) {
        // A ttl of -1 means the item never expires.
        put(key, value, -1);
    }

    public void put(final K key, final V value, final long ttlMillis) {
        synchronized (lock) {
            Item<K, V> item = map.get(key);
            if (item != null) {
                item.value = value;
                // A ttl of 0 or less gives Long.MAX_VALUE. Otherwise ttl 60000 at now 1000 expires
                // at 61000. Updating an existing key also refreshes its recency.
                item.expires = (ttlMillis > 0) ? timeUtil.getCurrentTimeMillis() + ttlMillis : Long.MAX_VALUE;
                moveToHead(item);
            } else {
                // The tail is evicted before inserting, so the size never exceeds maxSize.
                // Eviction ignores expiry.
                if (map.size() >= maxSize) {
                    // removes the least recently used item
                    Item<K, V> last = end.previous;
                    map.remove(last.key);
                    removeItem(last);
                }
                long expirationTimeMillis = (ttlMillis > 0) ? timeUtil.getCurrentTimeMillis() + ttlMillis : Long.MAX_VALUE;
                item = new Item(key, value, expirationTimeMillis);
                insertHead(item);
                map.put(key, item);
            }
        }
    }

    public void remove(final K key) {
        synchronized (lock) {
            Item<K, V> item = map.get(key);
            if (item != null) {
                map.remove(key);
                removeItem(item);
            }
        }
    }

    public int size() {
        // Read without the lock. The count includes expired items not yet removed.
        return map.size();
    }

    public void putIfNotContained(final K key, final V value) {
        synchronized (lock) {
            // Monitors are reentrant, so the nested get and put run under one lock hold. An
            // expired entry counts as absent and is replaced.
            if (get(key) == null)
				put(key, value);
        }
    }

    public void removeAll(final Set<K> keys) {
        if (keys != null && !keys.isEmpty()) {
            // Each key is removed under its own lock, so the batch as a whole is not atomic.
            for (K key : keys) {
                remove(key);
            }
        }
    }

    public void purge() {
        synchronized (lock) {
            Collection<Item<K, V>> values = map.values();
            if (values != null) {
                Collection<Item<K, V>> exp2remove = null;
                Collection<K> keysToRemove = null;
                // Expired items are collected first and removed after the loop, because changing
                // the map while iterating its values view would throw
                // ConcurrentModificationException.
                for (Item<K, V> item : values) {
                    if (timeUtil.getCurrentTimeMillis() >= item.expires) {
                        if (exp2remove == null) {
                            exp2remove = new ArrayList<Item<K, V>>();
                            keysToRemove = new ArrayList<K>();
                        }
                        keysToRemove.add(item.key);
                        exp2remove.add(item);
                    }
                }
                if (exp2remove != null) {
                    // Removing from the key set view also removes the entries from the map.
                    map.keySet().removeAll(keysToRemove);
                    removeItems(exp2remove);
                }
            }
        }
    }

    public boolean isFull() {
        return size() >= maxSize;
    }

    /**
     * Returns null, not an empty collection, when no item is live. Order follows the hash map, not
     * recency. Expired items found along the way are evicted.
     */
    public Collection<V> getAll() {
        Collection<V> result = null;
        synchronized (lock) {
            Collection<Item<K, V>> values = map.values();
            if (values != null) {
                Collection<Item<K, V>> exp2remove = null;
                Collection<K> keysToRemove = null;
                for (Item<K, V> item : values) {
                    if (timeUtil.getCurrentTimeMillis() < item.expires) {
                        if (result == null)
							result = new ArrayList<V>(values.size());
                        result.add(item.value);
                    } else {
                        if (keysToRemove == null) {
                            keysToRemove = new ArrayList<K>();
                            exp2remove = new ArrayList<Item<K, V>>();
                        }
                        keysToRemove.add(item.key);
                        exp2remove.add(item);
                    }
                }
                if (keysToRemove != null) {
                    map.keySet().removeAll(keysToRemove);
                    removeItems(exp2remove);
                }
            }
        }
        return result;
    }

    /*
    Internal Methods
     */

    /**
     * removes a collection of items from the linked list given each item's previous and next references.
     * <BR/>
     * this method is responsible for fixing the references of the elements before and after items in the linked list
     *
     * @param items items to remove.
     */
    protected void removeItems(final Collection<Item<K, V>> items) {
        if (items == null || items.isEmpty())
			return;
        synchronized (lock) {
            // Each item must still be linked in the list. Unlinking it twice would corrupt its
            // neighbours.
            for (Item<K, V> item : items) {
                item.previous.next = item.next;
                item.next.previous = item.previous;
            }
        }

    }

    /**
     * removes a single item from the double linked list given the item "previous" and "next" references.
     * <BR/>
     * this method is responsible for fixing the references of the elements before and after the item in the linked list
     *
     * @param item an item that needs to be removed from the double linked list. not null.
     */
    protected void removeItem(final Item<K, V> item) {
        synchronized (lock) {
            item.previous.next = item.next;
            item.next.previous = item.previous;
        }
    }

/**
 * for internal use only !
 */
    private void insertHead(final Item<K, V> item) {
        synchronized (lock) {
            item.previous = start;
            item.next = start.next;
            start.next.previous = item;
            start.next = item;
        }
    }

/**
 * for internal use only !
 */
    private void moveToHead(final Item<K, V> item) {
        synchronized (lock) {
            // Unlinks the item from its current place, then relinks it right after start.
            item.previous.next = item.next;
            item.next.previous = item.previous;
            item.previous = start;
            item.next = start.next;
            start.next.previous = item;
            start.next = item;
        }
    }

    /*
    POJOS
     */

    /**
     * a node of the cache's double linked list
     *
     * @param <K> a key for the cache
     * @param <V> a value for the cache
     */
    public static class Item<K, V> {

        public Item next;
        public Item previous;
        public K key;
        public V value;
        public long expires;

        public Item(final K key, final V value, final long expires) {
            this.key = key;
            this.value = value;
            this.expires = expires;
        }

        @SuppressWarnings("unchecked")
        private Item() {

        }
    }

}
