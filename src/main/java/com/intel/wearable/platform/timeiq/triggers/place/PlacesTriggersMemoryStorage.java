/*
 * Keeps place triggers in memory and answers the place-specific queries by passing itself and the
 * base class's m_data to PlaceDataHelper. The type, place and time filtering therefore lives in
 * the helper and is shared with the persistent storage.
 */
package com.intel.wearable.platform.timeiq.triggers.place;

import com.intel.wearable.platform.timeiq.api.triggers.place.PlaceTriggerType;
import com.intel.wearable.platform.timeiq.api.userstate.VisitedPlaces;
import com.intel.wearable.platform.timeiq.triggers.ABaseTriggersMemoryStorage;
import com.intel.wearable.platform.timeiq.triggers.TriggersListenerList;

import java.util.Collection;

public class PlacesTriggersMemoryStorage extends ABaseTriggersMemoryStorage<PlaceTriggerInner>  implements IPlacesTriggersStorage {

	/**
	 * Matches triggers by type and visited place only, without checking time.
	 */
	@Override
	public Collection<TriggersListenerList<PlaceTriggerInner>> getTriggersWithTypeAndPlace(PlaceTriggerType type,
			VisitedPlaces visitedPlaces) {
		return PlaceDataHelper.getTriggersWithTypeAndPlace(this, type, visitedPlaces, m_data);
	}

	/**
	 * Triggers whose time range has ended at the given time; the manager marks these overdue.
	 */
	@Override
	public Collection<TriggersListenerList<PlaceTriggerInner>> getAllTriggersEndedForTime(long timeMillis) {
		return PlaceDataHelper.getAllTriggersEndedForTime(this, timeMillis, m_data);
	}

	/**
	 * Triggers whose time range has started at the given time, scanned when a start-of-range alarm
	 * fires.
	 */
	@Override
	public Collection<TriggersListenerList<PlaceTriggerInner>> getAllTriggersStartedForTime(long timeMillis) {
		return PlaceDataHelper.getAllTriggersStartedForTime(this, timeMillis, m_data);
	}

	/**
	 * Like the type-and-place query, but also limited to triggers whose range covers the given
	 * time; used for visit changes.
	 */
	@Override
	public Collection<TriggersListenerList<PlaceTriggerInner>> getTriggersWithTypeAndPlaceAndTimeRange(PlaceTriggerType type,
	                                                                                                   VisitedPlaces visitedPlaces, long currentTimeMillis) {
		return PlaceDataHelper.getTriggersWithTypeAndPlaceAndTimeRange(this, type, visitedPlaces, m_data, currentTimeMillis);
	}
}
