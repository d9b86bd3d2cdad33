/*
 * Interest fixed to type NOTIFICATIONS, with no fields of its own.
 */
package com.intel.wearable.platform.timeiq.momentos.interests;

public class NotificationsInterest extends Interest{
    public NotificationsInterest(){
        super(InterestType.NOTIFICATIONS);
    }
}
