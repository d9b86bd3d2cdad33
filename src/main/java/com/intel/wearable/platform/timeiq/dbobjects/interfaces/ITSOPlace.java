package com.intel.wearable.platform.timeiq.dbobjects.interfaces;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SourceDataType;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;

/**
 * A synced, user-owned place with a center point, a semantic name and category, an address and the
 * source of that category.
 */
public interface ITSOPlace extends ITSOSyncDbObject {

    /**
     *
     * @return get the center point of the plavce
     */
    Coord getCenter();

    /**
     *
     * @param center set the center point of the plavce
     */
    void setCenter(Coord center);

    String getSemanticName();

    String getSemanticCategory();

    String getAddress();

    SourceDataType getSemanticCategorySource();
}
