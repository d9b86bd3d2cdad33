/*
 * Schedules place detection to run about every eight hours through the alarm manager. The time of
 * the last run is kept in the database under the key PLACE_DETECT, so the schedule carries over a
 * restart. start() reads that time and sets the first alarm for whatever remains of the eight
 * hours, but never sooner than five minutes. Each alarm then starts place detection, sets the next
 * alarm eight hours ahead and stores the current time as the new last completion. stop() cancels
 * alarms through the alarm manager.
 */
package com.intel.wearable.platform.timeiq.sensors.engine;

import com.intel.wearable.platform.timeiq.common.externallibs.ITimeUtil_ISO8601;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmListener;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmManager;
import com.intel.wearable.platform.timeiq.common.timer.ScheduledTaskPersistence;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.places.engine.TSOPlacesEngine;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.DaoFactory;

/**
 *
 * class holding and managing all defined tasks scheduled to the Alarm Manager.
 * it persists the last completion time of each task in the DB.
 *
 * The class will receive the Alarm callbacks (onAlarm) for each related task and triggers it
 *
 *
 */
public class ScheduledTasksManager implements ITSOAlarmListener{


    private static final String ACTION_INVOKE_PLACE_DETECT = "PLACE_DETECT";
    /**
     * 8 * 3600 * 1000 = 28,800,000, well inside the int range.
     */
    private static final int PLACE_DETECTION_DAO_SYNC_REPEAT_INTERVAL = 8 * 3600 * 1000; // 8h in millis
    private static final int MINIMUM_DELAY = 5 * 60 * 1000; // 5 min in millis
    private static final String TAG = "ScheduledTasksManager";


    private IGenericDaoImpl<ScheduledTaskPersistence> m_taskPersistenceDao;
    private ITSOAlarmManager m_alarmManager;
    private ITSOTimeUtil m_tsoTimeUtil;
    private ITSOLogger m_logger;
    private ITimeUtil_ISO8601 m_timeUtil;

    /**
     * @param taskPersistenceDao : persistence of the task completion times
     * @param alarmManager : the alarm manager
     * @param tsoTimeUtil : time utility
     * @param logger : logger
     * @param timeUtil : ISO8601 time formatter
     */
    public ScheduledTasksManager(IGenericDaoImpl<ScheduledTaskPersistence> taskPersistenceDao,ITSOAlarmManager alarmManager,ITSOTimeUtil tsoTimeUtil,ITSOLogger logger,ITimeUtil_ISO8601 timeUtil) {

        m_taskPersistenceDao =  taskPersistenceDao;
        m_alarmManager = alarmManager;
        m_tsoTimeUtil = tsoTimeUtil;
        m_logger = logger;
        m_timeUtil = timeUtil ;

    }


    /**
     * default CTOR
     */
    public ScheduledTasksManager() {
       this(  DaoFactory.getDaoBySourceType(ScheduledTaskPersistence.class),
                       ClassFactory.getInstance().resolve(ITSOAlarmManager.class),
                       ClassFactory.getInstance().resolve(ITSOTimeUtil.class),
                       ClassFactory.getInstance().resolve(ITSOLogger.class),
                       ClassFactory.getInstance().resolve(ITimeUtil_ISO8601.class));
    }

    /**
     * get timestamp of last completed task
     */
    private Long getLastSuccessfulCompletion() {

        Long lastSuccessfulCompletionMillis = null;

        try{
            ScheduledTaskPersistence persistedTask = m_taskPersistenceDao.getObjectById(null, ACTION_INVOKE_PLACE_DETECT);
            lastSuccessfulCompletionMillis = persistedTask!=null? persistedTask.getTimestamp() : null;
        }catch (Exception ignored){}

        return lastSuccessfulCompletionMillis;
    }


    /**
     * start!
     */
    public void start() {

        Long lastSuccessfulCompletionMillis = getLastSuccessfulCompletion();

        // With no record the base is 0, so base plus eight hours minus the current epoch time is
        // far negative and the five-minute floor applies. Example: a last run two hours ago gives
        // 8h - 2h = 6h of delay; a last run ten hours ago gives -2h, which is raised to 5 min.
        lastSuccessfulCompletionMillis = lastSuccessfulCompletionMillis == null ? 0 : lastSuccessfulCompletionMillis;
        long delayMillis = Math.max(
                lastSuccessfulCompletionMillis + PLACE_DETECTION_DAO_SYNC_REPEAT_INTERVAL - m_tsoTimeUtil.getCurrentTimeMillis() ,
                MINIMUM_DELAY);

         // 0 stands for "never run" here, so no ISO conversion is attempted for it.
         String lastSuccessfulCompletion = (lastSuccessfulCompletionMillis == 0) ?
                "Unknown" : m_timeUtil.millisAsISO(lastSuccessfulCompletionMillis);

        m_logger.d(TAG, "lastSuccessfulCompletion=\"" + lastSuccessfulCompletion + "\", delay=\"" + (delayMillis / 1000) + " seconds\"");

        // The action string is passed as both key and tag, the same values onAlarm reuses when it
        // sets the next alarm.
        m_alarmManager.setApproximateAlarm(this,ACTION_INVOKE_PLACE_DETECT,ACTION_INVOKE_PLACE_DETECT,null,delayMillis);

    }

    /**
     * stop!
     */
    public void stop() {
        m_alarmManager.cancelAllAlarms();

    }

    @Override
    public void onAlarm(String key,String tag,String data) {
        m_logger.d(TAG,"ScheduledTaskManager called");


        TSOPlacesEngine.getInstance().startPlacesDetection((false));
        // Both constants are fixed, so this max always yields the eight-hour interval.
        m_alarmManager.setApproximateAlarm(this,ACTION_INVOKE_PLACE_DETECT,ACTION_INVOKE_PLACE_DETECT,null, Math.max(MINIMUM_DELAY, PLACE_DETECTION_DAO_SYNC_REPEAT_INTERVAL));

        // The time is taken after detection has been started and the next alarm set, and it is the
        // value start() reads after a restart.
        long timeStamp = m_tsoTimeUtil.getCurrentTimeMillis();
        updateLastSuccessfulCompletion(timeStamp);
        m_logger.d(TAG,"ScheduledTaskManager updated - "+ m_timeUtil.millisAsISO(timeStamp));
    }


    /**
     * Creates the record on the first run and updates it afterwards; a failure is logged and the
     * alarm chain carries on.
     */
    private void updateLastSuccessfulCompletion(long timeStamp) {

        try {
            ScheduledTaskPersistence persistedTask = m_taskPersistenceDao.getObjectById(null, ACTION_INVOKE_PLACE_DETECT);
            if (persistedTask == null) {
                m_taskPersistenceDao.addObject(new ScheduledTaskPersistence(ACTION_INVOKE_PLACE_DETECT, timeStamp));
            } else {
                persistedTask.setTimestamp(timeStamp);
                m_taskPersistenceDao.updateObject(persistedTask);
            }
        }catch (Exception e){
            m_logger.e(TAG, "failed to update last successful task completion for \"PlaceDetection\"",e);
        }
    }
}
