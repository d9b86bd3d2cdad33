/*
 * Contract for registering moment–interest pairs, removing them by pair or by id, and reading them
 * all, filtered by criteria, or singly by id.
 */
package com.intel.wearable.platform.timeiq.momentos.registry;

import com.intel.wearable.platform.timeiq.api.timeline.Criteria;
import com.intel.wearable.platform.timeiq.momentos.interests.Interest;
import com.intel.wearable.platform.timeiq.momentos.moments.Moment;

import java.util.Set;

public interface MomentsRegistry {
    String register(Moment moment, Interest interest);

    void unRegister(Moment moment, Interest interest);

    void unRegister(String momentId);

    Set<RegisteredMoment> getMoments();

    Set<RegisteredMoment> getMoments(Criteria<RegisteredMoment> momentTypeCriteria);

    RegisteredMoment getMoment(String id);
}
