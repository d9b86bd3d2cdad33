/*
 * Declares the routines queries: listing the user's routines, with or without a disambiguation
 * strategy, asking for next places from a timestamp, routine, current path, place and graph type,
 * and getting or setting a fake routine place id. It also defines the IDisambiguationLogic
 * strategy and a shared pass-through implementation of it.
 */
package com.intel.wearable.platform.timeiq.routines;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.placesgraph.protocol.NextPlaceDescription;
import com.intel.wearable.platform.timeiq.routines.protocol.RoutineDescriptionTLC;

import java.util.Collection;
import java.util.List;

public interface IRoutinesModule {

    /**
     * One shared instance of the pass-through strategy for callers that want routines without
     * filtering.
     */
    IDisambiguationLogic NO_DISAMBIGUATION_FILTERING = new IRoutinesModule.NoDisambiguationFiltering();

    List<RoutineDescriptionTLC> getUserRoutines();

    List<RoutineDescriptionTLC> getUserRoutines(IDisambiguationLogic disambiguationLogic);

    List<NextPlaceDescription> getNextPlaces(long rawTimestamp, String routineId, List<PlaceID> currentPath, PlaceID currentPlaceId, PlacesGraphType type);

    List<NextPlaceDescription> getNextPlaces();

    void setFakeRoutinePlaceId(PlaceID fakeRoutinePlaceId);

    PlaceID getFakeRoutinePlaceId();

    public interface IDisambiguationLogic {

        Collection<PlaceID> choose(Collection<PlaceID> src);

        RoutineDescriptionTLC chooseBestRoutineDescription(Collection<RoutineDescriptionTLC> src);
    }


    /**
     * choose returns its input unchanged, including null.
     */
    static class NoDisambiguationFiltering implements IDisambiguationLogic{

        @Override
        public Collection<PlaceID> choose(Collection<PlaceID> src) {
            return src; //we don't do disambiguation filtering in this scenario - we just take the routines as is
        }

        @Override
        public RoutineDescriptionTLC chooseBestRoutineDescription(Collection<RoutineDescriptionTLC> src) {
            // Picks the first element in the collection's iteration order, and returns null for a
            // null or empty collection instead of throwing.
            return src != null && !src.isEmpty() ? src.iterator().next() : null;
        }
    }

}
