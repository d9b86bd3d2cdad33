/*
 * Records a symmetric conflict relation between tasks as a map from each task to the list of tasks
 * it conflicts with. Writes always store both directions, so a lookup from either task agrees.
 * Queries return a new set built from the stored list.
 */
package com.intel.wearable.platform.timeiq.sinc.timeline;

import com.intel.wearable.platform.timeiq.api.timeline.ITask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Saves pairs of conflicting tasks
 */
public class ConflictingTasks {
    private Map<ITask, List<ITask>> conflictTaskMap;

    public ConflictingTasks() {
        this.conflictTaskMap = new HashMap<>();
    }

    /**
     * Adds task2 under task1 and task1 under task2, skipping entries already present by equals.
     * For example, set(A,B) then set(B,A) leaves A→[B] and B→[A]. Passing the same task twice
     * makes it conflict with itself.
     */
    public void setConflictingTasks(ITask task1, ITask task2) {
        List<ITask> relatedTasks = conflictTaskMap.get(task1);
        if (relatedTasks == null) {
            relatedTasks = new ArrayList<>();
            this.conflictTaskMap.put(task1, relatedTasks);
        }
        if(!relatedTasks.contains(task2)) {
            relatedTasks.add(task2);
        }
        relatedTasks = conflictTaskMap.get(task2);
        if (relatedTasks == null) {
            relatedTasks = new ArrayList<>();
            this.conflictTaskMap.put(task2, relatedTasks);
        }
        if(!relatedTasks.contains(task1)) {
            relatedTasks.add(task1);
        }
    }

    public Set<ITask> getConflictingTasks(ITask task) {
        Set<ITask> result = new HashSet<>();
        // A null task gives an empty set, as does a task with no recorded conflicts.
        if (task != null && conflictTaskMap != null) {
            List<ITask> relatedTasks = conflictTaskMap.get(task);
            if (relatedTasks != null) {
                result.addAll(relatedTasks);
            }
        }
        return result;
    }

    public boolean areTasksConflicting(ITask task1, ITask task2) {
        boolean areTasksConflicting = false;
        if(task1 != null && task2 != null ) {
            // Checking only task1's set is enough because every write is stored in both
            // directions.
            areTasksConflicting = getConflictingTasks(task1).contains(task2);
        }
        return areTasksConflicting;
    }
}
