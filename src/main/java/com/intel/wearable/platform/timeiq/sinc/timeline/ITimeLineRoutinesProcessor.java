package com.intel.wearable.platform.timeiq.sinc.timeline;

/**
 * API for adding routines processing to timeline.
 */
public interface ITimeLineRoutinesProcessor {

    /**
     * Add work routine objects which include the user leave work routine.
     *
     * @param session
     */
    void addRoutinesInfo(TimeLineProcessor.Session session);

    /**
     * Add user leave work object which represents the leave work routine.
     *
     * @param session
     */
    void addLeaveWorkRoutine(TimeLineProcessor.Session session);

    /**
     * Creating a routine arrival task at user work place when this is current state.
     *
     * @param session
     * @return CreateGraphResult
     */
    TimeLineGraphProcessor.CreateGraphResult createGraphWithArriveWorkRoutine(TimeLineProcessor.Session session);

    /**
     * Adding a workRoutineObject to timeline either from the manager cache or from the place mgr
     *
     * @param session
     */
    void addWorkRoutineObjectFromManager(TimeLineProcessor.Session session);
}
