package com.intel.wearable.platform.timeiq.momentos.interests;

/**
 * Interest of the whatNext event.
 */
public class WhatNextInterest extends Interest {
    /**
     * No fields; equals and hashCode depend on the type alone.
     */
    public WhatNextInterest(){
        super(InterestType.WHAT_NEXT);
    }
}
