/*
 * Maps each persisted DAO class to its collection name, its sync role and a shared Config. The
 * constructor fills one map, giving DetectedPlace and ManualPlace the reindexed Config and every
 * other class the other one. getDaoClasses exposes that map, and getConfig looks a single class up
 * in it. getDbCollectionName builds the name from the class simple name alone. getDbControl
 * chooses MASTER, SLAVE or NA per class and reads the reminders-sync preference on every call.
 */
package com.intel.wearable.platform.timeiq.platform.java.db;

import com.intel.wearable.platform.timeiq.ask.AskBe;
import com.intel.wearable.platform.timeiq.ask.AskReminder;
import com.intel.wearable.platform.timeiq.common.audit.AuditSendTime;
import com.intel.wearable.platform.timeiq.common.core.config.SDKPreferences;
import com.intel.wearable.platform.timeiq.common.network.push.daos.PushDelayedRequest;
import com.intel.wearable.platform.timeiq.common.network.push.daos.ReceivedMsgId;
import com.intel.wearable.platform.timeiq.common.preferences.BuildPrefs;
import com.intel.wearable.platform.timeiq.common.preferences.SdkDefaultPrefs;
import com.intel.wearable.platform.timeiq.common.preferences.UserPrefs;
import com.intel.wearable.platform.timeiq.common.timer.ScheduledTaskPersistence;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.DataBaseControl;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IDBSourceDefinition;
import com.intel.wearable.platform.timeiq.dblayer.sync.SyncObject;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOBaseDBObject;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.DetectedPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.semantic.UserPlaceInteraction;
import com.intel.wearable.platform.timeiq.dbobjects.places.visit.DBVisit;
import com.intel.wearable.platform.timeiq.destinationhandler.DestinationHandlerState;
import com.intel.wearable.platform.timeiq.events.EventIdInfo;
import com.intel.wearable.platform.timeiq.events.EventsManager;
import com.intel.wearable.platform.timeiq.events.RecurrencePersistenceData;
import com.intel.wearable.platform.timeiq.events.TSOBeEvent;
import com.intel.wearable.platform.timeiq.events.TSOCalendarEventCache;
import com.intel.wearable.platform.timeiq.events.TSOEvent;
import com.intel.wearable.platform.timeiq.kl.KLActivityRecord;
import com.intel.wearable.platform.timeiq.momentos.registry.MomentsRegistryDbRecord;
import com.intel.wearable.platform.timeiq.places.modules.destinationsensing.DestSensingState;
import com.intel.wearable.platform.timeiq.places.modules.locationhistory.LocationHistory;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.VisitInPlaceModuleState;
import com.intel.wearable.platform.timeiq.recurrence.RecurrenceManagerRecord;
import com.intel.wearable.platform.timeiq.reminders.doReminder.DoReminderInner;
import com.intel.wearable.platform.timeiq.reminders.phoneBasedReminder.callReminder.CallReminderInner;
import com.intel.wearable.platform.timeiq.reminders.phoneBasedReminder.notificationReminder.NotificationReminderInner;
import com.intel.wearable.platform.timeiq.reminders.refrenceReminder.ReferenceReminderInner;
import com.intel.wearable.platform.timeiq.route.cache.RouteCacheData;
import com.intel.wearable.platform.timeiq.routines.BlockRoutinesRecord;
import com.intel.wearable.platform.timeiq.routines.ExtraDataRoutinesRecord;
import com.intel.wearable.platform.timeiq.sensors.datatypes.position.FuseSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.wifi.WifiBaseSensorData;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.policy.DBPolicyHistoryInfoClient;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.policy.DBPolicyMode;
import com.intel.wearable.platform.timeiq.sinc.homebase.HomeBaseRecord;
import com.intel.wearable.platform.timeiq.sinc.timeline.ActiveTaskDBObject;
import com.intel.wearable.platform.timeiq.suggestions.SuggestionsDaoRecord;
import com.intel.wearable.platform.timeiq.triggers.charge.ChargeTriggerInner;
import com.intel.wearable.platform.timeiq.triggers.mot.MotTriggerInner;
import com.intel.wearable.platform.timeiq.triggers.place.PlaceTriggerInner;
import com.intel.wearable.platform.timeiq.triggers.time.TimeTriggerInner;
import com.intel.wearable.platform.timeiq.triggers.wakeUp.WakeUpTriggerInner;
import com.intel.wearable.platform.timeiq.usernote.UserRichNoteRecord;
import com.intel.wearable.platform.timeiq.userstate.audit.UserStateHistory;
import com.intel.wearable.platform.timeiq.weather.model.DBWeather;

import java.util.HashMap;
import java.util.Map;

/**
 * Collection naming definition.
 * Need to match each DAO and to db engine (MASTER or SLAVE).
 */
public class DBSourceDefinition implements IDBSourceDefinition {

    /**
     * Keys are DAO classes and values are one of two shared Config objects. getDaoClasses hands
     * this same map to callers.
     */
    private Map<Class<? extends ITSOBaseDBObject>,Config> m_classes;

    public DBSourceDefinition()
    {
        // A class put twice would keep only its last Config, since HashMap.put replaces the
        // earlier value.
        m_classes = new HashMap<>();

        // Only these two Config objects exist, so every class mapped to the same one shares its
        // state.
        Config reindexed = new Config(true);
        Config notReindexed = new Config(false);

        // --- places ---
        m_classes.put(DetectedPlace.class, reindexed);
        m_classes.put(ManualPlace.class, reindexed);
        // DBVisit uses the non-reindexed Config, yet getDbControl always makes it MASTER.
        m_classes.put(DBVisit.class, notReindexed);
        m_classes.put(UserPlaceInteraction.class, notReindexed);
        m_classes.put(VisitInPlaceModuleState.class, notReindexed);
        // --- resource manager ---
        m_classes.put(DBPolicyHistoryInfoClient.class, notReindexed);
        m_classes.put(DBPolicyMode.class, notReindexed);

        // --- triggers ---
        m_classes.put(CallReminderInner.class, notReindexed);
        m_classes.put(NotificationReminderInner.class, notReindexed);
        m_classes.put(DoReminderInner.class, notReindexed);
        m_classes.put(ReferenceReminderInner.class, notReindexed);

        m_classes.put(ChargeTriggerInner.class, notReindexed);
        m_classes.put(MotTriggerInner.class, notReindexed);
        m_classes.put(PlaceTriggerInner.class, notReindexed);
        m_classes.put(TimeTriggerInner.class, notReindexed);
        m_classes.put(WakeUpTriggerInner.class, notReindexed);

        // TSOBeEvent, EventIdInfo, RecurrencePersistenceData and TriggeredEventDBObject are always
        // MASTER in getDbControl, while TSOCalendarEventCache and TSOEvent fall to NA.
        m_classes.put(TSOBeEvent.class, notReindexed);
        m_classes.put(TSOCalendarEventCache.class, notReindexed);
        m_classes.put(RecurrencePersistenceData.class, notReindexed);
        m_classes.put(TSOEvent.class, notReindexed);
        m_classes.put(EventIdInfo.class, notReindexed);
        // getSimpleName of this nested class omits the outer class, so its collection is named
        // "TriggeredEventDBObject_DB".
        m_classes.put(EventsManager.TriggeredEventDBObject.class, notReindexed);

        // --- preferences ---
        m_classes.put(BuildPrefs.class, notReindexed);
        m_classes.put(SdkDefaultPrefs.class, notReindexed);
        m_classes.put(UserPrefs.class, notReindexed);
        m_classes.put(SyncObject.class, notReindexed);

        // --- Scheduled Task ---
        m_classes.put(ScheduledTaskPersistence.class, notReindexed);

        // -- SENSORS
        m_classes.put(FuseSensorData.class, notReindexed);
        m_classes.put(WifiBaseSensorData.class, notReindexed);
        m_classes.put(AuditSendTime.class, notReindexed);

        // -- Mit Layer user state history audit --
        m_classes.put(UserStateHistory.class, notReindexed);
       // Like every entry here, this class is only registered; getDbControl never consults the
       // map.
       m_classes.put(DestSensingState.class, notReindexed);
        m_classes.put(LocationHistory.class, notReindexed);
        m_classes.put(RouteCacheData.class, notReindexed);
        m_classes.put(DestinationHandlerState.class, notReindexed);
        // --- active task ---
        m_classes.put(ActiveTaskDBObject.class, notReindexed);

        // --- ASK ---
        m_classes.put(AskBe.class, notReindexed);
        m_classes.put(AskReminder.class, notReindexed);

        // --- recurrence ---
        m_classes.put(RecurrenceManagerRecord.class, notReindexed);

        // ---KL---
        m_classes.put(KLActivityRecord.class, notReindexed);

        // --- Push related daos ---
        m_classes.put(PushDelayedRequest.class, notReindexed);
        m_classes.put(ReceivedMsgId.class, notReindexed);

        // --- Routines ---
        m_classes.put(BlockRoutinesRecord.class, notReindexed);
        m_classes.put(ExtraDataRoutinesRecord.class, notReindexed);
        m_classes.put(HomeBaseRecord.class, notReindexed);

        // --- User Rich Notes ---
        m_classes.put(UserRichNoteRecord.class, notReindexed);

        // --- Momentos ---
        m_classes.put(MomentsRegistryDbRecord.class, notReindexed);

        // --- Weather ---
        m_classes.put(DBWeather.class, notReindexed);
        // SuggestionsDaoRecord gets its own map entry, the last one put.
        m_classes.put(SuggestionsDaoRecord.class, notReindexed);
    }

    @Override
    public String getDbCollectionName(Class<? extends ITSOBaseDBObject> objectType) {
        // The package plays no part in the name, e.g. DBVisit maps to "DBVisit_DB", so two classes
        // with the same simple name would share one collection.
        return objectType.getSimpleName() + "_DB";
    }

    @Override
    public DataBaseControl getDbControl(Class<? extends ITSOBaseDBObject> objectType) {
        // Read on each call, so a change to the preference affects later results without
        // rebuilding this object.
        boolean bAllowRemindersSync = SDKPreferences.isRemindersSyncEnabled();

        // The chain is checked top to bottom and the first match wins. equals compares exact
        // classes, so subclasses of listed types get NA. DetectedPlace is the only SLAVE. With
        // sync disabled, TimeTriggerInner skips its conditional branch and ends at NA, as do
        // unlisted classes such as UserPrefs.
        return
            (objectType.equals(DetectedPlace.class)) ? DataBaseControl.SLAVE :
            (objectType.equals(ManualPlace.class)) ? DataBaseControl.MASTER :
            (objectType.equals(DBVisit.class)) ? DataBaseControl.MASTER :
             (objectType.equals(CallReminderInner.class) && bAllowRemindersSync) ? DataBaseControl.MASTER :
            (objectType.equals(NotificationReminderInner.class) && bAllowRemindersSync) ? DataBaseControl.MASTER :
            (objectType.equals(ReferenceReminderInner.class) && bAllowRemindersSync) ? DataBaseControl.MASTER :
            (objectType.equals(DoReminderInner.class) && bAllowRemindersSync) ? DataBaseControl.MASTER :
            (objectType.equals(ChargeTriggerInner.class) && bAllowRemindersSync) ? DataBaseControl.MASTER :
            (objectType.equals(MotTriggerInner.class) && bAllowRemindersSync) ? DataBaseControl.MASTER :
            (objectType.equals(PlaceTriggerInner.class) && bAllowRemindersSync) ? DataBaseControl.MASTER :
            (objectType.equals(TimeTriggerInner.class) && bAllowRemindersSync) ? DataBaseControl.MASTER :
            (objectType.equals(WakeUpTriggerInner.class) && bAllowRemindersSync) ? DataBaseControl.MASTER :
            (objectType.equals(UserRichNoteRecord.class) && bAllowRemindersSync) ? DataBaseControl.MASTER :
            (objectType.equals(TSOBeEvent.class)) ? DataBaseControl.MASTER :
            (objectType.equals(EventIdInfo.class)) ? DataBaseControl.MASTER :
            (objectType.equals(RecurrencePersistenceData.class)) ? DataBaseControl.MASTER :
            (objectType.equals(EventsManager.TriggeredEventDBObject.class)) ? DataBaseControl.MASTER :
            DataBaseControl.NA;
    }

    @Override
    public Map<Class<? extends ITSOBaseDBObject>, Config> getDaoClasses() {
        // The live map is returned, so callers see and can change the registrations used by
        // getConfig.
        return m_classes;
    }

    @Override
    public Config getConfig(Class<? extends ITSOBaseDBObject> daoClass) {
        // The map is always set in the constructor, so null comes back only for a class that was
        // never registered.
        return m_classes == null ? null: m_classes.get(daoClass);
    }


}
