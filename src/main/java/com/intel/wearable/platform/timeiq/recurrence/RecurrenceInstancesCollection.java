package com.intel.wearable.platform.timeiq.recurrence;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.common.time.TimeRange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class for managing a collection of recurrence instances.
 */
public class RecurrenceInstancesCollection implements IMappable {

    /**
     * Kept sorted by ascending time: the binary searches and the early breaks in
     * getInstancesByRange depend on it. idToInstanceMap must hold the same instances by id.
     */
    List<RecurrenceInstance> instances = new ArrayList<>();
    Map<String, RecurrenceInstance> idToInstanceMap;

    /**
     * Constructor.
     *
     * @param rule              the recurrence rule
     * @param recurrenceInstance details of recurrence instance.
     */
    public RecurrenceInstancesCollection(RecurrenceDetailsInner rule,
                                         RecurrenceInstance recurrenceInstance) {
        // Changes are applied only after the whole list is built, since addTimeException searches
        // it by original time. A change whose original time is not among the generated starts is
        // skipped, because its result is ignored.
        idToInstanceMap = new HashMap<>();
        if (rule != null) {
            int index = 0;
            List<Long> startTimesForRecurrence =
                    RecurrenceUtils.calculateStartTimesForRecurrence(recurrenceInstance.getTime(), rule);
            if (startTimesForRecurrence != null) {
                // With a template whose getRange() is 600, a start at 1000 gets the range [1000,
                // 1600]; with no template range, instances get none.
                long range = (recurrenceInstance.timeRange != null) ? recurrenceInstance.timeRange.getRange() : 0;
                for (Long start : startTimesForRecurrence) {
                    TimeRange timeRange = (recurrenceInstance.timeRange != null) ? new TimeRange(start, start + range) : null;
                    RecurrenceInstance instance = new RecurrenceInstance(start, index, timeRange);
                    instances.add(instance);
                    idToInstanceMap.put(instance.getId(), instance);
                    index++;
                }
                Map<Long, Long> instanceChangesMap = rule.getInstanceChangesMap();
                if (instanceChangesMap != null) {
                    for (Map.Entry<Long, Long> entry : instanceChangesMap.entrySet()) {
                        addTimeException(entry.getKey(), entry.getValue());
                    }
                }
            }
        }
    }

    public RecurrenceInstancesCollection() {
    }

    public RecurrenceInstance getRecurrentInstance(String instanceId) {
        return idToInstanceMap.get(instanceId);
    }

    /**
     * Add an instance time exception (either removal of a time or replacement by another).
     *
     * @param originalTime the original time (before replacement).
     * @param newTime      the new timing, RecurrenceDetailsInner.REMOVED_INSTANCE means the instance will be removed. Other value is the new time.
     * @return Result.SUCCESS if the operation is ok, ResultCode.ERROR_RECURRENCE_COULD_NOT_FIND_INSTANCE if no instance has the original time,
     * ResultCode.ERROR_RECURRENCE_COULD_NOT_UPDATE_INSTANCE_TIME_BEYOND_OTHER_INSTANCE if the new time passes a neighbouring instance.
     */
    public synchronized Result addTimeException(long originalTime, long newTime) {
        Result result = new Result(ResultCode.ERROR_RECURRENCE_COULD_NOT_FIND_INSTANCE);
        // The comparator looks only at time, so the probe's index and id don't matter. If several
        // instances share a time, any one of them may be found.
        int index = Collections.binarySearch(instances, new RecurrenceInstance(originalTime, 0, null),
                new InstanceComparator());
        if (index >= 0) {
            // After a removal the later instances keep their old index values.
            if (newTime == RecurrenceDetailsInner.REMOVED_INSTANCE) { //removed instance
                RecurrenceInstance removedInstance = instances.get(index);
                instances.remove(index);
                idToInstanceMap.remove(removedInstance.getId());
                result = Result.SUCCESS;
            } else {
                //the new time must not move the instance past its neighbouring instances.
                if ((index + 1 < instances.size() && instances.get(index + 1).getTime() < newTime) ||
                        (index > 0 && instances.get(index - 1).getTime() > newTime)) {
                    result = new Result(ResultCode.ERROR_RECURRENCE_COULD_NOT_UPDATE_INSTANCE_TIME_BEYOND_OTHER_INSTANCE);
                } else {
                    RecurrenceInstance instanceToUpdate = instances.get(index);
                    // Keeps the id and index so getRecurrentInstance still finds the instance, but
                    // drops its time range. A new time equal to a neighbour's passes the strict
                    // checks above.
                    RecurrenceInstance formattedInstance = new RecurrenceInstance(newTime, instanceToUpdate.getIndex(),
                            instanceToUpdate.getId(), null);
                    instances.set(index, formattedInstance);
                    idToInstanceMap.put(formattedInstance.getId(), formattedInstance);
                    result = Result.SUCCESS;
                }
            }
        }
        return result;
    }

    /**
     * Get next instance of current time.
     *
     * @param currentTime the current time returned instance should be *after* this time.
     * @return the next instance of the current time.
     */
    public synchronized RecurrenceInstance getNextInstance(long currentTime) {
        RecurrenceInstance compareToInstance = new RecurrenceInstance(currentTime, -1, null);
        int index = Collections.binarySearch(instances, compareToInstance, new InstanceComparator());
        // With times [100, 200, 300]: currentTime 200 is found at index 1 and 300 is returned;
        // currentTime 300 returns null.
        if (index >= 0) {
            if (index + 1 < instances.size()) {
                //if equals return next.
                return instances.get(index + 1);
            } else {
                return null;
            }
        } else {
            //if not equal
            index = (index + 1) * -1;
            // On a miss, binarySearch returns -(insertion point) - 1. So 150 gives -2, insertion
            // point 1, and 200 is returned; 400 gives insertion point 3 and null.
            if (index >= instances.size()) {
                return null;
            }
            return instances.get(index);

        }


    }

    /**
     * Get instance by time range.
     *
     * @param range the time range requested.
     * @return all instance intersections with the range.
     */
    public synchronized List<RecurrenceInstance> getInstancesByRange(TimeRange range) {
        // An empty list is returned for a null range.
        List<RecurrenceInstance> instancesInRange = new ArrayList<>();
        if (range != null) {
            for (RecurrenceInstance instance : instances) {
                if (instance.timeRange != null) { //if the instance has a range then intersection should be checked
                    TimeRange intersectionRange = instance.timeRange.intersect(range);
                    if (intersectionRange != null) {
                        instancesInRange.add(instance);
                    } else if (instance.timeRange.getStart() > range.getEnd()) { //instance is after range.
                        break;
                    }
                } else { //if instance has no range, its time should be in the range.
                    if (range.contains(instance.getTime())) {
                        instancesInRange.add(instance);
                    } else if (instance.getTime() > range.getEnd()) {
                        break;
                    }
                }
            }
        }
        return instancesInRange;
    }

    /**
     * Returns the live list; changes through it bypass the lock and idToInstanceMap.
     */
    public List<RecurrenceInstance> getInstances() {
        return instances;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("RecurrenceInstancesCollection{");
        sb.append("instances=").append(instances);
        sb.append(", idToInstanceMap=").append(idToInstanceMap);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RecurrenceInstancesCollection)) return false;

        RecurrenceInstancesCollection that = (RecurrenceInstancesCollection) o;

        return (instances != null ? instances.equals(that.instances) : that.instances == null) &&
                (idToInstanceMap != null ? idToInstanceMap.equals(that.idToInstanceMap) : that.idToInstanceMap == null);

    }

    @Override
    public int hashCode() {
        int result = instances != null ? instances.hashCode() : 0;
        result = 31 * result + (idToInstanceMap != null ? idToInstanceMap.hashCode() : 0);
        return result;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> details) {

        // Appends to the current list instead of replacing it, then rebuilds idToInstanceMap from
        // everything in it. A missing "instances" key throws NullPointerException.
        List<Map<String, Object>> instances =
                (List<Map<String, Object>>) details.get("instances");

        for (Map<String, Object> instanceMap : instances) {
            RecurrenceInstance instance = new RecurrenceInstance();
            instance.initObjectFromMap(instanceMap);
            this.instances.add(instance);
        }
        //create map.
        if (this.instances != null) {
            idToInstanceMap = new HashMap<>();
            for (RecurrenceInstance instance : this.instances) {
                idToInstanceMap.put(instance.getId(), instance);
            }
        }
    }

    /**
     * Writes only the instances; idToInstanceMap is rebuilt from their ids when read back.
     */
    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> mappedRecurrence = new HashMap<String, Object>();

        List<Map<String, Object>> mappedInstances = new ArrayList<>();
        for (RecurrenceInstance instance : this.instances) {
            mappedInstances.add(instance.objectToMap());
        }
        mappedRecurrence.put("instances", mappedInstances);
        return mappedRecurrence;
    }

    private class InstanceComparator implements Comparator<RecurrenceInstance> {
        @Override
        public int compare(RecurrenceInstance o1, RecurrenceInstance o2) {
            return Long.compare(o1.time, o2.time);
        }
    }
}
