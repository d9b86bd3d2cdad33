package com.intel.wearable.platform.timeiq.sinc.providers;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Holds provider data; iterators work on a snapshot, so iterating the cache does not block a reset.
 * The data is exposed only as an unmodifiable view.
 */
public class ProviderDataHolder<T> implements Iterable<T> {

    private final CopyOnWriteArraySet<T> set = new CopyOnWriteArraySet<>();

    @Override
    public synchronized Iterator<T> iterator() {
        return set.iterator();
    }

    /**
     * Clear and add are two steps, so a getData view read at the same time can see an empty or
     * partial set. Null leaves it empty.
     */
    public synchronized void reset(Collection<? extends T> elements) {
        set.clear();
        if (elements != null) {
            set.addAll(elements);
        }
    }

    public synchronized boolean sameData(Set<T> elements) {
        // Set equality ignores order; null yields false.
        return set.equals(elements);
    }

    public Set<T> getData() {
        // The view is live and reflects later resets.
        return Collections.unmodifiableSet(set);
    }
}
