/*
 * Holds two values as a serializable pair with value-based equality; serialization succeeds only
 * when both held values are serializable too.
 */
package com.intel.wearable.platform.timeiq.common.utils;

import java.io.Serializable;

public class SDKObjectPair<K, V> implements Serializable {

    protected K first;
    protected V second;

    public K getFirst() {
        return first;
    }

    public V getSecond() {
        return second;
    }

    public SDKObjectPair(K first, V second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Equality needs the exact same runtime class, so a subclass instance never equals a plain
        // pair. Nulls in matching positions count as equal.
        if (o == null || getClass() != o.getClass()) return false;

        SDKObjectPair<?, ?> that = (SDKObjectPair<?, ?>) o;

        if (first != null ? !first.equals(that.first) : that.first != null) return false;
        return !(second != null ? !second.equals(that.second) : that.second != null);

    }

    @Override
    public int hashCode() {
        // A null counts as 0: a null first and a second that hashes to 5 give 31*0+5 = 5.
        int result = first != null ? first.hashCode() : 0;
        result = 31 * result + (second != null ? second.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("SDKObjectPair{");
        sb.append("first=").append(first);
        sb.append(", second=").append(second);
        sb.append('}');
        return sb.toString();
    }
}
