/*
 * Reuses a detected cluster as a user-defined place. WiFi matching and distances come from the
 * cluster, but the place id is the manual id, which getManaualId reports.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SourceDataType;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.DetectedPlace;

public class ManualDetectedSensedPlace extends ClusterSensedPlace {

    public ManualDetectedSensedPlace(DetectedPlace cluster, String manualId) {
        super(cluster, manualId, SourceDataType.USER_DEFINED);
    }

    @Override
    public String getManaualId() {
        return getPlaceId().getIdentifier();
    }

}
