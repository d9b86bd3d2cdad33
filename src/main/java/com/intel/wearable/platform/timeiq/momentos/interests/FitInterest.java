/*
 * Interest fixed to type FIT, with no fields of its own.
 */
package com.intel.wearable.platform.timeiq.momentos.interests;

public class FitInterest  extends Interest{
    public FitInterest(){
        super(InterestType.FIT);
    }
}
