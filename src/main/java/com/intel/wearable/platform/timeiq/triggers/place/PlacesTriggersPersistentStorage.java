/*
 * Persistent place-trigger storage whose queries mirror the in-memory storage: each one hands
 * itself and the base class's m_data to PlaceDataHelper. The only addition is getClassType, which
 * gives the base persistent storage the element class it stores.
 */
package com.intel.wearable.platform.timeiq.triggers.place;

import com.intel.wearable.platform.timeiq.api.triggers.place.PlaceTriggerType;
import com.intel.wearable.platform.timeiq.api.userstate.VisitedPlaces;
import com.intel.wearable.platform.timeiq.triggers.ABaseTriggersPersistentStorage;
import com.intel.wearable.platform.timeiq.triggers.TriggersListenerList;

import java.util.Collection;

public class PlacesTriggersPersistentStorage extends ABaseTriggersPersistentStorage<PlaceTriggerInner>  implements IPlacesTriggersStorage {

	/**
	 * Takes no arguments; loading and saving come from the base class.
	 */
	public PlacesTriggersPersistentStorage() {
	}

	@Override
	public Collection<TriggersListenerList<PlaceTriggerInner>> getTriggersWithTypeAndPlace(PlaceTriggerType type, VisitedPlaces visitedPlaces) {
		// Type-and-place match over the persisted data, with no time check.
		return PlaceDataHelper.getTriggersWithTypeAndPlace(this, type, visitedPlaces, m_data);
	}

	@Override
	public Collection<TriggersListenerList<PlaceTriggerInner>> getAllTriggersEndedForTime(long timeMillis) {
		// Triggers whose range has ended at the given time, which the manager marks overdue.
		return PlaceDataHelper.getAllTriggersEndedForTime(this, timeMillis, m_data);
	}

	@Override
	public Collection<TriggersListenerList<PlaceTriggerInner>> getAllTriggersStartedForTime(long timeMillis) {
		// Triggers whose range has started at the given time, read by the start-of-range alarm
		// scan.
		return PlaceDataHelper.getAllTriggersStartedForTime(this, timeMillis, m_data);
	}

	@Override
	public Collection<TriggersListenerList<PlaceTriggerInner>> getTriggersWithTypeAndPlaceAndTimeRange(PlaceTriggerType type,
	                                                                                                   VisitedPlaces visitedPlaces, long currentTimeMillis) {
		// Adds a check that each trigger's range covers the given time, as the visit-change path
		// needs.
		return PlaceDataHelper.getTriggersWithTypeAndPlaceAndTimeRange(this, type, visitedPlaces, m_data, currentTimeMillis);
	}

	@Override
	public Class<PlaceTriggerInner> getClassType() {
		return PlaceTriggerInner.class;
	}
}
