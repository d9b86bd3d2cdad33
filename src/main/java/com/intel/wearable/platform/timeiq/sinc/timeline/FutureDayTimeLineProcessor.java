/*
 * Builds the timeline for a later day. It copies the given tasks and adds copies of the tasks the
 * previous multi-day timeline left unanchored. It records where to start searching for earlier
 * events, then passes the combined list to the inherited two-argument createTimeLine. Processing
 * here only orders tasks and adds routine info, and MOT-related task creation is skipped. A
 * place-related task without a time constraint is rejected at a home stay. It is also rejected
 * when the stay's first event task has an earlier event at the same place after the recorded
 * search start.
 */
package com.intel.wearable.platform.timeiq.sinc.timeline;

import com.intel.wearable.platform.timeiq.api.events.IEvent;
import com.intel.wearable.platform.timeiq.api.timeline.IEventTask;
import com.intel.wearable.platform.timeiq.api.timeline.IStay;
import com.intel.wearable.platform.timeiq.api.timeline.ITask;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLine;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLineParams;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.preferences.ISdkDefaultPrefs;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.events.IEventsEngineModule;
import com.intel.wearable.platform.timeiq.sinc.tasks.ATask;
import com.intel.wearable.platform.timeiq.sinc.tasks.TaskFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The Future Day Time Line TaskProcessor - is responsible to get list of @{@link ATask} and create a @{@link ITimeLine}
 */
public class FutureDayTimeLineProcessor extends TimeLineProcessor implements IFutureDayTimeLineProcessor {

    private final TaskFactory taskFactory;
    private final IEventsEngineModule eventsEngineModule;
    /**
     * Per-call state. It is written by setEventSearchStartTime inside createTimeLine before the
     * inherited call, and read later by isPlaceRelatedTaskRelevant.
     */
    private long eventSearchStartTime;

    public FutureDayTimeLineProcessor() {
        this(ClassFactory.getInstance());
    }

    public FutureDayTimeLineProcessor(ClassFactory classFactory) {
        this(classFactory.resolve(ITSOTimeUtil.class),
                classFactory.resolve(ITSOLogger.class),
                classFactory.resolve(TaskFactory.class),
                classFactory.resolve(IEventsEngineModule.class),
                classFactory.resolve(TimeLineProcessingUtils.class),
                classFactory.resolve(ITimeLineRoutinesProcessor.class),
                classFactory.resolve(TimeLineGraphProcessor.class),
                classFactory.resolve(ISdkDefaultPrefs.class)
        );
    }

    public FutureDayTimeLineProcessor(ITSOTimeUtil timeUtil, ITSOLogger tsoLogger, TaskFactory taskFactory,IEventsEngineModule eventsEngineModule, TimeLineProcessingUtils utils,
                                      ITimeLineRoutinesProcessor routinesProcessor,
                                      TimeLineGraphProcessor graphProcessor, ISdkDefaultPrefs sdkDefaultPrefs){
        // The base constructor receives null in four collaborator slots; only the ones listed here
        // are supplied.
        super(timeUtil, tsoLogger, null, null, null, utils, null, routinesProcessor,  graphProcessor,sdkDefaultPrefs);
        this.taskFactory = taskFactory;
        this.eventsEngineModule = eventsEngineModule;
    }

    @Override
    public ITimeLine createTimeLine( TimeLineParams params, Collection<ATask> tasks, MultiDayTimeLine prevTimeLine) {
        Collection<ATask> futureDayTasks;
        List<ATask> clonedTasks = new ArrayList<>();
        // Each incoming task goes through taskFactory.copyTask, and the copies, not the caller's
        // objects, go on to processing.
        for(ATask task : tasks){
            ATask taskCopy = taskFactory.copyTask(task);
            clonedTasks.add(taskCopy);
        }
        // Carried-over unanchored tasks are appended after the day's own tasks.
        clonedTasks.addAll(filterUnAnchoredTasks(prevTimeLine));
        // Must run before the createTimeLine call below, since place relevance checks read the
        // value it sets.
        setEventSearchStartTime(prevTimeLine);
        futureDayTasks = clonedTasks;
        return createTimeLine(params, futureDayTasks);
    }

    private void setEventSearchStartTime(MultiDayTimeLine prevTimeLine) {
        // Defaults to now. When the previous timeline has a last day with params, its end time is
        // used instead. For example, with three days, the search starts at the third day's end.
        eventSearchStartTime = timeUtil.getCurrentTimeMillis();
        if(prevTimeLine != null) {
            List<ITimeLine> allTimeLines = prevTimeLine.getTimeLines();
            if (allTimeLines != null && allTimeLines.size() > 0){
                ITimeLine lastTimeLine = allTimeLines.get(allTimeLines.size()-1);
                if(lastTimeLine != null){
                    ITimeLineParams params = lastTimeLine.getParams();
                    if(params != null){
                        eventSearchStartTime = params.getEndTime();
                    }
                }
            }
        }
    }

    private Collection<ATask> filterUnAnchoredTasks(MultiDayTimeLine prevTimeLine) {
        List<ATask> unAnchoredTasks = new ArrayList<>();
        // A null previous timeline, or one without unanchored tasks, contributes an empty list.
        if(prevTimeLine != null) {
            List<ATask> prevTimeLineUnAnchoredTasks = prevTimeLine.getUnAnchoredTasks();
            if (prevTimeLineUnAnchoredTasks != null) {
                for (ATask unAnchoredTask : prevTimeLineUnAnchoredTasks) {
                    ATask taskCopy = taskFactory.copyTask(unAnchoredTask);
                    unAnchoredTasks.add(taskCopy);
                }
            }
        }
        return unAnchoredTasks;
    }

    @Override
    protected void processTimeLine(Session session) {
        // Tasks are ordered first, then routine info is added.
        orderTasks(session);
        routinesProcessor.addRoutinesInfo(session);
    }

    @Override
    protected void addMotRelatedTasks(final TimeLine orderedTimeLine) {
        //overridden to avoid processing MOT! This method is not intended for future day
    }

    @Override
    protected boolean isPlaceRelatedTaskRelevant(ATask atask, final IStay stay, TimeLine orderedTl) {
        // Tasks with a time constraint skip these checks and are always relevant.
        if(atask.getConstraints().getTimeConstraint() == null) {
            if (stay.getPlace().isHome()) {
                return false;
            }
            // only the first event task of the stay is checked for an earlier event at the same place
            for (ITask stayTask : orderedTl.getStayTasks(stay)) {
                if (stayTask instanceof IEventTask) {
                    IEvent event = ((IEventTask) stayTask).getEvent();
                    if (eventsEngineModule.hasEarlierEventInSamePlace(eventSearchStartTime, event)) {
                        return false;
                    }
                    // Only the first event task is examined. After it, the loop stops whether or
                    // not an earlier event was found.
                    break;
                }
            }
        }
        return true;
    }

}
