/*
 * Single-method callback that takes the changed data as a string-keyed map.
 */
package com.intel.wearable.tlc.tlc_logic.data;

import java.util.Map;

/**
 * Told when the favourite places change.
 */
public interface FavoritePlacesListener {

    void onDataChanged(Map<String, Object> map);
}
