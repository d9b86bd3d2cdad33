/*
 * Maps each DaoType constant to the DB object class its dao stores, and maps such a class back to
 * its DaoType. The two methods cover the same 19 pairs and are exact inverses, so a new entry must
 * be added to both or one direction will throw. DaoFactory.getDaoByDaoType relies on the forward
 * mapping: it turns the DaoType into a class and then looks up the dao registered under that
 * class. Neither method keeps state, so calls need no order.
 */
package com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls;

import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOBaseDBObject;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.DetectedPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.policy.DBPolicyHistoryInfo;
import com.intel.wearable.platform.timeiq.dbobjects.places.semantic.UserPlaceInteraction;
import com.intel.wearable.platform.timeiq.dbobjects.places.visit.DBVisit;
import com.intel.wearable.platform.timeiq.events.EventIdInfo;
import com.intel.wearable.platform.timeiq.events.EventsManager;
import com.intel.wearable.platform.timeiq.events.RecurrencePersistenceData;
import com.intel.wearable.platform.timeiq.events.TSOBeEvent;
import com.intel.wearable.platform.timeiq.protocol.request.DaoType;
import com.intel.wearable.platform.timeiq.reminders.doReminder.DoReminderInner;
import com.intel.wearable.platform.timeiq.reminders.phoneBasedReminder.callReminder.CallReminderInner;
import com.intel.wearable.platform.timeiq.reminders.phoneBasedReminder.notificationReminder.NotificationReminderInner;
import com.intel.wearable.platform.timeiq.reminders.refrenceReminder.ReferenceReminderInner;
import com.intel.wearable.platform.timeiq.triggers.charge.ChargeTriggerInner;
import com.intel.wearable.platform.timeiq.triggers.mot.MotTriggerInner;
import com.intel.wearable.platform.timeiq.triggers.place.PlaceTriggerInner;
import com.intel.wearable.platform.timeiq.triggers.time.TimeTriggerInner;
import com.intel.wearable.platform.timeiq.triggers.wakeUp.WakeUpTriggerInner;
import com.intel.wearable.platform.timeiq.usernote.UserRichNoteRecord;

import java.util.NoSuchElementException;

public class DaoTypeToClassConvertor {
    
    
    /**
     * Returns the class whose dao handles the given type; for example, VISIT gives DBVisit.class,
     * the key DaoFactory uses to find the visit dao.
     */
    public static Class<? extends ITSOBaseDBObject> getDaoClassByDaoType(DaoType daoType){
        Class<? extends ITSOBaseDBObject> result;
        
        // Switching on a null enum throws NullPointerException before any case is tested, so
        // callers must pass a non-null type; DaoFactory checks for null before calling.
        switch (daoType) {
            case DETECTED_PLACE:
                result =DetectedPlace.class;
                break;
            case MANUAL_PLACE:
                result= ManualPlace.class;
                break;
            case POLICY_HISTORY:
                result = DBPolicyHistoryInfo.class;
                break;
            case USER_PLACE_INTERACTION:
                result = UserPlaceInteraction.class;
                break;
            case VISIT:
                result = DBVisit.class;
                break;
            case NOTIFICATION_REMINDER_INNER:
                result = NotificationReminderInner.class;
                break;
            case CHARGE_TRIGGER_INNER:
                result = ChargeTriggerInner.class;
                break;
            case PLACE_TRIGGER_INNER:
                result = PlaceTriggerInner.class;
                break;
            case CALL_REMINDER_INNER:
                result = CallReminderInner.class;
                break;
            case MOT_TRIGGER_INNER:
                result = MotTriggerInner.class;
                break;
            case DO_REMINDER_INNER:
                result = DoReminderInner.class;
                break;
            case TIME_TRIGGER_INNER:
                result = TimeTriggerInner.class;
                break;
            case WAKE_UP_TRIGGER_INNER:
                result = WakeUpTriggerInner.class;
                break;
            case REFERENCE_REMINDER_INNER:
                result = ReferenceReminderInner.class;
                break;
            case RICH_NOTE_RECORD:
                result = UserRichNoteRecord.class;
                break;
            case BE_EVENT:
                result = TSOBeEvent.class;
                break;
            case EVENT_ID_INFO:
                result = EventIdInfo.class;
                break;
            case EVENT_RECURRENCE_INFO:
                result = RecurrencePersistenceData.class;
                break;
            case EVENT_TRIGGER:
                result = EventsManager.TriggeredEventDBObject.class;
                break;
            // Reached by any DaoType constant without a case here, so a new enum value fails at
            // runtime with NoSuchElementException rather than returning null.
            default:
                throw new NoSuchElementException(daoType.name()+" is not supported! a case should be added to handle this enum!");
        }
        
        return result;
    }

    /**
     * Reverse of getDaoClassByDaoType: tests the class against each supported class in turn and
     * returns the first match; for example, DBVisit.class gives VISIT, and VISIT maps back to
     * DBVisit.class.
     */
    public static DaoType getDaoTypeByDaoClass(Class<?> daoClass){
        DaoType result;
        
        // The comparison uses equals on Class objects, so only the exact class matches: a subclass
        // of a listed class, or an interface it implements, falls through to the exception. A null
        // daoClass throws NullPointerException here.
        if(daoClass.equals(DetectedPlace.class)){
            result = DaoType.DETECTED_PLACE;
        }
        else if(daoClass.equals(ManualPlace.class)){
            result = DaoType.MANUAL_PLACE;
        }
        else if(daoClass.equals(DBVisit.class)){
            result = DaoType.VISIT;
        }
        else if(daoClass.equals(DBPolicyHistoryInfo.class)){
            result = DaoType.POLICY_HISTORY;
        }
        else if(daoClass.equals(UserPlaceInteraction.class)){
            result = DaoType.USER_PLACE_INTERACTION;
        }
        else if(daoClass.equals(CallReminderInner.class)){
            result = DaoType.CALL_REMINDER_INNER;
        }
        else if(daoClass.equals(NotificationReminderInner.class)){
            result = DaoType.NOTIFICATION_REMINDER_INNER;
        }
        else if(daoClass.equals(DoReminderInner.class)){
            result = DaoType.DO_REMINDER_INNER;
        }
        else if(daoClass.equals(ChargeTriggerInner.class)){
            result = DaoType.CHARGE_TRIGGER_INNER;
        }
        else if(daoClass.equals(MotTriggerInner.class)){
            result = DaoType.MOT_TRIGGER_INNER;
        }
        else if(daoClass.equals(PlaceTriggerInner.class)){
            result = DaoType.PLACE_TRIGGER_INNER;
        }
        else if(daoClass.equals(TimeTriggerInner.class)){
            result = DaoType.TIME_TRIGGER_INNER;
        }
        else if(daoClass.equals(WakeUpTriggerInner.class)){
            result = DaoType.WAKE_UP_TRIGGER_INNER;
        }
        else if(daoClass.equals(ReferenceReminderInner.class)){
            result = DaoType.REFERENCE_REMINDER_INNER;
        }
        else if(daoClass.equals(UserRichNoteRecord.class)){
            result = DaoType.RICH_NOTE_RECORD;
        }
        else if(daoClass.equals(TSOBeEvent.class)){
            result = DaoType.BE_EVENT;
        }
        else if(daoClass.equals(EventIdInfo.class)){
            result = DaoType.EVENT_ID_INFO;
        }
        else if(daoClass.equals(RecurrencePersistenceData.class)){
            result = DaoType.EVENT_RECURRENCE_INFO;
        }
        else if(daoClass.equals(EventsManager.TriggeredEventDBObject.class)){
            result = DaoType.EVENT_TRIGGER;
        }
        else{
            throw new NoSuchElementException(daoClass.getName()+" is not supported! a case should be added to handle this class!");    
        }
        
        return result;
    }

}
