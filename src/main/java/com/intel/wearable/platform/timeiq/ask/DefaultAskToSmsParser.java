/*
 * Builds a plain-English SMS sentence from an ask. Reminder asks get an action phrase from the
 * reminder type and then a condition phrase from the trigger type. Place names come from
 * AskConstants ids or from the place repository. Be asks name the event location and its arrival
 * time, formatted by the platform services. The constructor overloads chain down to the
 * two-argument one, resolving the dependencies from ClassFactory when none are passed.
 */
package com.intel.wearable.platform.timeiq.ask;

import com.intel.wearable.platform.timeiq.api.ask.AskConstants;
import com.intel.wearable.platform.timeiq.api.ask.IAskBe;
import com.intel.wearable.platform.timeiq.api.ask.IAskReminder;
import com.intel.wearable.platform.timeiq.api.ask.IAskToSmsParser;
import com.intel.wearable.platform.timeiq.api.common.contact.ContactInfo;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.events.BeEvent;
import com.intel.wearable.platform.timeiq.api.places.IPlaceRepo;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderType;
import com.intel.wearable.platform.timeiq.api.reminders.doReminder.DoReminder;
import com.intel.wearable.platform.timeiq.api.reminders.phoneBasedReminder.callReminder.CallReminder;
import com.intel.wearable.platform.timeiq.api.reminders.phoneBasedReminder.notificationReminder.NotificationReminder;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerType;
import com.intel.wearable.platform.timeiq.api.triggers.place.PlaceTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.place.PlaceTriggerType;
import com.intel.wearable.platform.timeiq.api.triggers.time.TimeTrigger;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import com.intel.wearable.platform.timeiq.common.utils.time.DateFormatType;
import com.intel.wearable.platform.timeiq.common.utils.time.PlacesTimeFormatUtil;

public class DefaultAskToSmsParser implements IAskToSmsParser{

    private final IPlatformServices mPlatformServices;

    private final IPlaceRepo mPlaceRepo;
    public DefaultAskToSmsParser() {
        this(ClassFactory.getInstance());
    }

    public DefaultAskToSmsParser(ClassFactory classFactory){
        this(classFactory.resolve(IPlaceRepo.class), classFactory.resolve(IPlatformServices.class));
    }

    public DefaultAskToSmsParser(IPlaceRepo placeRepo,IPlatformServices platformServices){
        mPlatformServices = platformServices;
        mPlaceRepo = placeRepo;
    }

    @Override
    public String parse(IAskReminder askReminder) {
        // Builds "please " plus an action plus a trigger phrase. For example, a CALL reminder with
        // number 123, contact name Ann and a LEAVE trigger on the home id gives "please call 123 [
        // Ann ]  when you leave home". Reminder types not listed add nothing after "please ".
        IReminder reminder = askReminder.getReminder();
        ReminderType reminderType = reminder.getReminderType();
        StringBuilder sb = new StringBuilder();

        ITrigger trigger = reminder.getTrigger();
        sb.append("please ");

        switch (reminderType){
            case CALL:
                CallReminder callReminder = (CallReminder)reminder;
                sb.append("call ");
                parseContact(sb,callReminder.getContactInfo());
                break;
            case NOTIFY:
                NotificationReminder notificationReminder = (NotificationReminder)reminder;
                sb.append("notify ");
                parseContact(sb,notificationReminder.getContactInfo());
                sb.append(" to ").append(notificationReminder.getNotificationMessage());
                break;
            case DO:
                DoReminder doReminder = (DoReminder)reminder;
                // The leading and trailing spaces give a double space after "please", for example
                // "please  buy milk ".
                sb.append(" ").append(doReminder.getDoAction()).append(" ");
                break;
        }


        // With no trigger the sentence ends after the action phrase.
        if(trigger != null) {
            TriggerType triggerType = trigger.getTriggerType();
            switch (triggerType) {
                case MOT:
                    sb.append(" when you drive ");
                    break;
                case PLACE:
                    PlaceTrigger placeTrigger = (PlaceTrigger) trigger;
                    PlaceID placeID = placeTrigger.getPlaceId();
                    PlaceTriggerType placeTriggerType = placeTrigger.getPlaceTriggerType();

                    switch (placeTriggerType) {
                        case ARRIVE:
                            sb.append(" when you arrive ");
                            break;
                        case LEAVE:
                            sb.append(" when you leave ");
                            break;
                    }
                    // The comparison is by reference, so only the AskConstants instances
                    // themselves become "home" or "work". Any other PlaceID goes to the repository
                    // lookup.
                    if (placeID == AskConstants.ASK_RECEIVER_HOME_PLACE_ID) {
                        sb.append("home");
                    } else if (placeID == AskConstants.ASK_RECEIVER_WORK_PLACE_ID) {
                        sb.append("work");
                    } else {
                        ResultData<TSOPlace> place = mPlaceRepo.getPlace(placeID);
                        // A failed lookup appends nothing, so the text ends with the arrive or
                        // leave phrase.
                        if(place.isSuccess()){
                            sb.append(place.getData().getName());
                        }

                    }
                    break;
                case EXACT_TIME:
                    TimeTrigger timeTrigger = (TimeTrigger) trigger;
                    Long triggerTime = timeTrigger.getTriggerTime();
                    // Unlike the other cases this one has no leading space, so it joins the action
                    // text directly. The timestamp is rendered with DATE_SHORT formatting.
                    sb.append("at ").append(PlacesTimeFormatUtil.convertTimeStampToDateString(triggerTime, DateFormatType.DATE_SHORT));
                    break;
                case WHEN_FREE:
                    sb.append(" when you free");
                    break;

                case AFTER_MEETING:
                    sb.append(" after the meeting");
                    break;
                case LATER_TODAY:
                    sb.append(" later today");
                    break;
            }
        }

        return sb.toString();
    }

    /**
     * Always appends the preferred phone number, which must be non-null, and adds the name in
     * brackets only when it is set.
     */
    private void parseContact(StringBuilder sb, ContactInfo contactInfo) {
        String name = contactInfo.getName();
        sb.append(contactInfo.getPreferredPhoneNumber().getFullPhoneNumber());

        if(name != null){
            sb.append(" [ ").append(name).append(" ] ");
        }
    }


    @Override
    public String parse(IAskBe askBeTime) {
        BeEvent event = askBeTime.getEvent();
        StringBuilder sb = new StringBuilder();
        sb.append("please be at ");
        TSOPlace location = event.getLocation();
        String name = location.getName();
        String address = location.getAddress();
        if(name != null){
            sb.append(name).append(" ");
        }
        else{
            sb.append(address).append(" ");
        }

        long arrivalTime = event.getArrivalTime();
        sb.append("at ").append(mPlatformServices.formatTime(arrivalTime));

        return sb.toString();
    }
}
