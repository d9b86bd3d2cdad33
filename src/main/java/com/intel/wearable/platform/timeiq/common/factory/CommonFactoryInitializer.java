/*
 * Wires the platform's services into a ClassFactory by binding each interface type to the class
 * supplied for it. There is one production path and one test path. initFactoryGeneral makes every
 * production binding. Most go to the factory passed in as cf, but a block of core engines,
 * managers and providers is registered on the instance returned by ClassFactory.getInstance(), so
 * those reach cf only when cf is that same instance. initFactoryGeneral4Testing runs the full
 * general setup first, then registers test classes for four of the same interfaces on cf and adds
 * a time zone resolver binding on the shared instance that the general path never makes.
 */
package com.intel.wearable.platform.timeiq.common.factory;

import com.intel.wearable.platform.timeiq.api.common.calendar.ICalendarDetailsProvider;
import com.intel.wearable.platform.timeiq.api.common.errorstatehandling.IErrorStateManager;
import com.intel.wearable.platform.timeiq.api.common.preferences.IPrefs;
import com.intel.wearable.platform.timeiq.api.destinationhandler.IDestinationHandler;
import com.intel.wearable.platform.timeiq.api.events.IEventsEngine;
import com.intel.wearable.platform.timeiq.api.places.IPlaceRepo;
import com.intel.wearable.platform.timeiq.api.reminders.IRemindersManager;
import com.intel.wearable.platform.timeiq.api.resolver.IResolver;
import com.intel.wearable.platform.timeiq.api.reversegeocode.IReverseGeocode;
import com.intel.wearable.platform.timeiq.api.route.IRouteProvider;
import com.intel.wearable.platform.timeiq.api.usernote.IUserRichNotesManager;
import com.intel.wearable.platform.timeiq.api.userstate.IUserStateManager;
import com.intel.wearable.platform.timeiq.cloud.CloudSync;
import com.intel.wearable.platform.timeiq.cloud.ICloudSync;
import com.intel.wearable.platform.timeiq.common.audit.AuditManager;
import com.intel.wearable.platform.timeiq.common.audit.AuditManagerForTests;
import com.intel.wearable.platform.timeiq.common.audit.AuditWifiBatteryStrategy;
import com.intel.wearable.platform.timeiq.common.audit.HttpAuditTransmitter;
import com.intel.wearable.platform.timeiq.common.audit.IAuditForwardStrategy;
import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.platform.timeiq.common.audit.IHttpAuditTransmitter;
import com.intel.wearable.platform.timeiq.common.calendar.CalendarDetailsProvider;
import com.intel.wearable.platform.timeiq.common.calendar.CalendarDetailsProviderModule;
import com.intel.wearable.platform.timeiq.common.calendar.ICalendarDetailsProviderModule;
import com.intel.wearable.platform.timeiq.common.calendar.ITSOCalendarsManager;
import com.intel.wearable.platform.timeiq.common.calendar.TSOCalendarsManager;
import com.intel.wearable.platform.timeiq.common.core.crypt.CertificatesAliasManager;
import com.intel.wearable.platform.timeiq.common.core.crypt.ICertificatesAliasManager;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateManager;
import com.intel.wearable.platform.timeiq.common.errorstatehandling.ErrorStateManager;
import com.intel.wearable.platform.timeiq.common.errorstatehandling.ErrorStateManagerStub;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.DebugController;
import com.intel.wearable.platform.timeiq.common.logger.IDebugController;
import com.intel.wearable.platform.timeiq.common.media.IMediaPlayerManager;
import com.intel.wearable.platform.timeiq.common.media.MediaPlayerManager;
import com.intel.wearable.platform.timeiq.common.messagehandler.ExternalEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.IExternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.IInternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.InternalEngine;
import com.intel.wearable.platform.timeiq.common.network.http.IServerConnectionMonitor;
import com.intel.wearable.platform.timeiq.common.network.http.ServerConnectionMonitor;
import com.intel.wearable.platform.timeiq.common.network.mail.IMailThroughServer;
import com.intel.wearable.platform.timeiq.common.network.mail.MailThroughServer;
import com.intel.wearable.platform.timeiq.common.network.push.IPushManager;
import com.intel.wearable.platform.timeiq.common.network.push.IPushMsgProcessor;
import com.intel.wearable.platform.timeiq.common.network.push.IPushNotification;
import com.intel.wearable.platform.timeiq.common.network.push.IPushRegistration;
import com.intel.wearable.platform.timeiq.common.network.push.PushMsgManager;
import com.intel.wearable.platform.timeiq.common.network.push.PushMsgProcessor;
import com.intel.wearable.platform.timeiq.common.network.push.PushNotification;
import com.intel.wearable.platform.timeiq.common.network.push.PushRegistration;
import com.intel.wearable.platform.timeiq.common.network.push.daos.IPushDelayedRequestDataBase;
import com.intel.wearable.platform.timeiq.common.network.push.daos.IReceivedMsgIdDataBase;
import com.intel.wearable.platform.timeiq.common.network.push.daos.PushDelayedRequestDataBase;
import com.intel.wearable.platform.timeiq.common.network.push.daos.ReceivedMsgIdDataBase;
import com.intel.wearable.platform.timeiq.common.network.userid.DeviceDataFromServer;
import com.intel.wearable.platform.timeiq.common.network.userid.IDeviceDataFromServer;
import com.intel.wearable.platform.timeiq.common.preferences.BuildPrefs;
import com.intel.wearable.platform.timeiq.common.preferences.BuildPrefsStub;
import com.intel.wearable.platform.timeiq.common.preferences.IBuildPrefs;
import com.intel.wearable.platform.timeiq.common.preferences.ISdkDefaultPrefs;
import com.intel.wearable.platform.timeiq.common.preferences.IUserPrefs;
import com.intel.wearable.platform.timeiq.common.preferences.PrefsModule;
import com.intel.wearable.platform.timeiq.common.preferences.SdkDefaultPrefs;
import com.intel.wearable.platform.timeiq.common.preferences.UserPrefs;
import com.intel.wearable.platform.timeiq.common.storage.basicstorage.IStorageManager;
import com.intel.wearable.platform.timeiq.common.storage.basicstorage.StorageManager;
import com.intel.wearable.platform.timeiq.common.textmessage.sms.IDelayedSMSSender;
import com.intel.wearable.platform.timeiq.common.textmessage.sms.ServerSmsSender;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmManager;
import com.intel.wearable.platform.timeiq.common.timer.TSOAlarmManager;
import com.intel.wearable.platform.timeiq.common.utils.apiUsageAudit.IApiUsageUtil;
import com.intel.wearable.platform.timeiq.common.utils.apiUsageAudit.JavaApiUsageDebug;
import com.intel.wearable.platform.timeiq.common.utils.apiUsageAudit.JavaApiUsageUtil;
import com.intel.wearable.platform.timeiq.common.utils.routeProviderUsageAudit.IRouteProviderUsageUtil;
import com.intel.wearable.platform.timeiq.common.utils.routeProviderUsageAudit.JavaRouteProviderUsageUtil;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.common.utils.time.ITimeZoneResolver;
import com.intel.wearable.platform.timeiq.common.utils.time.TSOTimeUtil;
import com.intel.wearable.platform.timeiq.common.utils.time.TimeZoneResolverMock;
import com.intel.wearable.platform.timeiq.contacts.ISyncContactsService;
import com.intel.wearable.platform.timeiq.contacts.SyncContactsServiceImpl;
import com.intel.wearable.platform.timeiq.destinationhandler.DestinationHandler;
import com.intel.wearable.platform.timeiq.destinationhandler.DestinationHandlerModule;
import com.intel.wearable.platform.timeiq.destinationhandler.EtaToDestinationHolder;
import com.intel.wearable.platform.timeiq.destinationhandler.IDestinationHandlerModule;
import com.intel.wearable.platform.timeiq.events.EventsEngine;
import com.intel.wearable.platform.timeiq.insights.IInsightsManager;
import com.intel.wearable.platform.timeiq.insights.InsightsManager;
import com.intel.wearable.platform.timeiq.insights.providers.ArriveEarlyWorkRoutineInsightProvider;
import com.intel.wearable.platform.timeiq.insights.providers.ArriveLateWorkRoutineInsightProvider;
import com.intel.wearable.platform.timeiq.insights.providers.AskMsgInsightProvider;
import com.intel.wearable.platform.timeiq.insights.providers.AutomaticReminderFromMissedCallsInsightProvider;
import com.intel.wearable.platform.timeiq.insights.providers.BeforeLeaveToInsightProvider;
import com.intel.wearable.platform.timeiq.insights.providers.CalendarUBIInsightsProvider;
import com.intel.wearable.platform.timeiq.insights.providers.CombinedHeadsUpInsightProvider;
import com.intel.wearable.platform.timeiq.insights.providers.DetectHomeInsightProvider;
import com.intel.wearable.platform.timeiq.insights.providers.DetectWorkInsightProvider;
import com.intel.wearable.platform.timeiq.insights.providers.DueDateHeadsUpInsightProvider;
import com.intel.wearable.platform.timeiq.insights.providers.IgnoredOverdueRemindersInsightProvider;
import com.intel.wearable.platform.timeiq.insights.providers.LeaveEarlyWorkRoutineInsightProvider;
import com.intel.wearable.platform.timeiq.insights.providers.LeaveLateWorkRoutineInsightProvider;
import com.intel.wearable.platform.timeiq.insights.providers.MeetingsOutsideWorkInsightsProvider;
import com.intel.wearable.platform.timeiq.insights.providers.MissedCallsInsightProvider;
import com.intel.wearable.platform.timeiq.insights.providers.NoHomeDefinedYetProvider;
import com.intel.wearable.platform.timeiq.insights.providers.NoLocationMeetingsInsightProvider;
import com.intel.wearable.platform.timeiq.insights.providers.NoWorkDefinedYetProvider;
import com.intel.wearable.platform.timeiq.insights.providers.OnlineMeetingAtEveningProvider;
import com.intel.wearable.platform.timeiq.insights.providers.OverdueRemindersFromTodayInsightProvider;
import com.intel.wearable.platform.timeiq.insights.providers.PlaceRoutineCollisionInsightProvider;
import com.intel.wearable.platform.timeiq.insights.providers.PlaceRoutineSuggestionInsightProvider;
import com.intel.wearable.platform.timeiq.insights.providers.RemindersWithoutTriggersInsightInsightProvider;
import com.intel.wearable.platform.timeiq.insights.providers.SemanticCategoryForPlaceInsightProvider;
import com.intel.wearable.platform.timeiq.insights.providers.TooFarMeetingsProvider;
import com.intel.wearable.platform.timeiq.insights.providers.interfaces.IArriveEarlyWorkRoutineInsightProvider;
import com.intel.wearable.platform.timeiq.insights.providers.interfaces.IArriveLateWorkRoutineInsightProvider;
import com.intel.wearable.platform.timeiq.insights.providers.interfaces.IAskMsgInsightProvider;
import com.intel.wearable.platform.timeiq.insights.providers.interfaces.IAutomaticReminderFromMissedCallsInsightProvider;
import com.intel.wearable.platform.timeiq.insights.providers.interfaces.IBeforeLeaveToInsightProvider;
import com.intel.wearable.platform.timeiq.insights.providers.interfaces.ICalendarUBIInsightsProvider;
import com.intel.wearable.platform.timeiq.insights.providers.interfaces.ICombinedHeadsUpInsightProvider;
import com.intel.wearable.platform.timeiq.insights.providers.interfaces.IDetectHomeInsightProvider;
import com.intel.wearable.platform.timeiq.insights.providers.interfaces.IDetectWorkInsightProvider;
import com.intel.wearable.platform.timeiq.insights.providers.interfaces.IDueDateHeadsUpInsightProvider;
import com.intel.wearable.platform.timeiq.insights.providers.interfaces.IIgnoredOverdueRemindersInsightProvider;
import com.intel.wearable.platform.timeiq.insights.providers.interfaces.ILeaveEarlyWorkRoutineInsightProvider;
import com.intel.wearable.platform.timeiq.insights.providers.interfaces.ILeaveLateWorkRoutineInsightProvider;
import com.intel.wearable.platform.timeiq.insights.providers.interfaces.IMeetingsOutsideWorkInsightsProvider;
import com.intel.wearable.platform.timeiq.insights.providers.interfaces.IMissedCallsInsightProvider;
import com.intel.wearable.platform.timeiq.insights.providers.interfaces.INoHomeDefinedYetProvider;
import com.intel.wearable.platform.timeiq.insights.providers.interfaces.INoLocationMeetingsInsightProvider;
import com.intel.wearable.platform.timeiq.insights.providers.interfaces.INoWorkDefinedYetProvider;
import com.intel.wearable.platform.timeiq.insights.providers.interfaces.IOnlineMeetingAtEveningProvider;
import com.intel.wearable.platform.timeiq.insights.providers.interfaces.IOverdueRemindersFromTodayInsightProvider;
import com.intel.wearable.platform.timeiq.insights.providers.interfaces.IPlaceRoutineCollisionInsightProvider;
import com.intel.wearable.platform.timeiq.insights.providers.interfaces.IPlaceRoutineSuggestionInsightProvider;
import com.intel.wearable.platform.timeiq.insights.providers.interfaces.IRemindersWithoutTriggersInsightProvider;
import com.intel.wearable.platform.timeiq.insights.providers.interfaces.ISemanticCategoryForPlaceInsightProvider;
import com.intel.wearable.platform.timeiq.insights.providers.interfaces.ITooFarMeetingsProvider;
import com.intel.wearable.platform.timeiq.internalApi.news.INewsCache;
import com.intel.wearable.platform.timeiq.internalApi.news.INewsModelProvider;
import com.intel.wearable.platform.timeiq.internalApi.news.INewsNetworkProvider;
import com.intel.wearable.platform.timeiq.internalApi.weather.IBasicWeatherProvider;
import com.intel.wearable.platform.timeiq.internalApi.weather.IWeatherCache;
import com.intel.wearable.platform.timeiq.internalApi.weather.IWeatherModelProvider;
import com.intel.wearable.platform.timeiq.news.NewsCache;
import com.intel.wearable.platform.timeiq.news.NewsModelProvider;
import com.intel.wearable.platform.timeiq.news.NewsNetworkProviderDummy;
import com.intel.wearable.platform.timeiq.notifications.INotificationsProvider;
import com.intel.wearable.platform.timeiq.notifications.ServerBasedNotificationsProvider;
import com.intel.wearable.platform.timeiq.places.modules.locationhistory.ILocationHistoryModule;
import com.intel.wearable.platform.timeiq.places.modules.locationhistory.LocationHistoryModule;
import com.intel.wearable.platform.timeiq.places.repo.PlaceRepo;
import com.intel.wearable.platform.timeiq.recurrence.IRecurrenceManager;
import com.intel.wearable.platform.timeiq.recurrence.RecurrenceManager;
import com.intel.wearable.platform.timeiq.reminders.RemindersManager;
import com.intel.wearable.platform.timeiq.reminders.pending.IPendingRemindersManager;
import com.intel.wearable.platform.timeiq.reminders.pending.PendingRemindersManager;
import com.intel.wearable.platform.timeiq.resolver.Resolver;
import com.intel.wearable.platform.timeiq.reversegeocode.ReverseGeocode;
import com.intel.wearable.platform.timeiq.route.RouteProvider;
import com.intel.wearable.platform.timeiq.semanticCategories.ISemanticCategoriesService;
import com.intel.wearable.platform.timeiq.semanticCategories.SemanticCategoriesService;
import com.intel.wearable.platform.timeiq.sensors.devicestatemanager.DeviceStateManager;
import com.intel.wearable.platform.timeiq.usernote.UserRichNotesManager;
import com.intel.wearable.platform.timeiq.userstate.UserStateManager;
import com.intel.wearable.platform.timeiq.weather.BasicWeatherProviderImpl;
import com.intel.wearable.platform.timeiq.weather.WeatherCache;
import com.intel.wearable.platform.timeiq.weather.WeatherModelProvider;

/**
 * Has no fields, so both static methods act only on the factories they receive or fetch, and leave
 * nothing behind in this class between calls; the testing method already includes the general one,
 * so a caller needs only one of the two.
 */
public class CommonFactoryInitializer {

    /**
     * Registers the production binding for each interface, grouped by area: storage, timers and
     * audit, then messaging, calendars, preferences, device and place state, server and push
     * networking, insight providers, core engines, and finally weather, news, media and
     * notifications. Most calls go to cf, while the calls written as
     * ClassFactory.getInstance().register go to the shared instance. Nothing here reads back from
     * either factory, so the method only records bindings and returns.
     */
    public static void initFactoryGeneral(ClassFactory cf) {
        // Storage and alarm bindings open the list; the first argument is the interface and the
        // second the class supplied for it, and that two-argument pattern holds for every call in
        // this method except the single-argument registration of EtaToDestinationHolder.
        cf.register(IStorageManager.class, StorageManager.class);
        cf.register(ITSOAlarmManager.class, TSOAlarmManager.class);
        // The audit pieces are bound side by side: a forwarding strategy, an HTTP transmitter, a
        // server connection monitor and the audit manager itself. initFactoryGeneral4Testing later
        // registers AuditManagerForTests for IAuditManager on cf, so test setup makes a second
        // registration for that interface after this one.
        cf.register(IAuditForwardStrategy.class, AuditWifiBatteryStrategy.class);
        cf.register(IHttpAuditTransmitter.class, HttpAuditTransmitter.class);
        cf.register(IServerConnectionMonitor.class, ServerConnectionMonitor.class);
        cf.register(IAuditManager.class, AuditManager.class);
        // Only the time utility is bound here; the separate ITimeZoneResolver binding is made
        // solely by the test path.
        cf.register(ITSOTimeUtil.class, TSOTimeUtil.class);
        // API call usage and route provider usage are tracked through two distinct interfaces.
        // Only IApiUsageUtil gets a second registration in the test path, with JavaApiUsageDebug,
        // while IRouteProviderUsageUtil keeps this single binding in both paths.
        cf.register(IApiUsageUtil.class, JavaApiUsageUtil.class);
        cf.register(IRouteProviderUsageUtil.class, JavaRouteProviderUsageUtil.class);
        // External and internal message handling are registered under two distinct interfaces,
        // each with its own engine class, so changing one binding leaves the other untouched.
        cf.register(IExternalMessageEngine.class, ExternalEngine.class);
        cf.register(IInternalMessageEngine.class, InternalEngine.class);
        // Calendar access is bound at two levels: the calendars manager and the details module
        // here on cf, and ICalendarDetailsProvider further down on the shared instance rather than
        // on cf.
        cf.register(ITSOCalendarsManager.class, TSOCalendarsManager.class);
        cf.register(ICalendarDetailsProviderModule.class, CalendarDetailsProviderModule.class);
        // Preferences come in layers, with build, SDK default and user preference types each bound
        // on their own before IPrefs is bound to PrefsModule. IBuildPrefs is one of the four
        // interfaces the test path registers again, there with BuildPrefsStub.
        cf.register(IBuildPrefs.class, BuildPrefs.class);
        cf.register(ISdkDefaultPrefs.class, SdkDefaultPrefs.class);
        cf.register(IUserPrefs.class, UserPrefs.class);
        cf.register(IPrefs.class, PrefsModule.class);
        // Debug control and device state come next; DeviceStateManager is taken from the sensors
        // package, although its interface lives in the common package.
        cf.register(IDebugController.class, DebugController.class);
        cf.register(IDeviceStateManager.class, DeviceStateManager.class);
        // Location history and the destination handler module are bound on cf, while the
        // IDestinationHandler service itself is registered later on the shared instance.
        cf.register(ILocationHistoryModule.class, LocationHistoryModule.class);
        cf.register(IDestinationHandlerModule.class, DestinationHandlerModule.class);
        // The only single-argument registration in either method: the concrete
        // EtaToDestinationHolder class is registered without a separate interface type.
        cf.register(EtaToDestinationHolder.class);
        // The error state manager is the fourth interface the test path registers again, there
        // with ErrorStateManagerStub.
        cf.register(IErrorStateManager.class, ErrorStateManager.class);
        // Mail through the server and device data from the server are bound on cf. CloudSync is
        // placed a few lines down among the push registrations, not in a group of its own.
        cf.register(IMailThroughServer.class, MailThroughServer.class);
        cf.register(IDeviceDataFromServer.class, DeviceDataFromServer.class);
        // Push handling is split across a message processor, a notification type, a registration
        // type, and two database types for delayed requests and received message ids.
        // IPushManager, bound to PushMsgManager, is registered last in this group.
        cf.register(IPushMsgProcessor.class, PushMsgProcessor.class);
        cf.register(ICloudSync.class, CloudSync.class);
        cf.register(IPushNotification.class, PushNotification.class);
        cf.register(IPushRegistration.class, PushRegistration.class);
        cf.register(IPushDelayedRequestDataBase.class, PushDelayedRequestDataBase.class);
        cf.register(IReceivedMsgIdDataBase.class, ReceivedMsgIdDataBase.class);
        cf.register(IPushManager.class, PushMsgManager.class);
        // Delayed SMS sending is bound to ServerSmsSender and contacts sync to
        // SyncContactsServiceImpl; neither is touched by the test path.
        cf.register(IDelayedSMSSender.class, ServerSmsSender.class);
        cf.register(ISyncContactsService.class, SyncContactsServiceImpl.class);

        //insights
        cf.register(IAskMsgInsightProvider.class, AskMsgInsightProvider.class);
        // Home and work detection come first, then the providers for a work or home place not yet
        // defined. After them, the work routine group covers leaving and arriving, each early and
        // late, as four separate bindings.
        cf.register(IDetectHomeInsightProvider.class, DetectHomeInsightProvider.class);
        cf.register(IDetectWorkInsightProvider.class, DetectWorkInsightProvider.class);
        cf.register(INoWorkDefinedYetProvider.class, NoWorkDefinedYetProvider.class);
        cf.register(INoHomeDefinedYetProvider.class, NoHomeDefinedYetProvider.class);
        cf.register(ILeaveEarlyWorkRoutineInsightProvider.class, LeaveEarlyWorkRoutineInsightProvider.class);
        cf.register(ILeaveLateWorkRoutineInsightProvider.class, LeaveLateWorkRoutineInsightProvider.class);
        cf.register(IArriveEarlyWorkRoutineInsightProvider.class, ArriveEarlyWorkRoutineInsightProvider.class);
        cf.register(IArriveLateWorkRoutineInsightProvider.class, ArriveLateWorkRoutineInsightProvider.class);
        // Place routine, missed call, reminder and meeting related providers follow. Within this
        // section each interface appears in exactly one call and maps to one class, so adding a
        // provider means adding one more interface and class pair.
        cf.register(IPlaceRoutineCollisionInsightProvider.class, PlaceRoutineCollisionInsightProvider.class);
        cf.register(IPlaceRoutineSuggestionInsightProvider.class, PlaceRoutineSuggestionInsightProvider.class);
        cf.register(IMissedCallsInsightProvider.class, MissedCallsInsightProvider.class);
        cf.register(IRemindersWithoutTriggersInsightProvider.class, RemindersWithoutTriggersInsightInsightProvider.class);
        cf.register(ITooFarMeetingsProvider.class, TooFarMeetingsProvider.class);
        cf.register(IOnlineMeetingAtEveningProvider.class, OnlineMeetingAtEveningProvider.class);
        cf.register(INoLocationMeetingsInsightProvider.class, NoLocationMeetingsInsightProvider.class);
        cf.register(IAutomaticReminderFromMissedCallsInsightProvider.class, AutomaticReminderFromMissedCallsInsightProvider.class);
        cf.register(IIgnoredOverdueRemindersInsightProvider.class, IgnoredOverdueRemindersInsightProvider.class);
        cf.register(IOverdueRemindersFromTodayInsightProvider.class, OverdueRemindersFromTodayInsightProvider.class);
        cf.register(ICombinedHeadsUpInsightProvider.class, CombinedHeadsUpInsightProvider.class);
        cf.register(IBeforeLeaveToInsightProvider.class, BeforeLeaveToInsightProvider.class);
        cf.register(IDueDateHeadsUpInsightProvider.class, DueDateHeadsUpInsightProvider.class);
        cf.register(IMeetingsOutsideWorkInsightsProvider.class, MeetingsOutsideWorkInsightsProvider.class);
        cf.register(ICalendarUBIInsightsProvider.class, CalendarUBIInsightsProvider.class);
        cf.register(ISemanticCategoryForPlaceInsightProvider.class, SemanticCategoryForPlaceInsightProvider.class);
        // IInsightsManager is bound after every provider interface in the block, and none of the
        // test registrations touch any insight binding.
        cf.register(IInsightsManager.class, InsightsManager.class);

        // From here the registrations call ClassFactory.getInstance() instead of using cf.
        // Recurrence, events, pending reminders, calendar details, places, reminders, resolver,
        // routes, user state, destination handler, reverse geocoding and user rich notes are all
        // bound on the shared instance. When cf is a different factory, none of these bindings
        // appear in cf.
        ClassFactory.getInstance().register(IRecurrenceManager.class, RecurrenceManager.class);
        ClassFactory.getInstance().register(IEventsEngine.class, EventsEngine.class);
        ClassFactory.getInstance().register(IPendingRemindersManager.class, PendingRemindersManager.class);
        ClassFactory.getInstance().register(ICalendarDetailsProvider.class, CalendarDetailsProvider.class);
        ClassFactory.getInstance().register(IPlaceRepo.class, PlaceRepo.class);
        ClassFactory.getInstance().register(IRemindersManager.class, RemindersManager.class);
        ClassFactory.getInstance().register(IResolver.class, Resolver.class);
        ClassFactory.getInstance().register(IRouteProvider.class, RouteProvider.class);
        ClassFactory.getInstance().register(IUserStateManager.class, UserStateManager.class);
        ClassFactory.getInstance().register(IDestinationHandler.class, DestinationHandler.class);
        ClassFactory.getInstance().register(IReverseGeocode.class, ReverseGeocode.class);
        // The one call in this block that goes back to cf: the certificates alias binding lands in
        // the factory passed in, even when the surrounding calls target the shared instance.
        cf.register(ICertificatesAliasManager.class, CertificatesAliasManager.class);
        // Registered on the shared instance again, like the calls before the certificates line, so
        // moving this line into the cf group would change which factory holds it.
        ClassFactory.getInstance().register(IUserRichNotesManager.class, UserRichNotesManager.class);

        // The remaining services all use cf again: semantic categories first, then the weather
        // cache, basic weather provider and weather model provider in that order.
        cf.register(ISemanticCategoriesService.class, SemanticCategoriesService.class);
        cf.register(IWeatherCache.class, WeatherCache.class);
        cf.register(IBasicWeatherProvider.class, BasicWeatherProviderImpl.class);
        cf.register(IWeatherModelProvider.class, WeatherModelProvider.class);

        // News follows the same three-part layout as weather, with a cache, a network provider and
        // a model provider. The network provider bound is NewsNetworkProviderDummy, and the test
        // path leaves that choice as it is.
        cf.register(INewsCache.class, NewsCache.class);
        cf.register(INewsNetworkProvider.class, NewsNetworkProviderDummy.class);
        cf.register(INewsModelProvider.class, NewsModelProvider.class);
        // Media playback and notifications are the last bindings; notifications come from
        // ServerBasedNotificationsProvider in both paths.
        cf.register(IMediaPlayerManager.class, MediaPlayerManager.class);
        cf.register(INotificationsProvider.class, ServerBasedNotificationsProvider.class);

    }

    /**
     * Builds the test configuration by running the full production setup and then registering
     * other classes for a few interfaces. The four cf calls come after initFactoryGeneral, so they
     * are made on a factory that already holds production entries for the same interfaces. The
     * test classes take effect only if ClassFactory lets a later registration for an interface
     * replace an earlier one, and calling initFactoryGeneral again afterwards would register the
     * production classes last.
     */
    public static void initFactoryGeneral4Testing(ClassFactory cf) {
        // Must run first, so that every production binding, including those on the shared
        // instance, is in place before the test registrations below.
        initFactoryGeneral(cf);
        // Audit manager, API usage util, build prefs and error state manager are registered again
        // with their test classes. Every other binding stays as initFactoryGeneral left it.
        cf.register(IAuditManager.class, AuditManagerForTests.class);
        cf.register(IApiUsageUtil.class, JavaApiUsageDebug.class);
        cf.register(IBuildPrefs.class, BuildPrefsStub.class);
        cf.register(IErrorStateManager.class, ErrorStateManagerStub.class);
        // The time zone resolver is registered only here and only on the shared instance.
        // Production setup through this class has no ITimeZoneResolver binding, and a cf that is
        // not the shared instance gets none from either method.
        ClassFactory.getInstance().register(ITimeZoneResolver.class, TimeZoneResolverMock.class);
    }

}
