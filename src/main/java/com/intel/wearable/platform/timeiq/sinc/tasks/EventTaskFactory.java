/*
 * Builds scheduling tasks from events and copies existing event tasks. Each creation path rejects
 * a null event, asks the shared IEventConstraintsFactory for that event's constraints, and passes
 * them with the city id to the matching BeEventTask or CalendarEventTask constructor.
 * createEventTask picks the path from the event's own type. copyTask instead dispatches on the
 * task's type, calls the subclass copy constructor and resets the copy before returning it.
 */
package com.intel.wearable.platform.timeiq.sinc.tasks;

import com.intel.wearable.platform.timeiq.api.events.BeEvent;
import com.intel.wearable.platform.timeiq.api.events.CalendarEvent;
import com.intel.wearable.platform.timeiq.api.events.IEvent;
import com.intel.wearable.platform.timeiq.api.events.TSOEventType;
import com.intel.wearable.platform.timeiq.api.timeline.TaskType;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.sinc.constraints.IEventConstraintsFactory;
import com.intel.wearable.platform.timeiq.sinc.constraints.TaskConstraints;

/**
 * IEvent Task Factory
 */
public class EventTaskFactory {

    /**
     * The only collaborator; the other two constructors delegate to the injecting one, so every
     * instance gets it there.
     */
    private IEventConstraintsFactory eventConstraintsFactory;

    /**
     * ctor
     * @param classFactory
     */
    public EventTaskFactory(ClassFactory classFactory){
        this(classFactory.resolve(IEventConstraintsFactory.class));
    }

    /**
     * ctor
     */
     public EventTaskFactory(){
        // Uses the global ClassFactory instance, whose resolve call in the constructor above
        // supplies the constraints factory.
        this(ClassFactory.getInstance());
    }

    /**
     * ctor
     * @param eventConstraintsFactory
     */
    public EventTaskFactory(IEventConstraintsFactory eventConstraintsFactory) {
        this.eventConstraintsFactory = eventConstraintsFactory;
    }

    /**
     * creates a BeEventTasks from the given event
     * @param event
     * @param cityId
     * @return
     */
    public BeEventTask createBeEventTask(BeEvent event, String cityId){
        if (event == null){
            throw new IllegalArgumentException("Null event");
        }

        // build constraints
        TaskConstraints taskConstraints = eventConstraintsFactory.createConstraints(event);

        // build task
        return new BeEventTask(event, taskConstraints, cityId);
    }

    /**
     * creates a CalendarEventTask from the given event
     * @param event
     * @param cityId
     * @return
     */
    public CalendarEventTask createCalendarEventTask(CalendarEvent event, String cityId){
        if (event == null){
            throw new IllegalArgumentException("Null event");
        }

        // constraint object
        TaskConstraints taskConstraints = eventConstraintsFactory.createConstraints(event);

        // create task
        return new CalendarEventTask(event, taskConstraints, cityId);
    }

    /**
     * creates a concrete task from the given event
     * @param event
     * @return event task
     */
    public EventTask createEventTask(IEvent event, String cityId){
        if (event == null){
            throw new IllegalArgumentException("Null event");
        }

        TSOEventType eventType = event.getEventType();
        EventTask task;
        // Each cast relies on getEventType agreeing with the event's concrete class; a mismatch
        // throws ClassCastException, and a null event type makes the switch throw
        // NullPointerException.
        switch(eventType){
            case BE:
                task = createBeEventTask((BeEvent)event, cityId);
                break;
            case CALENDAR:
                task = createCalendarEventTask((CalendarEvent)event, cityId);
                break;
            default:
                // Any event type other than BE or CALENDAR is rejected instead of producing a
                // task.
                throw new RuntimeException("unsupported event type : " + eventType);
        }
        return task;
    }

    public EventTask copyTask(EventTask task) {
        if (task == null){
            throw new IllegalArgumentException("Null task");
        }

        TaskType taskType = task.getType();
        EventTask copyTask;

        // Dispatches on the task type, not on the event type, so only BE and CALENDAR tasks reach
        // a copy constructor.
        switch(taskType){
            case BE:
                copyTask = new BeEventTask((BeEventTask)task);
                break;
            case CALENDAR:
                copyTask = new CalendarEventTask((CalendarEventTask)task);
                break;
            default:
                throw new RuntimeException("unsupported task type : " + taskType);
        }
        // The copy is reset before it is returned; the task passed in is not reset here.
        copyTask.reset();
        return copyTask;
    }

}
