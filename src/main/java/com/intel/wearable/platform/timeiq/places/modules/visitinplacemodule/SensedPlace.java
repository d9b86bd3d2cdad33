/*
 * Base for a candidate place that a visit can match. Subclasses supply the center, the distance
 * measures and optional WiFi data. This class keeps the PlaceID and the VisitedPlace last built
 * for it. Equality and hashing depend only on the PlaceID and the concrete class.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.IGeoCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SourceDataType;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.state.IPC;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.state.WifiMatchStats;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.common.WifiScan;

public abstract class SensedPlace {

    private final PlaceID placeId;
    private VisitedPlace visitedPlace;

    public SensedPlace(String placeId, SourceDataType data) {
        this(new PlaceID(placeId, data));
    }

    public SensedPlace(PlaceID placeId) {
        this.placeId = placeId;
    }

    public boolean hasEnvelpe() {
        return false;
    }

    public abstract long distanceToEnvelope(Coord coordinate);

    public abstract long distanceToCenter(IGeoCoordinate coordinate);

    public abstract Coord getCenter();

    /**
     * Maps arrivalIPC to a confidence by enum order: High or above gives High, Medium or above
     * gives Medium, and anything lower, or null, stays Low. A new VisitedPlace is made when none
     * exists or the state has changed, such as START to END; otherwise the existing one is
     * updated. The visit and WiFi IPCs are set on every call.
     */
    public VisitedPlace updateVisitedPlace(IPC arrivalIPC, String manualID, String semanticLocationId, long sampleTime, String tag, State state, IPC visitIPC, IPC wifiIPC) {
        VisitedPlaceConfidence confidence = VisitedPlaceConfidence.Low;
        if (null != arrivalIPC) {
            if (arrivalIPC.ordinal() >= IPC.High.ordinal()) {
                confidence = VisitedPlaceConfidence.High;
            } else if (arrivalIPC.ordinal() >= IPC.Medium.ordinal()) {
                confidence = VisitedPlaceConfidence.Medium;
            }
        }
        Coord center = getCenter();
        if (this.visitedPlace == null || this.visitedPlace.getState() != state) {
            visitedPlace = new VisitedPlace(center, confidence, placeId, manualID, semanticLocationId, sampleTime,
                    tag, state);
        } else {
            visitedPlace.updateState(center, confidence, sampleTime, state);
        }
        this.visitedPlace.setVisitIPC(visitIPC);
        this.visitedPlace.setWifiIPC(wifiIPC);
        return this.visitedPlace;
    }

    public VisitedPlace getVisitedPlace() {
        return visitedPlace;
    }

    @Override
    public int hashCode() {
    	final int prime = 31;
    	int result = 1;
    	result = prime * result + ((placeId == null) ? 0 : placeId.hashCode());
    	return result;
    }

    /**
     * Places with the same id but different concrete classes, such as ManualSensedPlace and
     * ManualDetectedSensedPlace, are not equal.
     */
    @Override
    public boolean equals(Object obj) {
    	if (this == obj) {
    		return true;
    	}
    	if (obj == null) {
    		return false;
    	}
    	if (getClass() != obj.getClass()) {
    		return false;
    	}
    	SensedPlace other = (SensedPlace) obj;
    	if (placeId == null) {
    		if (other.placeId != null) {
    			return false;
    		}
    	} else if (!placeId.equals(other.placeId)) {
    		return false;
    	}
    	return true;
    }

    /**
     * Defaults for places without WiFi data: zero BSSIDs and no match stats.
     */
    public int getWifiBssidsCount() {
        return 0;
    }

    public WifiMatchStats calcWifiMatchStats(WifiScan wifiScan) {
        return null;
    }

    public String getManaualId() {
        return null;
    }

    public String getDetectedId() {
        return null;
    }

    private String mkid(VisitedPlace place) {
        return place.getPlaceId() + "~MANUAL";
    }

    /**
     * The difference is truncated to a long before abs is applied. Example: distance 80 and radius
     * 100.5 give -20.5, which becomes -20 and is returned as 20.
     */
    public long visitDistanceToCenter(Coord vipCenter, double expectedRadius) {
        return Math.abs((long) (distanceToCenter(vipCenter) - expectedRadius));
    }

    public PlaceID getPlaceId() {
        return placeId;
    }
}
