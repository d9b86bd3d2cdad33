/*
 * Groups BucketItems by bucket type into per-type lists created up front, so every type always has
 * a list, possibly empty. Items are appended in call order, read back as read-only views by type
 * or by the type's name, and counted across all types.
 */
package com.intel.wearable.tlc.tlc_logic.data;

import com.intel.wearable.tlc.tlc_logic.model.items.BucketItem;
import com.intel.wearable.tlc.tlc_logic.model.items.BucketType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * A snapshot of all buckets: each bucket's items in their order, the buckets in BucketType order.
 */
public class BucketData {

    private final Map<BucketType, List<BucketItem>> buckets = new EnumMap<>(BucketType.class);

    public BucketData() {
        for (BucketType type : BucketType.values()) {
            buckets.put(type, new ArrayList<BucketItem>());
        }
    }

    /** Adds the item at the end of its bucket. */
    public void add(BucketItem item) {
        buckets.get(item.getBucketType()).add(item);
    }

    public List<BucketItem> getItems(BucketType type) {
        // The view is unmodifiable but live, so items added afterwards also show in a list already
        // handed out.
        return Collections.unmodifiableList(buckets.get(type));
    }

    /** The items of a bucket group by its key; none for an unknown key. */
    public List<BucketItem> getItems(String groupKey) {
        for (BucketType type : BucketType.values()) {
            // Matches the exact enum name, case-sensitively; a null or unmatched key gives an
            // empty list.
            if (type.name().equals(groupKey)) {
                return getItems(type);
            }
        }
        return Collections.emptyList();
    }

    public int size() {
        int size = 0;
        for (List<BucketItem> items : buckets.values()) {
            size += items.size();
        }
        return size;
    }

    public boolean isEmpty() {
        return size() == 0;
    }
}
