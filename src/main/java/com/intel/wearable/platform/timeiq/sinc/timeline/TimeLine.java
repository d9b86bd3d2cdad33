/*
 * Holds the outcome of scheduling a collection of tasks: the tasks put in order, those not yet
 * ordered (initially all of them), pairs of conflicting tasks, stays with the tasks placed in
 * each, the next update time and work-routine details. The fields and helpers are protected, so a
 * subclass can fill them. Public getters mostly return fresh copies, and query methods search the
 * ordered tasks and stays by criteria, travel endpoints, or places entered and left. Two helpers
 * compute tasks overlapping a given task and the free slots around conflicting tasks.
 */
package com.intel.wearable.platform.timeiq.sinc.timeline;

import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderType;
import com.intel.wearable.platform.timeiq.api.routines.IRoutineObject;
import com.intel.wearable.platform.timeiq.api.timeline.Criteria;
import com.intel.wearable.platform.timeiq.api.timeline.IReminderTask;
import com.intel.wearable.platform.timeiq.api.timeline.IStay;
import com.intel.wearable.platform.timeiq.api.timeline.ITask;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLine;
import com.intel.wearable.platform.timeiq.api.timeline.ITravelTask;
import com.intel.wearable.platform.timeiq.api.timeline.TaskType;
import com.intel.wearable.platform.timeiq.common.time.TimeRange;
import com.intel.wearable.platform.timeiq.common.utils.ReversedList;
import com.intel.wearable.platform.timeiq.routines.RoutineDeviationInfo;
import com.intel.wearable.platform.timeiq.sinc.constraints.TransitionType;
import com.intel.wearable.platform.timeiq.sinc.sxi.TaskStatus;
import com.intel.wearable.platform.timeiq.sinc.tasks.ATask;
import com.intel.wearable.platform.timeiq.sinc.tasks.TravelTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TimeLine implements ITimeLine {
    private final static String TAG = TimeLine.class.getSimpleName();
    protected RoutineDeviationInfo workRoutineDeviation;
    protected long nextUpdateTime;
    protected IRoutineObject workRoutineObject;
    protected final TimeLineParams params;
    /**
     * Starts empty; the getters, travel queries, overlap search and completeness checks all read
     * this list.
     */
    protected List<ATask> orderedTasks;
    protected Set<ATask> unOrderedTasks;
    protected ConflictingTasks conflictingTasks;
    protected TimeLineProcessorInfo timeLineProcessorInfo;
    protected List<Stay> orderedStays;
    protected Map<IStay, List<ITask>> stayToTasks;
    /**
     * The full input collection, kept as passed; findTaskById searches it, not only the ordered
     * tasks.
     */
    protected final Collection<ATask> tasks;
    protected TaskGraphData graphData;

    public TimeLine(TimeLineParams params, Collection<ATask> tasks) {
        if(params == null){
            throw new IllegalArgumentException("params are required");
        }
        if(tasks == null){
            throw new IllegalArgumentException("tasks are required");
        }
        this.params = params;
        this.tasks = tasks;
        orderedTasks = new ArrayList<>();
        conflictingTasks = new ConflictingTasks();
        orderedStays = new ArrayList<>();
        stayToTasks = new HashMap<>();
        // Every input task starts out unordered.
        unOrderedTasks = new HashSet<>(tasks.size());
        unOrderedTasks.addAll(tasks);
    }

    protected void addConflictingTasks(ITask t1, ITask t2) {
        conflictingTasks.setConflictingTasks(t1,t2);
    }

    /**
     * Keeps the earliest positive time seen, with 0 meaning unset, and returns whether the stored
     * value now equals the argument. Example: with 500 stored, passing 300 stores 300 and returns
     * true, and then passing 400 leaves 300 and returns false.
     */
    protected boolean setNextUpdateTime(long time)
    {
       if(time <= 0){
          throw new IllegalArgumentException("time must be greater then 0");
       }

       if(nextUpdateTime == 0 || nextUpdateTime > time){
             nextUpdateTime = time;
       }

       return nextUpdateTime == time;
    }

    /**
     * Splits analyzedTimeRange into the gaps left between the listed tasks that conflict with
     * task. Each gap ends margin before the next conflicting task starts, and the last gap runs to
     * the range end minus margin. Example: range [0,100], margin 5 and one conflicting task at
     * [30,50] give slots [0,25] and [50,95]. A null list or range gives an empty list.
     */
    protected List<TimeRange> getAvailableTimeSlots(List<ATask> orderedConflictingTasks, TimeRange analyzedTimeRange,long margin, ATask task) {
        List<TimeRange> availableTimeSlots=new ArrayList<TimeRange>();
        if(orderedConflictingTasks==null||analyzedTimeRange==null){
            return availableTimeSlots;
        }
        long start = analyzedTimeRange.getStart();

        for(ATask currentConflictingTask: orderedConflictingTasks){
            if(currentConflictingTask.getTimeIntervalForConflict() == null){
                continue;
            }
            // Tasks ending at or before the current slot start are skipped, so start only ever
            // moves forward.
            if(currentConflictingTask.getTimeIntervalForConflict().getEnd() <= start){
                continue;
            }
            if(currentConflictingTask.getTimeIntervalForConflict().getStart() > analyzedTimeRange.getEnd()){
                continue;
            }
            // Only tasks that actually conflict with the given task split the range; others are
            // treated as free time.
            if(!currentConflictingTask.conflictsWith(task) ){
                continue;
            }
            TimeRange suggestedTimeSlot = new TimeRange(start,currentConflictingTask.getTimeIntervalForConflict().getStart() - margin);

            // With zero margin an empty slot is dropped, but with a positive margin a slot of
            // length zero is kept.
            if((margin ==0&&suggestedTimeSlot.getRange()>0)||(margin>0&&suggestedTimeSlot.getRange()>=0)){
                availableTimeSlots.add(suggestedTimeSlot);
            }
            start = currentConflictingTask.getTimeIntervalForConflict().getEnd();
        }

        TimeRange suggestedTimeSlot = new TimeRange(start,analyzedTimeRange.getEnd()- margin);
        // The trailing slot is kept even when its length is zero.
        if(suggestedTimeSlot.getRange()>=0){
            availableTimeSlots.add(suggestedTimeSlot);
        }
        return availableTimeSlots;
    }

    /**
     * Compares the task's conflict interval with each ordered task's conflict interval, skipping
     * the task itself by equals. A null task or interval gives an empty list.
     */
    protected List<ATask> getOverlappingTasks(ATask task) {
        List<ATask> overlappingTasks = new ArrayList<ATask>();
        if(task == null || task.getTimeIntervalForConflict()==null){
            return overlappingTasks;
        }
        TimeRange timeRange = task.getTimeIntervalForConflict();
        for(ATask orderedTask : orderedTasks){
            if(task.equals(orderedTask)){
                continue;
            }
            if(timeRange.overlaps(orderedTask.getTimeIntervalForConflict())){
                overlappingTasks.add(orderedTask);
            }
        }

        return overlappingTasks;
    }

    @Override
    public long getNextUpdateTime() {
        return nextUpdateTime;
    }

    /**
     * True as soon as any ordered travel task is still waiting for its route; isComplete is the
     * negation of the same scan.
     */
    @Override
    public boolean isWaitingForTravelData() {
        for (ATask task : orderedTasks)
            if (task.getType() == TaskType.TRAVEL) {
                // The cast relies on every ordered task of type TRAVEL being a TravelTask.
                TravelTask travelTask = (TravelTask) task;
                if (travelTask.isWaitingForRoute())
                    return true;
            }
        return false;
    }

    @Override
    public TimeLineParams getParams() {
        return params;
    }

    @Override
    public List<ITask> getOrderedTasks() {
        return getOrderedTasks(null);
    }

    /**
     * A null range returns all ordered tasks; otherwise only tasks whose interval overlaps the
     * range are kept. A new list is always returned, so callers cannot change the internal one.
     */
    @Override
    public List<ITask> getOrderedTasks(TimeRange timeRange) {
        List<ITask> ans = new ArrayList<>();

        if(orderedTasks != null)
        {
            if(timeRange == null){
                ans.addAll(orderedTasks);
            }else{
                for(ITask task : orderedTasks){
                    if(timeRange.overlaps(task.getTimeInterval())){
                        ans.add(task);
                    }
                }
            }
        }

        return ans;
    }

    public Set<ATask> getUnOrderedTasks(){
        Set<ATask> ans = new HashSet<>(unOrderedTasks.size());
        ans.addAll(unOrderedTasks);
        return ans;
    }

    @Override
    public RoutineDeviationInfo getWorkRoutineDeviation() {
        return workRoutineDeviation;
    }

    @Override
    public IRoutineObject getWorkRoutineObject() {
        return workRoutineObject;
    }

    @Override
    public Set<ITask> getConflictingTasks(ITask task){
        return conflictingTasks.getConflictingTasks(task);
    }

    @Override
    public boolean areTasksConflicting(ITask iTask, ITask iTask2) {
        return conflictingTasks.areTasksConflicting(iTask,iTask2);
    }

    /**
     * Returns the first input task whose id matches ignoring case, or null when none matches or
     * taskId is null.
     */
    public ITask findTaskById(String taskId)
    {
        if(tasks== null || taskId == null){
            return null;
        }
        for(ITask task : tasks){
            if(taskId.equalsIgnoreCase(task.getId()))
            {
                return task;
            }
        }
        return null;
    }

    /**
     * Matches the destination by reference (==), so an equal but distinct task object is not
     * matched.
     */
    @Override
    public Set<ITravelTask> getTravelTasks(ITask destTask) {
        Set<ITravelTask> ans = new HashSet<>();
        List<ITask> orderedTasks = getOrderedTasks();

        if(orderedTasks == null || destTask==null){
            return ans;
        }

        for(ITask currentTask : orderedTasks)
        {
            if(currentTask.getType() == TaskType.TRAVEL &&
                    ((ITravelTask)currentTask).getDestinationTask()== destTask)
            {
                ans.add((ITravelTask)currentTask);
            }
        }

        return ans;
    }

    /**
     * Counterpart of getTravelTasks that matches the origin task by reference.
     */
    public Set<ITravelTask> getTravelTasksFrom(ITask fromTask) {
        Set<ITravelTask> ans = new HashSet<>();
        List<ITask> orderedTasks = getOrderedTasks();

        if(orderedTasks == null || fromTask==null){
            return ans;
        }

        for(ITask currentTask : orderedTasks)
        {
            if(currentTask.getType() == TaskType.TRAVEL &&
                    ((ITravelTask)currentTask).getOriginTask()== fromTask)
            {
                ans.add((ITravelTask)currentTask);
            }
        }

        return ans;
    }

    @Override
    public List<IStay> getStays() {
        return new ArrayList<IStay>(orderedStays);
    }


    @Override
    public List<ITask> getStayTasks(IStay stay) {
        List<ITask> ans = new ArrayList<>();

        if(stay == null || stayToTasks == null){
            return ans;
        }

        List<ITask> stayTasks = stayToTasks.get(stay);
        if(stayTasks != null )
        {
            ans.addAll(stayTasks);
        }

        return ans;
    }

    /**
     * Appends tasks to the stay's list, creating the list on first use, and links each task back
     * to the stay. It then re-sorts the whole list by start time, so untimed tasks come first.
     * Adding the same task again keeps both entries.
     */
    public void addStayTasks(IStay iStay,Collection<ATask> stayTasks){
        List<ITask> stayItems = stayToTasks.get(iStay);
        if(stayItems==null)
        {
            stayItems = new ArrayList<>();
            stayToTasks.put(iStay,stayItems);
        }

        stayItems.addAll(stayTasks);

        for (ATask currStayTask : stayTasks)
        {
            currStayTask.setStay(iStay);
        }

        Collections.sort(stayItems, new TaskStartTimeComparator());
    }

    /**
     * find the first stay at a particular place at which the user exactly entered or left the place (approximately).
     * @param place
     * @return the corresponding stay
     */
    Stay findFirstStayAtPlace(TSOPlace place, TransitionType transitionType) {
        return findFirstStayAtPlaceAndTimeRange(place,transitionType,null);
    }

    /**
     * Scans stays in order and returns the first stay at place that meets the transition rule.
     * ENTER needs the previous stay to be somewhere else and the stay's start within timeRange.
     * LEAVE needs the next stay to be somewhere else and the stay's end within timeRange. Any
     * other type, including null, accepts a stay whose interval intersects timeRange, and a null
     * timeRange accepts any time. Example: for stays Home, Home, Work, Home, ENTER Home gives the
     * fourth stay and LEAVE Home gives the second.
     */
    Stay findFirstStayAtPlaceAndTimeRange(TSOPlace place, TransitionType transitionType , TimeRange timeRange)
    {
        if(place==null){
            return null;
        }

        List<Stay> stays=orderedStays;
        for(int i=0;i<stays.size();i++){
            Stay stay=stays.get(i) ;
            TSOPlace stayPlace = stay.getPlace();
            TimeRange stayTimeInterval = stay.getTimeInterval();
            if(!place.isSamePlace(stayPlace)){
                continue;
            }
            if(transitionType == TransitionType.ENTER){
                // The first stay can never count as an entry, since no earlier stay shows the move
                // into the place.
                if((timeRange==null || timeRange.contains(stayTimeInterval.getStart()))
                        && i>0 && !place.isSamePlace(stays.get(i-1).getPlace()))
                {
                    return stay;
                }
            }
            else if(transitionType == TransitionType.LEAVE){
                // The last stay can never count as a leave, since no later stay shows the move
                // out.
                if((timeRange==null || timeRange.contains(stayTimeInterval.getEnd())) &&
                        i<stays.size()-1 && !place.isSamePlace(stays.get(i+1).getPlace()))
                {
                    return stay;
                }
            }
            else// any time in "this" stay
            {
                if(timeRange == null || timeRange.intersect(stayTimeInterval)!=null){
                    return stay;
                }
            }
        }

        return null;

    }

    /**
     * Scans stays from last to first. ENTER still needs the previous stay to be at another place,
     * while every other type returns the last stay at place without checking the next stay.
     * Example: for stays Home, Home, Work, Home, both ENTER Home and LEAVE Home give the fourth
     * stay.
     */
    Stay findLastStayAtPlace(TSOPlace place, TransitionType transitionType) {
        if(place==null){
            return null;
        }

        List<Stay> stays=orderedStays;
        for(int i=orderedStays.size()-1;i>=0;i--){
            Stay stay=stays.get(i) ;
            TSOPlace stayPlace = stay.getPlace();
            if(!place.isSamePlace(stayPlace)){
                continue;
            }
            if(transitionType == TransitionType.ENTER){
                if(i>0 && !place.isSamePlace(stays.get(i-1).getPlace()))
                {
                    return stay;
                }

                continue;
            }
            else //any time in "this" stay and leaving and entering doesn't require a transition into the stay.
            {
                return stay;
            }
        }
        return null;
    }

    /**
     * Returns a new list of the matching stays in their stored order.
     */
    @Override
    public List<Stay> findStays(Criteria<Stay> criteria) {
        List<Stay> filteredStays = new ArrayList<>(orderedStays.size());

        for (Stay stay : orderedStays)
            if (criteria.matches(stay))
                filteredStays.add(stay);

        return filteredStays;
    }

    @Override
    public boolean isComplete() {
        for (ATask task : orderedTasks)
            if (task.getType() == TaskType.TRAVEL) {
                TravelTask travelTask = (TravelTask) task;
                if (travelTask.isWaitingForRoute())
                    return false;
            }
        return true;
    }

    @Override
    public ITask findFirstTask(Criteria<ITask> criteria) {
        return findFirstTask(orderedTasks, criteria);
    }

    @Override
    public ITask findLastTask(Criteria<ITask> criteria) {
        // Passes the ordered tasks, wrapped in ReversedList, to the same first-match helper used
        // by findFirstTask.
        return findFirstTask(new ReversedList<ATask>(orderedTasks), criteria);
    }

    private static ITask findFirstTask(Iterable<ATask> tasks, Criteria<ITask> criteria) {
        for (ATask task : tasks)
            if (criteria.matches(task))
                return task;
        return null;
    }

    public TimeLineProcessorInfo getTimeLineProcessorInfo() {
        return timeLineProcessorInfo;
    }

    /**
     * Only getType (REMINDER) and getReminderType (CALL) answer; every other method throws
     * UnsupportedOperationException.
     */
    private class EmptyCallTask implements IReminderTask {


        @Override
        public boolean isRecurrentInstance() {
            throw new UnsupportedOperationException();
        }

        @Override
        public TaskType getType() {
            return TaskType.REMINDER;
        }

        @Override
        public IReminder getReminder() {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getId() {
            throw new UnsupportedOperationException();
        }

        @Override
        public TimeRange getTimeInterval() {
            throw new UnsupportedOperationException();
        }

        @Override
        public long getLeaveEarlyMin() {
            throw new UnsupportedOperationException();
        }

        @Override
        public long getArriveLateMin() {
            throw new UnsupportedOperationException();
        }

        @Override
        public ReminderType getReminderType() {
            return ReminderType.CALL;
        }

        @Override
        public TSOPlace getPlace() {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isActive() {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean wasActive() {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isReachable() {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isUnReachable() {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isTooFar() {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean hasTimeInterval() {
            throw new UnsupportedOperationException();
        }

        @Override
        public IStay getStay() {
            throw new UnsupportedOperationException();
        }

        @Override
        public TaskStatus getStatus() {
            throw new UnsupportedOperationException();
        }
    }

}
