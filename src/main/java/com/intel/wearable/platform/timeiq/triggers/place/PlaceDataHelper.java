/*
 * Filters the shared list of place triggers by trigger type, visited place and time, then hands
 * the matches to the storage's splitToListeners to group them per listener. Each helper takes the
 * storage as _this and locks the list while scanning it, so any code that changes the list must
 * lock the same list object. Null entries and inactive triggers never match.
 */
package com.intel.wearable.platform.timeiq.triggers.place;

import com.intel.wearable.platform.timeiq.api.triggers.place.PlaceTriggerType;
import com.intel.wearable.platform.timeiq.api.userstate.VisitedPlaces;
import com.intel.wearable.platform.timeiq.triggers.IBaseTriggersStorage;
import com.intel.wearable.platform.timeiq.triggers.TriggersListenerList;

import java.util.ArrayList;
import java.util.Collection;

/**
 * class holds common processing logic for PlaceTriggersStorage
 */
class PlaceDataHelper {
	 /**
	  * Picks active triggers of the given type whose place is among the visited places. With null
	  * places nothing matches, yet splitToListeners still runs on the empty list.
	  */
	 static Collection<TriggersListenerList<PlaceTriggerInner>> getTriggersWithTypeAndPlace(
			 IBaseTriggersStorage<PlaceTriggerInner> _this,
			PlaceTriggerType placeTriggerType, VisitedPlaces places,
			ArrayList<PlaceTriggerInner> placeTriggers) {
		ArrayList<PlaceTriggerInner> placeTriggersPairs = new ArrayList<PlaceTriggerInner>();
		if (places != null) {
			synchronized (placeTriggers) {
				for (PlaceTriggerInner placeTrigger : placeTriggers) {
					if (placeTrigger != null
							&& placeTrigger.getPlaceTriggerType().equals(
									placeTriggerType)
							&& placeTrigger.isActive()
							&& places.contains(placeTrigger.getPlaceId())) {
						placeTriggersPairs.add(placeTrigger);
					}

				}
			}
		}
		// Grouping runs outside the synchronized block, so the list stays locked only during the
		// scan.
		Collection<TriggersListenerList<PlaceTriggerInner>> placeTriggersPerRequester = _this
				.splitToListeners(placeTriggersPairs);
		return placeTriggersPerRequester;
	}
	
	 /**
	  * Picks active timed triggers whose range has ended by the timestamp, that is, ends before it
	  * or exactly at it. Triggers with no range are skipped.
	  */
	 static Collection<TriggersListenerList<PlaceTriggerInner>> getAllTriggersEndedForTime(IBaseTriggersStorage<PlaceTriggerInner> _this,
			long timestamp, ArrayList<PlaceTriggerInner> placeTriggers) {
		Collection<PlaceTriggerInner> placeTriggersPairs = new ArrayList<PlaceTriggerInner>();
		synchronized (placeTriggers) {
			for (PlaceTriggerInner placeTrigger : placeTriggers) {
				if (placeTrigger != null
						&& placeTrigger.isActive()
						&& placeTrigger.getTimeRange() != null
						&& (placeTrigger.getTimeRange().endsBeforeTime(timestamp) || placeTrigger
								.getTimeRange().endsAtTime(timestamp))) {
					placeTriggersPairs.add(placeTrigger);
				}
			}
		}
		Collection<TriggersListenerList<PlaceTriggerInner>> timeTriggersPerRequester =  _this.splitToListeners(placeTriggersPairs);
		return timeTriggersPerRequester;
	}

	 /**
	  * Both bounds are inclusive: a range of 100 to 200 matches timestamps 100 through 200. At 200
	  * such a trigger is both started here and ended in getAllTriggersEndedForTime.
	  */
	 static Collection<TriggersListenerList<PlaceTriggerInner>> getAllTriggersStartedForTime(IBaseTriggersStorage<PlaceTriggerInner> _this,
					long timestamp, ArrayList<PlaceTriggerInner> placeTriggers ) {
		Collection<PlaceTriggerInner> placeTriggersPairs = new ArrayList<PlaceTriggerInner>();
		synchronized (placeTriggers) {
			for (PlaceTriggerInner placeTrigger : placeTriggers) {
				if (placeTrigger != null
						&& placeTrigger.isActive()
						&& placeTrigger.getTimeRange() != null
						&& placeTrigger.getTimeRange().getStart() <= timestamp
						&& placeTrigger.getTimeRange().getEnd() >= timestamp) {
					placeTriggersPairs.add(placeTrigger);
				}
			}
		}
		Collection<TriggersListenerList<PlaceTriggerInner>> timeTriggersPerRequester =_this.splitToListeners(placeTriggersPairs);
		return timeTriggersPerRequester;	 
	 }

	/**
	 * Same filter as getTriggersWithTypeAndPlace, plus a check that the range contains the
	 * timestamp; a trigger with no range passes for any timestamp.
	 */
	static Collection<TriggersListenerList<PlaceTriggerInner>> getTriggersWithTypeAndPlaceAndTimeRange(IBaseTriggersStorage<PlaceTriggerInner> _this,
					PlaceTriggerType placeTriggerType, VisitedPlaces places,
					ArrayList<PlaceTriggerInner> placeTriggers,  long timestamp) {
				ArrayList<PlaceTriggerInner> placeTriggersPairs = new ArrayList<PlaceTriggerInner>();
				if (places != null) {
					synchronized (placeTriggers) {
						for (PlaceTriggerInner placeTrigger : placeTriggers) {
							if (placeTrigger != null
									&& placeTrigger.getPlaceTriggerType().equals(
											placeTriggerType)
									&& placeTrigger.isActive()
									&& places.contains(placeTrigger.getPlaceId())
									// a trigger without a time range matches any timestamp
								    && (placeTrigger.getTimeRange() == null
								    || (placeTrigger.getTimeRange() != null && placeTrigger.getTimeRange().contains(timestamp)))) {
									placeTriggersPairs.add(placeTrigger);
							}

						}
					}
				}

				Collection<TriggersListenerList<PlaceTriggerInner>> placeTriggersPerRequester = _this
						.splitToListeners(placeTriggersPairs);
				return placeTriggersPerRequester;
	}
}
