/*
 * Interest fixed to type NEWS, with no fields of its own.
 */
package com.intel.wearable.platform.timeiq.momentos.interests;

public class NewsInterest extends Interest{
    public NewsInterest(){
        super(InterestType.NEWS);
    }
}
