/*
 * Fills the shared ClassFactory with the phone program's classes so that other code can later
 * obtain them by resolve, as BucketFragment does for ActionExecutor. init is a single static pass
 * of register calls on ClassFactory.getInstance(), grouped by area under short comments. It keeps
 * no state of its own: everything it sets lives in the factory, which the SDK's initializers fill
 * as well. Every class is registered under itself except one pairing, where the widget's registrar
 * type is given together with WidgetMainActionHandler in a two-argument call.
 */
package com.intel.wearable.tlc;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.tlc.engine.messaging.MessageDispatcher;
import com.intel.wearable.tlc.engine.messaging.PlacesSyncer;
import com.intel.wearable.tlc.engine.messaging.startup.SdkStarter;
import com.intel.wearable.tlc.notification.AskNotificationsBroadcastReceiver;
import com.intel.wearable.tlc.notification.ErrorNotificationsBroadcastReceiver;
import com.intel.wearable.tlc.notification.EventsNotificationsBroadcastReceiver;
import com.intel.wearable.tlc.notification.IntentExtactorNotificationsBroadcastReceiver;
import com.intel.wearable.tlc.notification.NotificationsPoster;
import com.intel.wearable.tlc.notification.RemindersNotificationsBroadcastReceiver;
import com.intel.wearable.tlc.notification.refresh.NotificationRefresher;
import com.intel.wearable.tlc.tlc_logic.controllers.ask.AskActionController;
import com.intel.wearable.tlc.tlc_logic.dispatch.ActionDispatcher;
import com.intel.wearable.tlc.tlc_logic.notify.NotificationPolicy;
import com.intel.wearable.tlc.tlc_logic.reminders.ReminderActionLogger;
import com.intel.wearable.tlc.tlc_logic.reminders.actions.ReminderActionHandler;
import com.intel.wearable.tlc.tlc_logic.store.NotificationStore;
import com.intel.wearable.tlc.tlc_logic.web.UrlProvider;
import com.intel.wearable.tlc.tlc_logic.analytics.conversion.FacebookConversionTracker;
import com.intel.wearable.tlc.tlc_logic.analytics.reporter.ActionReporter;
import com.intel.wearable.tlc.tlc_logic.analytics.conversion.GoogleConversionTracker;
import com.intel.wearable.tlc.tlc_logic.analytics.tracking.ConversionTracker;
import com.intel.wearable.tlc.tlc_logic.app.flows.control.FlowController;
import com.intel.wearable.tlc.tlc_logic.audit.reporting.AuditSender;
import com.intel.wearable.tlc.tlc_logic.common.TlcStateController;
import com.intel.wearable.tlc.tlc_logic.core.TlcCore;
import com.intel.wearable.tlc.tlc_logic.model.AppStateController;
import com.intel.wearable.tlc.tlc_logic.model.actions.ActionExecutor;
import com.intel.wearable.tlc.tlc_logic.model.group.BucketGroupDataProvider;
import com.intel.wearable.tlc.tlc_logic.model.messages.AppSessionRecorder;
import com.intel.wearable.tlc.tlc_logic.model.messages.BucketGroupController;
import com.intel.wearable.tlc.tlc_logic.model.messages.BucketGroupObserver;
import com.intel.wearable.tlc.tlc_logic.scheduling.WearNotificationScheduler;
import com.intel.wearable.tlc.tlc_logic.share.content.SharedContentParser;
import com.intel.wearable.tlc.tlc_logic.startup.StartupTask;
import com.intel.wearable.tlc.tlc_logic.timeline.dragElements.DragElementDispatcher;
import com.intel.wearable.tlc.tlc_logic.upgrade.UpgradeNotifier;
import com.intel.wearable.tlc.wear.WearConnectionManager;
import com.intel.wearable.tlc.messages.handler.WearMessageHandler;
import com.intel.wearable.tlc.features.widget.data.WidgetMainActionRegistrar;
import com.intel.wearable.tlc.widget.WidgetMainActionHandler;
import com.intel.wearable.tlc.tlc_logic.places.favorites.FavoritePlacesManager;
import com.intel.wearable.tlc.routines.engine.RoutinesManager;
import com.intel.wearable.tlc.tlc_logic.analytics.reporters.InsightsReporter;
import com.intel.wearable.tlc.tlc_logic.common.BackgroundExecutor;
import com.intel.wearable.tlc.tlc_logic.insights.InsightsController;
import com.intel.wearable.tlc.tlc_logic.places.SemanticTagsHelper;
import com.intel.wearable.tlc.tlc_logic.places.data.provider.PlaceDataProvider;
import com.intel.wearable.tlc.tlc_logic.power.PowerManagementChecker;
import com.intel.wearable.tlc.utils.CalendarsProvider;

/**
 * Registers the phone program's own classes in the SDK's ClassFactory (its initializers fill the
 * same factory); each is built on its first resolve.
 */
public class TlcFactoryInitializer {

    /**
     * Must run before any code resolves a class listed here; BucketFragment's done buttons, for
     * instance, resolve ActionExecutor on each tap. The method only registers classes and
     * constructs none of them, because objects are built on their first resolve. For the same
     * reason the order of the calls below does not set the order in which the objects are created.
     */
    public static void init() {
        // This is the same factory instance that AuditEventLogger and BucketFragment obtain with
        // getInstance, so the registrations made here are visible to them.
        ClassFactory classFactory = ClassFactory.getInstance();
        // Startup, core, messaging, upgrade and state classes come first. Construction waits for
        // resolve, so being early in this list does not make these objects exist any sooner.
        classFactory.register(StartupTask.class);
        classFactory.register(TlcCore.class);
        classFactory.register(MessageDispatcher.class);
        classFactory.register(PlacesSyncer.class);
        classFactory.register(SdkStarter.class);
        classFactory.register(UpgradeNotifier.class);
        classFactory.register(TlcStateController.class);
        classFactory.register(AppStateController.class);
        classFactory.register(AuditSender.class);
        classFactory.register(WearConnectionManager.class);
        classFactory.register(WearMessageHandler.class);
        // Each conversion tracker is registered under its own class, and so is ConversionTracker.
        // Nothing in this method binds ConversionTracker to either tracker class, unlike the
        // two-argument widget call further down.
        classFactory.register(FacebookConversionTracker.class);
        classFactory.register(GoogleConversionTracker.class);
        classFactory.register(ConversionTracker.class);
        classFactory.register(WearNotificationScheduler.class);
        classFactory.register(FlowController.class);
        classFactory.register(SharedContentParser.class);
            // notifications and their actions
        classFactory.register(ActionDispatcher.class);
        classFactory.register(NotificationStore.class);
        classFactory.register(NotificationPolicy.class);
        classFactory.register(NotificationRefresher.class);
        classFactory.register(ReminderActionLogger.class);
        classFactory.register(ReminderActionHandler.class);
        classFactory.register(AskActionController.class);
        classFactory.register(UrlProvider.class);
        // The five notification broadcast receivers are only put into the factory here. This
        // method does not register any of them with Android.
        classFactory.register(RemindersNotificationsBroadcastReceiver.class);
        classFactory.register(EventsNotificationsBroadcastReceiver.class);
        classFactory.register(AskNotificationsBroadcastReceiver.class);
        classFactory.register(IntentExtactorNotificationsBroadcastReceiver.class);
        classFactory.register(ErrorNotificationsBroadcastReceiver.class);
        classFactory.register(NotificationsPoster.class);
        classFactory.register(ActionReporter.class);
        // the main screen's buckets and drops
        classFactory.register(BucketGroupDataProvider.class);
        // ActionExecutor is the class BucketFragment resolves for every done button, passing
        // ActionSourceType.BUCKET as the source.
        classFactory.register(ActionExecutor.class);
        classFactory.register(AppSessionRecorder.class);
        classFactory.register(BucketGroupController.class);
        classFactory.register(BucketGroupObserver.class);
        classFactory.register(DragElementDispatcher.class);
        // settings part: the widget's main button
        classFactory.register(WidgetMainActionRegistrar.class, WidgetMainActionHandler.class);
        // FavoritePlacesManager sits between the widget pairing and the settings-screen group,
        // registered under its own class like the rest.
        classFactory.register(FavoritePlacesManager.class);
        // settings part: the settings screen's services
        classFactory.register(PlaceDataProvider.class);
        classFactory.register(SemanticTagsHelper.class);
        classFactory.register(RoutinesManager.class);
        classFactory.register(InsightsReporter.class);
        // BackgroundExecutor and CalendarsProvider come from the common and utils packages but are
        // registered together with the settings screen's services.
        classFactory.register(BackgroundExecutor.class);
        classFactory.register(CalendarsProvider.class);
        classFactory.register(PowerManagementChecker.class);
        classFactory.register(InsightsController.class);
    }
}
