/*
 * Holds one snapshot of the user's visited places, mode of transport and car location, each
 * wrapped with its own timestamp, plus a timestamp for the whole snapshot. compare contrasts two
 * snapshots by walking every UserStateType, fetching the matching field through getData and
 * testing it with the null-tolerant equals helper. The types that differ are collected into a
 * UserStateChanges.
 */
package com.intel.wearable.platform.timeiq.api.userstate;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;

import java.util.ArrayList;

public class UserState {
    protected final long m_timeStamp;
    protected final UserStateData<VisitedPlaces> m_visits;
    protected final UserStateData<MotType> m_mot;
    protected final UserStateData<TSOCoordinate> m_carLocation;

    public UserState(final UserStateData<VisitedPlaces> visits,
                     final UserStateData<MotType> mot,
                     final long timeStamp,
                     final UserStateData<TSOCoordinate> carLocation) {
        m_timeStamp = timeStamp;
        m_visits = visits;
        m_mot = mot;
        m_carLocation = carLocation;
    }

    public long getTimeStamp() {
        return m_timeStamp;
    }

    /**
     * Maps each enum constant to its field. A constant without a case here yields null for both
     * snapshots, so compare would never report it as changed.
     */
    protected UserStateData<?> getData(final UserStateType type) {
        UserStateData<?> ud = null;
        switch (type) {
            case VISIT:
                ud = m_visits;
                break;
            case MOT:
                ud = m_mot;
                break;
            case CAR_LOCATION:
                ud = m_carLocation;
                break;
            default:
                break;
        }
        return ud;
    }

    public UserStateData<VisitedPlaces> getVisits() {
        return m_visits;
    }

    public UserStateData<MotType> getMot() {
        return m_mot;
    }

    public UserStateData<TSOCoordinate> getCarLocation() {
        return m_carLocation;
    }

    /**
     * Two nulls or the same reference count as equal, and a null paired with a non-null does not;
     * otherwise the first object's equals decides.
     */
    public static boolean equals(final Object o1, final Object o2) {
        return (o1 == o2 || (o1 != null && o2 != null && o1.equals(o2)));
    }

    public static UserStateChanges compare(final UserState s1,
                                           final UserState s2) {
        UserStateChanges changes;
        // The same reference, including both null, means no change. Exactly one null marks every
        // type as changed.
        if (s1 == s2) {
            changes = UserStateChanges.NONE;
        } else if (s1 == null || s2 == null) {
            changes = UserStateChanges.ALL;
        } else {
            final ArrayList<UserStateType> changed = new ArrayList<>();
            for (final UserStateType us : UserStateType.values()) {
                if (!equals(s1.getData(us), s2.getData(us))) {
                    changed.add(us);
                }
            }
            changes = new UserStateChanges(changed);
        }
        return changes;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("VIP: ").append(m_visits).append('\n');
        sb.append("MOT: ").append(m_mot).append('\n');
        sb.append("CAR_LOCATION: ").append(m_carLocation).append('\n');
        return sb.toString();
    }
}
