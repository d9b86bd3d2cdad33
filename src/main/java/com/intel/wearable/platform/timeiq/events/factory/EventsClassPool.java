/*
 * Gives static access to the events-module services by resolving each type from the shared
 * ClassFactory instance. The types must have been registered first, as EventsFactoryInitializer
 * does. initEventsEngine resolves the engine, then the backup-restore listener, then starts
 * calendar alarms, in that order.
 */
package com.intel.wearable.platform.timeiq.events.factory;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.PersistenceUtil;
import com.intel.wearable.platform.timeiq.events.BeManager;
import com.intel.wearable.platform.timeiq.events.CalendarEventsManager;
import com.intel.wearable.platform.timeiq.events.EventIdManager;
import com.intel.wearable.platform.timeiq.events.EventsManager;
import com.intel.wearable.platform.timeiq.events.IEventsEngineModule;
import com.intel.wearable.platform.timeiq.events.RestoreEventFromBackupListener;
import com.intel.wearable.platform.timeiq.events.TSOEventsSync;
import com.intel.wearable.platform.timeiq.events.audit.EventsAudit;

/**
 * Repository of event classes
 */
public class EventsClassPool {

   public static IEventsEngineModule getEventsEngine() {
      return ClassFactory.getInstance().resolve(IEventsEngineModule.class);
   }

   public static BeManager getBeManager() {
      return ClassFactory.getInstance().resolve(BeManager.class);
   }

   public static CalendarEventsManager getCalendarEventsManager() {
      return ClassFactory.getInstance().resolve(CalendarEventsManager.class);
   }

   public static EventsManager getEventsManager() {
      return ClassFactory.getInstance().resolve(EventsManager.class);
   }

   public static EventsAudit getEventsAuditManager() {
      return ClassFactory.getInstance().resolve(EventsAudit.class);
   }

   public static TSOEventsSync getTSOEventsSync() {
      return ClassFactory.getInstance().resolve(TSOEventsSync.class);
   }

   public static PersistenceUtil getEventsPersistenceUtil() {
      return ClassFactory.getInstance().resolve(PersistenceUtil.class);
   }

   public static EventIdManager getEventIdManager() {
      return ClassFactory.getInstance().resolve(EventIdManager.class);
   }

   /**
    * The results of the first two resolves are discarded, so they are called only for what
    * resolving them does. Calendar alarms are set up last, after the engine and the restore
    * listener have been resolved.
    */
   public static void initEventsEngine() {
      EventsClassPool.getEventsEngine();
      ClassFactory.getInstance().resolve(RestoreEventFromBackupListener.class);
      EventsClassPool.getCalendarEventsManager().initAlarms();
   }
}
