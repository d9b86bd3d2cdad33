/*
 * Wires the sinc timeline module into the ClassFactory container and starts its managers.
 * initFactoryGeneral registers the module's interface bindings and producers. init only resolves
 * and starts the home base manager module, the dynamic time reminders manager and the timeline
 * manager, so those bindings must already be in the container. initForTesting registers the
 * general bindings itself, then synchronous task-provider overrides, and gives the timeline
 * manager a SynchronousExecutor. Both entry points share one flag, so on a given instance the
 * first call to either one does the setup and later calls do nothing.
 */
package com.intel.wearable.platform.timeiq.sinc.api;

import com.intel.wearable.platform.timeiq.api.timeline.IHomeBaseManager;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLineManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.sinc.constraints.EventConstarintsFactory;
import com.intel.wearable.platform.timeiq.sinc.constraints.IEventConstraintsFactory;
import com.intel.wearable.platform.timeiq.sinc.constraints.IReminderConstraintsFactory;
import com.intel.wearable.platform.timeiq.sinc.constraints.ReminderConstraintsFactory;
import com.intel.wearable.platform.timeiq.sinc.homebase.HomeBaseManagerImpl;
import com.intel.wearable.platform.timeiq.sinc.homebase.HomeBaseManagerModuleImpl;
import com.intel.wearable.platform.timeiq.sinc.homebase.IHomeBaseManagerModule;
import com.intel.wearable.platform.timeiq.sinc.managers.DynamicTimeRemindersManager;
import com.intel.wearable.platform.timeiq.sinc.managers.TaskManager;
import com.intel.wearable.platform.timeiq.sinc.managers.TimeLineManager;
import com.intel.wearable.platform.timeiq.sinc.providers.EventTaskProvider;
import com.intel.wearable.platform.timeiq.sinc.providers.FutureDayEventTaskProvider;
import com.intel.wearable.platform.timeiq.sinc.providers.FutureDayReminderTaskProvider;
import com.intel.wearable.platform.timeiq.sinc.providers.FutureDayTasksProvider;
import com.intel.wearable.platform.timeiq.sinc.providers.ReminderTaskProvider;
import com.intel.wearable.platform.timeiq.sinc.providers.TasksProvider;
import com.intel.wearable.platform.timeiq.sinc.sxi.SxiActionProducer;
import com.intel.wearable.platform.timeiq.sinc.sxi.SxiDataProducer;
import com.intel.wearable.platform.timeiq.sinc.sxi.SxiIconProducer;
import com.intel.wearable.platform.timeiq.sinc.sxi.SxiUtils;
import com.intel.wearable.platform.timeiq.sinc.sxi.TaskStatusProducer;
import com.intel.wearable.platform.timeiq.sinc.sxi.batch.EventSxiBatchProducer;
import com.intel.wearable.platform.timeiq.sinc.sxi.batch.SxiBatchProducer;
import com.intel.wearable.platform.timeiq.sinc.sxi.text.EventSxiTextProducer;
import com.intel.wearable.platform.timeiq.sinc.sxi.text.SxiTextProducer;
import com.intel.wearable.platform.timeiq.sinc.synchronous.SynchronousEventTaskProvider;
import com.intel.wearable.platform.timeiq.sinc.synchronous.SynchronousExecutor;
import com.intel.wearable.platform.timeiq.sinc.synchronous.SynchronousFutureDayEventTaskProvider;
import com.intel.wearable.platform.timeiq.sinc.synchronous.SynchronousFutureDayReminderTaskProvider;
import com.intel.wearable.platform.timeiq.sinc.synchronous.SynchronousReminderTaskProvider;
import com.intel.wearable.platform.timeiq.sinc.tasks.EventTaskFactory;
import com.intel.wearable.platform.timeiq.sinc.tasks.ReminderTaskFactory;
import com.intel.wearable.platform.timeiq.sinc.tasks.TaskFactory;
import com.intel.wearable.platform.timeiq.sinc.tasks.TravelTaskFactory;
import com.intel.wearable.platform.timeiq.sinc.timeline.FutureDayTimeLineParamsFactoryImpl;
import com.intel.wearable.platform.timeiq.sinc.timeline.FutureDayTimeLineProcessor;
import com.intel.wearable.platform.timeiq.sinc.timeline.IFutureDayTimeLineProcessor;
import com.intel.wearable.platform.timeiq.sinc.timeline.IMultiDayTimeLineProcessor;
import com.intel.wearable.platform.timeiq.sinc.timeline.ITimeLineParamsFactory;
import com.intel.wearable.platform.timeiq.sinc.timeline.ITimeLineProcessor;
import com.intel.wearable.platform.timeiq.sinc.timeline.ITimeLineRoutinesProcessor;
import com.intel.wearable.platform.timeiq.sinc.timeline.MultiDayTimeLineProcessor;
import com.intel.wearable.platform.timeiq.sinc.timeline.TasksPersistency;
import com.intel.wearable.platform.timeiq.sinc.timeline.TimeLineGraphProcessor;
import com.intel.wearable.platform.timeiq.sinc.timeline.TimeLineParamsFactoryImpl;
import com.intel.wearable.platform.timeiq.sinc.timeline.TimeLineProcessingUtils;
import com.intel.wearable.platform.timeiq.sinc.timeline.TimeLineProcessor;
import com.intel.wearable.platform.timeiq.sinc.timeline.TimeLineRoutinesProcessor;

/**
 * This class initializes the sinc-timeline module.
 */
public class SincInitializer {

    /**
     * Read and written only inside the two synchronized methods, so concurrent calls on the same
     * instance run the setup once; each SincInitializer instance has its own flag.
     */
    private boolean initialized = false;

    public synchronized void init(){
        if(!initialized) {
            ClassFactory cf = ClassFactory.getInstance();

            // The cast relies on ITimeLineManager being bound to TimeLineManager, as
            // initFactoryGeneral does; any other binding makes this line throw ClassCastException.
            TimeLineManager timeLineManager = (TimeLineManager)cf.resolve(ITimeLineManager.class);
            DynamicTimeRemindersManager dtRemindersManager = cf.resolve(DynamicTimeRemindersManager.class);
            IHomeBaseManagerModule homeBaseManagerModule = cf.resolve(IHomeBaseManagerModule.class);

            // Start-up order is home base module, then reminders manager, then timeline manager;
            // initForTesting repeats this order, so a change here should be made in both places.
            homeBaseManagerModule.init();
            dtRemindersManager.init();
            timeLineManager.initialize();

            // Set only after all three start-up calls return; if one throws, the flag stays false
            // and the next call repeats the whole sequence, including the steps that had already
            // succeeded.
            initialized = true;
        }
    }

    public synchronized void initForTesting(){
        if(!initialized) {
            //init ioc
            ClassFactory cf = ClassFactory.getInstance();

            // General bindings go in first; the four lines below then register the same four
            // provider classes that initFactoryGeneral registers as themselves, so the test setup
            // depends on the later register call for a key taking effect.
            initFactoryGeneral(cf);

            cf.register(EventTaskProvider.class, SynchronousEventTaskProvider.class);
            cf.register(ReminderTaskProvider.class, SynchronousReminderTaskProvider.class);
            cf.register(FutureDayEventTaskProvider.class, SynchronousFutureDayEventTaskProvider.class);
            cf.register(FutureDayReminderTaskProvider.class, SynchronousFutureDayReminderTaskProvider.class);

            // Resolution happens after the overrides, so any manager that depends on a task
            // provider is built against the synchronous versions.
            TimeLineManager timeLineManager = (TimeLineManager) cf.resolve(ITimeLineManager.class);
            DynamicTimeRemindersManager dtRemindersManager = cf.resolve(DynamicTimeRemindersManager.class);
            IHomeBaseManagerModule homeBaseManagerModule = cf.resolve(IHomeBaseManagerModule.class);

            homeBaseManagerModule.init();
            dtRemindersManager.init();
            // The only start-up difference from init: initialize takes a SynchronousExecutor here
            // instead of using its no-argument form.
            timeLineManager.initialize(new SynchronousExecutor());

            initialized = true;
        }
    }

    /**
     * Static and given the container explicitly; initForTesting calls it, while init relies on
     * these registrations having been made before it runs.
     */
    public static void initFactoryGeneral(ClassFactory cf){
        /* sinc internal */
        cf.register(IEventConstraintsFactory.class , EventConstarintsFactory.class);
        cf.register(IReminderConstraintsFactory.class , ReminderConstraintsFactory.class);
        cf.register(EventTaskFactory.class);
        cf.register(ReminderTaskFactory.class);
        cf.register(TravelTaskFactory.class);
        cf.register(TaskFactory.class);
        cf.register(TasksProvider.class);
        cf.register(FutureDayTasksProvider.class);
        cf.register(TasksPersistency.class);
        cf.register(TimeLineProcessingUtils.class);
        cf.register(ITimeLineProcessor.class, TimeLineProcessor.class);
        cf.register(IMultiDayTimeLineProcessor.class, MultiDayTimeLineProcessor.class);
        cf.register(IFutureDayTimeLineProcessor.class, FutureDayTimeLineProcessor.class);
        cf.register(IHomeBaseManagerModule.class, HomeBaseManagerModuleImpl.class);
        cf.register(IHomeBaseManager.class, HomeBaseManagerImpl.class);
        cf.register(ITimeLineParamsFactory.class, TimeLineParamsFactoryImpl.class);
        cf.register(FutureDayTimeLineParamsFactoryImpl.class);
        cf.register(TaskManager.class);
        cf.register(DynamicTimeRemindersManager.class);
        cf.register(ITimeLineManager.class, TimeLineManager.class);

        // These nine producer and utility registrations are chained with asMultiInstance; every
        // other registration in this method keeps the container's default.
        cf.register(TaskStatusProducer.class).asMultiInstance();
        cf.register(SxiUtils.class).asMultiInstance();
        cf.register(SxiDataProducer.class).asMultiInstance();
        cf.register(SxiTextProducer.class).asMultiInstance();
        cf.register(SxiActionProducer.class).asMultiInstance();
        cf.register(SxiIconProducer.class).asMultiInstance();
        cf.register(EventSxiTextProducer.class).asMultiInstance();
        cf.register(SxiBatchProducer.class).asMultiInstance();
        cf.register(EventSxiBatchProducer.class).asMultiInstance();

        cf.register(ITimeLineRoutinesProcessor.class, TimeLineRoutinesProcessor.class);
        cf.register(TimeLineGraphProcessor.class);

        // The four task providers are registered under their own classes; initForTesting
        // re-registers these same keys to synchronous subclasses right after this method returns.
        cf.register(EventTaskProvider.class);
        cf.register(ReminderTaskProvider.class);
        cf.register(FutureDayEventTaskProvider.class);
        cf.register(FutureDayReminderTaskProvider.class);
    }
}
