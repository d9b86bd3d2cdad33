/*
 * Carries the interest type, the matching active moments and the change level;
 * AInterestChangeNotifier wraps it as the data of an ACTIVE_MOMENT_INTEREST_CHANGE message. All
 * fields are final and set only in the constructor.
 */
package com.intel.wearable.platform.timeiq.momentos.interests.changenotifiers;

import com.intel.wearable.platform.timeiq.momentos.ActiveMoments;
import com.intel.wearable.platform.timeiq.momentos.interests.InterestType;

public class InterestChangeMessage {
    private final InterestType interestType;
    private final ActiveMoments activeMoments;
    private final InterestChangeLevel level;

    public InterestChangeMessage(InterestType interestType, ActiveMoments activeMoments, InterestChangeLevel level) {
        this.interestType = interestType;
        this.activeMoments = activeMoments;
        this.level = level;
    }

    public InterestChangeLevel getLevel() {
        return level;
    }

    public InterestType getInterestType() {
        return interestType;
    }

    public ActiveMoments getActiveMoments() {
        return activeMoments;
    }

}
