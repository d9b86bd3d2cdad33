package com.intel.wearable.platform.timeiq.momentos.moments;

/**
 * represent a never true moment
 * 
 */
public class NeverMoment extends Moment {

    /**
     * Has no fields, so any two instances are equal by type alone, as with AlwaysMoment.
     */
    public NeverMoment(){
        super(MomentType.NEVER);
    }
}
