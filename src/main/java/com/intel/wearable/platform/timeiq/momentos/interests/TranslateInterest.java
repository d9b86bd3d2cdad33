/*
 * Interest fixed to type TRANSLATE, with no fields of its own.
 */
package com.intel.wearable.platform.timeiq.momentos.interests;

public class TranslateInterest extends Interest{
    public TranslateInterest(){
        super(InterestType.TRANSLATE);
    }
}
