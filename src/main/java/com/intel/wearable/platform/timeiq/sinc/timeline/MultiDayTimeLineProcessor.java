package com.intel.wearable.platform.timeiq.sinc.timeline;

import com.intel.wearable.platform.timeiq.api.reminders.ReminderStatus;
import com.intel.wearable.platform.timeiq.api.timeline.IReminderTask;
import com.intel.wearable.platform.timeiq.api.timeline.TaskType;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.time.TimeRange;
import com.intel.wearable.platform.timeiq.sinc.constraints.TimeConstraint;
import com.intel.wearable.platform.timeiq.sinc.tasks.ATask;
import com.intel.wearable.platform.timeiq.sinc.tasks.TaskFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Creates an <code>IMultiDayTimeLine</code> instance by processing given tasks and timeline params for several days.
 */
public class MultiDayTimeLineProcessor implements IMultiDayTimeLineProcessor{

    /**
     * This is the period that the recent triggered reminders will be kept.
     */
    private static final int RECENT_TRIGGERED_REMINDERS_EXPIRATION_MINUTES = 15;

    private final ITimeLineProcessor timeLineProcessor;
    private final TaskFactory taskFactory;

    public MultiDayTimeLineProcessor() {
        this(ClassFactory.getInstance());
    }
    public MultiDayTimeLineProcessor(ClassFactory classFactory) {
        this(classFactory.resolve(ITimeLineProcessor.class),
                classFactory.resolve(TaskFactory.class));
    }
    public MultiDayTimeLineProcessor(ITimeLineProcessor timeLineProcessor,
                                     TaskFactory taskFactory) {
        this.timeLineProcessor = timeLineProcessor;
        this.taskFactory = taskFactory;
    }


    /**
     * Computes an <code>IMultiDayTimeLine</code> for each timeline input param according to given tasks.
     *
     * @param tasks    list of tasks which will be placed in one or more timelines
     * @return <code>IMultiDayTimeLine</code>
     */
    @Override
    public MultiDayTimeLine createTimeLine(long currentTime, Collection<ATask> tasks,
                                           List<TimeLineParams> paramsList) {

        //Collect triggered reminders
        Set<IReminderTask> triggeredReminders = filterTriggeredReminders(tasks);

        // Triggered reminders are kept out of every day's timeline and only feed the
        // recent-triggered list. Going through a HashSet also merges equal tasks into one.
        Set<ATask> tasksWithoutTriggeredReminders = new HashSet<ATask>(tasks);
        tasksWithoutTriggeredReminders.removeAll(triggeredReminders);

        RecentTriggeredReminders recentTriggeredReminders = filterRecentTriggeredReminders(triggeredReminders, currentTime);

        //Isolate all the tasks that must be present for all dates timeline(all the cases that the time constraint is null and unanchored)
        List<ATask> multiDayTimelineTasks = filterMultiTimelineTasks(tasksWithoutTriggeredReminders);

        List<TimeLine> timeLines = new ArrayList<>();
        TimeLineParams timeLineParams;
        List<ATask> singleDayTasks;
        TimeLine timeLine;

        // Days are processed in list order. An unanchored task lands on the earliest day whose
        // timeline orders it, and later days no longer receive it. Anchored tasks are copied per
        // day, so a task spanning two days is offered to both.
        for(TimeLineParams params : paramsList){
            timeLineParams = params;
            singleDayTasks = filterSingleTimeLineTasks(tasksWithoutTriggeredReminders, timeLineParams.getStartTime(), timeLineParams.getEndTime());
            Set<ATask> currentDateTasks = new HashSet<>();
            currentDateTasks.addAll(singleDayTasks);
            currentDateTasks.addAll(multiDayTimelineTasks);

            //Call to the time line processor which is responsible to calculate single timeline for this day
            timeLine = timeLineProcessor.createTimeLine(timeLineParams, currentDateTasks);
            timeLines.add(timeLine);

            //Remove all tasks that have been part of this timeline in order not to create duplicates in next lines
            multiDayTimelineTasks.removeAll(timeLine.getOrderedTasks());
        }
        //Unanchored tasks are all tasks that are multi timeline i.e. where the time constraint is null
        List<ATask> unanchoredTasks = multiDayTimelineTasks;

        return new MultiDayTimeLine(timeLines, recentTriggeredReminders, unanchoredTasks);

    }


    /**
     * Get the triggered reminders that are still relevant for MOT. After they were triggered we still need
     * to consume the MOT info for some more time.
     * @param reminders
     * @param currentTime
     * @return
     */
    private RecentTriggeredReminders filterRecentTriggeredReminders(Collection<IReminderTask> reminders, final long currentTime){
        // For example, currentTime 10:00 gives until 9:45. A reminder triggered at 9:45 is kept
        // because the check is >=, while one at 9:44 is dropped.
        long until = currentTime - TimeUnit.MINUTES.toMillis(RECENT_TRIGGERED_REMINDERS_EXPIRATION_MINUTES);
        List<IReminderTask> recentTriggeredReminders = new ArrayList<>(reminders == null ? 0 : reminders.size());
        //Search for the relevant reminders.
        if(reminders != null){
            for(IReminderTask reminder : reminders){
                if(reminder.getReminder().getTriggeredTime() >= until){
                    recentTriggeredReminders.add(reminder);
                }
            }

            // Ascending order puts the earliest trigger first; that reminder is the first to
            // expire.
            if(recentTriggeredReminders.size() > 1){
                //Sort in ascending order
                Collections.sort(recentTriggeredReminders, new Comparator<IReminderTask>() {
                    @Override
                    public int compare(IReminderTask lhs, IReminderTask rhs) {
                        return Long.compare(lhs.getReminder().getTriggeredTime(), rhs.getReminder().getTriggeredTime());
                    }
                });
            }
        }

        //Update the next update time for the first reminder that triggered
        RecentTriggeredReminders result = new RecentTriggeredReminders();
        result.reminders = recentTriggeredReminders;
        // The earliest trigger plus 15 minutes marks when the first reminder drops out, e.g.
        // triggered 9:50 gives 10:05. An empty list leaves 0, which getNextUpdateTime ignores.
        if(recentTriggeredReminders.size() > 0){
            //the next update time is the expiration period after the triggering time.
            result.nextUpdateTime = recentTriggeredReminders.get(0).getReminder().getTriggeredTime()
                    + TimeUnit.MINUTES.toMillis(RECENT_TRIGGERED_REMINDERS_EXPIRATION_MINUTES);
        }

        return result;
    }

    /**
     * Extract reminders that were triggered.
     * @param tasks
     * @return
     */
    private Set<IReminderTask> filterTriggeredReminders(Collection<ATask> tasks){
        Set<IReminderTask> triggeredReminders = new HashSet<>();
        if(tasks != null) {
            for (ATask task : tasks) {
                if (task.getType() == TaskType.REMINDER){
                    // The cast relies on every task typed REMINDER implementing IReminderTask.
                    IReminderTask reminderTask = (IReminderTask) task;
                    if(reminderTask.getReminder().getStatus() == ReminderStatus.TRIGGERED){
                        triggeredReminders.add(reminderTask);
                    }
                }
            }
        }
        return triggeredReminders;
    }

    /**
     * Filter from all the list the tasks that eligible for multi-days timeline arrangement.
     */
    private List<ATask> filterMultiTimelineTasks(Collection<ATask> tasks){
        ArrayList<ATask> multiDayTasks = new ArrayList<>();
        if(tasks != null) {
            for (ATask task : tasks) {
                if (task.getConstraints().getTimeConstraint() == null){
                    // unanchored tasks are multi time line
                    multiDayTasks.add(task);
                }
            }
        }
        return multiDayTasks;
    }

    /**
     * Filter all the tasks that are eligible to be arranged in a specific timeline.
     * @param tasks
     * @param timelineStartTime
     * @param timelineEndTime
     * @return
     */
    private List<ATask> filterSingleTimeLineTasks(Collection<ATask> tasks, long timelineStartTime, long timelineEndTime) {
        ArrayList<ATask> singleDayTasks = new ArrayList<>();
        if(tasks != null) {
            for (ATask task : tasks) {
                TimeConstraint timeConstraint = task.getConstraints().getTimeConstraint();
                if (timeConstraint != null) {
                    long taskStartTime = timeConstraint.getStart();
                    long taskEndTime = timeConstraint.getStartEnd();
                    long duration = timeConstraint.getDuration();
                    //Calculate the end time ( take the latest time)
                    taskEndTime = taskEndTime + duration;

                    TimeRange timeRange = new TimeRange(taskStartTime, taskEndTime);
                    TimeRange timeLineRange = new TimeRange(timelineStartTime, timelineEndTime);
                    if (timeRange.overlaps(timeLineRange)) {
                        //Check if the calculate task time overlaps the current timeline range. if yes
                        //the task is considered as a single day tasks for this timeline.
                        ATask taskCopy = taskFactory.copyTask(task);
                        singleDayTasks.add(taskCopy);

                    } else if(taskStartTime == taskEndTime && taskStartTime == timelineStartTime){
                        //In case the task start time and end time are exactly at the same time as the timeline start time
                        //this task is also consider as relevant.
                        ATask taskCopy = taskFactory.copyTask(task);
                        singleDayTasks.add(taskCopy);
                    }
                }
            }
        }
        return singleDayTasks;
    }
}
