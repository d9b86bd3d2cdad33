package com.intel.wearable.platform.timeiq.triggers.place;

import com.intel.wearable.platform.timeiq.api.triggers.place.PlaceTriggerType;
import com.intel.wearable.platform.timeiq.api.userstate.VisitedPlaces;
import com.intel.wearable.platform.timeiq.triggers.IBaseTriggersStorage;
import com.intel.wearable.platform.timeiq.triggers.TriggersListenerList;

import java.util.Collection;

/**
 * This interface is in charge of storing all the place triggers and also to able to return an
 * objects list of the relevant TriggerInner objects.
 *
 */
public interface IPlacesTriggersStorage extends IBaseTriggersStorage<PlaceTriggerInner> {

    /**
     * Uses the trigger type and the visited places to select triggers. Results come back grouped
     * as TriggersListenerList entries.
     */
    Collection<TriggersListenerList<PlaceTriggerInner>> getTriggersWithTypeAndPlace(
            PlaceTriggerType placeTriggerType, VisitedPlaces places);

    /**
     * Same selection as getTriggersWithTypeAndPlace, with timestamp also checked against each
     * trigger's time range.
     */
    Collection<TriggersListenerList<PlaceTriggerInner>> getTriggersWithTypeAndPlaceAndTimeRange(PlaceTriggerType
                                                                                                        placeTriggerType,
                                                                                                VisitedPlaces places, long timestamp);

    /**
     * timestamp is the moment that triggers' time ranges are compared against.
     */
    Collection<TriggersListenerList<PlaceTriggerInner>> getAllTriggersEndedForTime(long timestamp);

    Collection<TriggersListenerList<PlaceTriggerInner>> getAllTriggersStartedForTime(long timestamp);
}
