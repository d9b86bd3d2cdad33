/*
 * A single callback that receives the changed values as a string-keyed map.
 */
package com.intel.wearable.tlc.tlc_logic.places;

import java.util.Map;

/**
 * Told when a place setting (home, work) changed.
 */
public interface FavoritePlacesListener {

    void onSettingsChanged(Map<String, Object> data);
}
