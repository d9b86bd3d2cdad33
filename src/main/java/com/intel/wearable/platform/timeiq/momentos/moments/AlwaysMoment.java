package com.intel.wearable.platform.timeiq.momentos.moments;

/**
 * represent an always true moment
 * 
 */
public class AlwaysMoment extends Moment {

    /**
     * Has no fields, so any two instances are equal, because equality compares only class and
     * type.
     */
    public AlwaysMoment(){
        super(MomentType.ALWAYS);
    }
}
