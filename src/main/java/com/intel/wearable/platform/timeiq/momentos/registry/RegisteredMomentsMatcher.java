/*
 * Filters a set of registered moments by a criteria predicate, returning the matches in a new set
 * and leaving the input untouched.
 */
package com.intel.wearable.platform.timeiq.momentos.registry;

import com.intel.wearable.platform.timeiq.api.timeline.Criteria;

import java.util.HashSet;
import java.util.Set;

class RegisteredMomentsMatcher {
    Set<RegisteredMoment> moments;
    private Criteria<RegisteredMoment> criteria;

    public RegisteredMomentsMatcher(Set<RegisteredMoment> moments, Criteria<RegisteredMoment> criteria) {
        this.moments = moments;
        this.criteria = criteria;
    }

    /**
     * Asks the criteria once per moment; an empty input gives an empty set, and the capacity is
     * sized for the case where all moments match.
     */
    public Set<RegisteredMoment> invoke() {
        Set<RegisteredMoment> matched =  new HashSet<>(moments.size());
        for (RegisteredMoment rMoment : moments) {
            if (criteria.matches(rMoment)) {
                matched.add(rMoment);
            }
        }
        return matched;
    }
}
