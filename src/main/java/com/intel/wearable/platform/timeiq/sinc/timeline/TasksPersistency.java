/*
 * Tracks which task ids have been marked active, backed by stored records that pair an id with an
 * expiration time. The constructor loads those records, keeps the ids whose expiration is still in
 * the future, and deletes the expired records. setActive adds an id once and stores a record that
 * expires one hour after the task's interval ends, or two days from now when the task has no
 * interval.
 */
package com.intel.wearable.platform.timeiq.sinc.timeline;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.DaoFactory;
import com.intel.wearable.platform.timeiq.sinc.tasks.ATask;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class TasksPersistency {

    private final ITSOTimeUtil timeUtil;
    private final IGenericDaoImpl<ActiveTaskDBObject> activeTasksDoa;
    /**
     * In-memory set that wasActive reads, filled by loadData and setActive.
     */
    private final Set<String> activeTasks = new HashSet<>();

    public TasksPersistency(ITSOTimeUtil timeUtil, IGenericDaoImpl<ActiveTaskDBObject> activeTasksDoa) {
        this.timeUtil = timeUtil;
        this.activeTasksDoa = activeTasksDoa;
        loadData();
    }

    public TasksPersistency(){
        // Resolves both dependencies from the ClassFactory instance.
        this(ClassFactory.getInstance());
    }

    public TasksPersistency(ClassFactory classFactory){
        this(classFactory.resolve(ITSOTimeUtil.class), DaoFactory.getDaoBySourceType(ActiveTaskDBObject.class));
    }

    public void setActive(ATask task)
    {
        String taskId = task.getId();

        // Set.add returns false for an id already present, so a task marked active twice writes
        // only one record.
        if(activeTasks.add(taskId))
        {
            final long expiration;

            if (task.getTimeInterval() != null)
            {
                //add 1 hour
                expiration = task.getTimeInterval().getEnd() + TimeUnit.HOURS.toMillis(1);
            } else {
                //add two days
                expiration = timeUtil.getCurrentTimeMillis() + TimeUnit.DAYS.toMillis(2);
            }

            // A storage failure is only printed, so the id stays in memory without a stored record
            // and will not be seen after a reload.
            try {
                activeTasksDoa.addObject(new ActiveTaskDBObject(taskId,expiration));
            } catch (TSODBException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean wasActive(ATask task){
        String taskId = task.getId();
        return activeTasks.contains(taskId);
    }

    private void loadData() {
        long currentTimeMillis = timeUtil.getCurrentTimeMillis();
        try {
            List<ActiveTaskDBObject> allObjectsByUserId = activeTasksDoa.getAllObjectsByUserId(null);
            Iterator<ActiveTaskDBObject> iterator = allObjectsByUserId.iterator();
            while (iterator.hasNext()){
                ActiveTaskDBObject dbObject = iterator.next();
                // A record whose expiration equals the current time counts as expired.
                if(dbObject.expiration > currentTimeMillis){
                    activeTasks.add(dbObject.taskId);
                    // Removing the live records from the list leaves only the expired ones, which
                    // are deleted below.
                    iterator.remove();
                }
            }

            if(allObjectsByUserId.size() > 0){
                activeTasksDoa.deleteObjects(allObjectsByUserId);
            }

        } catch (TSODBException e) {
            e.printStackTrace();
        }
    }
}
