/*
 * Filter that accepts a registered moment only when its interest's type equals the one given at
 * construction; AInterestChangeNotifier passes it to the active-moments provider.
 */
package com.intel.wearable.platform.timeiq.momentos.interests.changenotifiers;

import com.intel.wearable.platform.timeiq.api.timeline.Criteria;
import com.intel.wearable.platform.timeiq.momentos.interests.Interest;
import com.intel.wearable.platform.timeiq.momentos.interests.InterestType;
import com.intel.wearable.platform.timeiq.momentos.registry.RegisteredMoment;

public class InterestTypeCriteria implements Criteria<RegisteredMoment> {

    private final InterestType interestType;

    public InterestTypeCriteria(InterestType interestType) {
        this.interestType = interestType;
    }



    @Override
    public boolean matches(RegisteredMoment registeredMoment) {
        Interest interest = registeredMoment.getInterest();
        // Moments without an interest never match.
        return interest != null && interestType == interest.getInterestType();
    }
}
