/*
 * Bundles four task lists (overdue, scheduled, sometimes, places) with a count for each, a
 * connection status and an update time. It converts the whole set to and from a nested map:
 * objectToMap turns each WearTask into its own map inside a Vector, and initObjectFromMap rebuilds
 * WearTask objects from that same shape. The counters are stored and sent apart from the lists, so
 * after decoding they need not match the list sizes.
 */
package com.intel.wearable.tlc.weardata;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class WearBucketData implements IMappable {

    private Vector<WearTask> wearBucketOverdueTasks;
    private Vector<WearTask> wearBucketScheduledTasks;
    private Vector<WearTask> wearBucketSometimesTasks;
    private Vector<WearTask> wearBucketPlacesTasks;
    private ConnectionStatus connectionStatus;
    /**
     * Set to the clock time when the object is created. initObjectFromMap replaces it with the
     * sender's value.
     */
    private long updateTime = System.currentTimeMillis();

    /**
     * The constructor sets these from the list sizes, and initObjectFromMap reads them from the
     * map, so they are the only source getBucketSize uses.
     */
    private int wearBucketOverdueCounter;
    private int wearBucketScheduledCounter;
    private int wearBucketSometimesCounter;
    private int wearBucketPlacesCounter;


    /**
     * Adds the four counters, not the list sizes. For example, counters 2, 1, 0 and 4 give 7, even
     * when the lists were not sent.
     */
    public int getBucketSize() {
        return wearBucketOverdueCounter + wearBucketScheduledCounter + wearBucketSometimesCounter + wearBucketPlacesCounter;
    }

    /**
     * These getters return the stored Vectors themselves, so changing a returned list changes this
     * object. The counters, however, are not updated.
     */
    public Vector<WearTask> getWearBucketOverdueTasks() {
        return this.wearBucketOverdueTasks;
    }

    public Vector<WearTask> getWearBucketScheduledTasks() {
        return this.wearBucketScheduledTasks;
    }

    public Vector<WearTask> getWearBucketSometimesTasks() {
        return this.wearBucketSometimesTasks;
    }

    public Vector<WearTask> getWearBucketPlacesTasks() {
        return this.wearBucketPlacesTasks;
    }

    /**
     * Every list must be non-null, because size() is called on each, and connectionStatus stays
     * null. For example, lists of sizes 2, 1, 0 and 4 set the counters to 2, 1, 0 and 4.
     */
    public WearBucketData(Vector<WearTask> wearBucketOverdueTasks, Vector<WearTask> wearBucketScheduledTasks, Vector<WearTask> wearBucketSometimesTasks, Vector<WearTask> wearBucketPlacesTasks) {
        this.wearBucketOverdueTasks = wearBucketOverdueTasks;
        this.wearBucketScheduledTasks = wearBucketScheduledTasks;
        this.wearBucketSometimesTasks = wearBucketSometimesTasks;
        this.wearBucketPlacesTasks = wearBucketPlacesTasks;

        this.wearBucketOverdueCounter = this.wearBucketOverdueTasks.size();
        this.wearBucketScheduledCounter = this.wearBucketScheduledTasks.size();
        this.wearBucketSometimesCounter = this.wearBucketSometimesTasks.size();
        this.wearBucketPlacesCounter = this.wearBucketPlacesTasks.size();
    }

    /**
     * updateTime and the four counters are required. A missing value throws
     * NullPointerException on unboxing. A missing connectionStatus reads as null. The task lists
     * are optional.
     */
    @Override
    public void initObjectFromMap(Map<String, Object> valuesMap) {
        // The cast unboxes through Long, so a value stored as an Integer throws ClassCastException
        // here.
        updateTime = (long)valuesMap.get("updateTime");
        String status = (String) valuesMap.get("connectionStatus");
        // A status name that is not a ConnectionStatus constant makes valueOf throw
        // IllegalArgumentException.
        connectionStatus = status != null ? ConnectionStatus.valueOf(status) : null;
        //init the tasks

        Vector<Map<String, Object>> tInputList = (Vector<Map<String, Object>>)valuesMap.get("wearBucketOverdueTasks");
        // An absent key leaves the field as it was, which is null on an object made for decoding.
        // When the key is present, each element map becomes a new WearTask, added in list order.
        if(tInputList != null) {
            wearBucketOverdueTasks = new Vector<>();
            for (Map<String, Object> values : tInputList) {
                WearTask task = new WearTask();
                task.initObjectFromMap(values);
                wearBucketOverdueTasks.add(task);
            }
        }

        // Decoded the same way as the overdue list.
        tInputList = (Vector<Map<String, Object>>)valuesMap.get("wearBucketScheduledTasks");
        if(tInputList != null) {
            wearBucketScheduledTasks = new Vector<>();
            for (Map<String, Object> values : tInputList) {
                WearTask task = new WearTask();
                task.initObjectFromMap(values);
                wearBucketScheduledTasks.add(task);
            }
        }



        // Decoded the same way as the overdue list.
        tInputList = (Vector<Map<String, Object>>)valuesMap.get("wearBucketSometimesTasks");
        if(tInputList != null) {
            wearBucketSometimesTasks = new Vector<>();
            for (Map<String, Object> values : tInputList) {
                WearTask task = new WearTask();
                task.initObjectFromMap(values);
                wearBucketSometimesTasks.add(task);
            }
        }

        // Decoded the same way as the overdue list.
        tInputList = (Vector<Map<String, Object>>)valuesMap.get("wearBucketPlacesTasks");
        if(tInputList != null) {
            wearBucketPlacesTasks = new Vector<>();
            for (Map<String, Object> values : tInputList) {
                WearTask task = new WearTask();
                task.initObjectFromMap(values);
                wearBucketPlacesTasks.add(task);
            }
        }

        // The counters are read last, so if one is missing the lists have already been replaced
        // before the NullPointerException, leaving the object half updated. They are also not
        // checked against the lists. For example, "wearBucketOverdueCounter" 3 with no overdue
        // list makes getBucketSize count 3 while getWearBucketOverdueTasks returns null.
        wearBucketOverdueCounter = (int) valuesMap.get("wearBucketOverdueCounter");
        wearBucketScheduledCounter = (int) valuesMap.get("wearBucketScheduledCounter");
        wearBucketSometimesCounter = (int) valuesMap.get("wearBucketSometimesCounter");
        wearBucketPlacesCounter = (int) valuesMap.get("wearBucketPlacesCounter");
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> valuesMap = new HashMap<>();

        // Always written as a boxed Long, which is the type initObjectFromMap expects. The status
        // is added only when set.
        valuesMap.put("updateTime", updateTime);
        if(connectionStatus != null)
            valuesMap.put("connectionStatus", connectionStatus.name());

        // Each task becomes its own map through WearTask.objectToMap. The result is a Vector of
        // maps, the shape initObjectFromMap casts to, and a null list leaves its key out.
        if(wearBucketOverdueTasks != null) {
            Vector<Map<String,Object>> tValuesList = new Vector<>();
            for (WearTask task : wearBucketOverdueTasks) {
                tValuesList.add(task.objectToMap());
            }
            valuesMap.put("wearBucketOverdueTasks", tValuesList);
        }


        if(wearBucketScheduledTasks != null) {
            Vector<Map<String,Object>> tValuesList = new Vector<>();
            for (WearTask task : wearBucketScheduledTasks) {
                tValuesList.add(task.objectToMap());
            }
            valuesMap.put("wearBucketScheduledTasks", tValuesList);
        }

        if(wearBucketSometimesTasks != null) {
            Vector<Map<String,Object>> tValuesList = new Vector<>();
            for (WearTask task : wearBucketSometimesTasks) {
                tValuesList.add(task.objectToMap());
            }
            valuesMap.put("wearBucketSometimesTasks", tValuesList);
        }

        if(wearBucketPlacesTasks != null) {
            Vector<Map<String,Object>> tValuesList = new Vector<>();
            for (WearTask task : wearBucketPlacesTasks) {
                tValuesList.add(task.objectToMap());
            }
            valuesMap.put("wearBucketPlacesTasks", tValuesList);
        }


        // These are written even when the lists are null, so every map produced here carries the
        // keys that initObjectFromMap requires.
        valuesMap.put("wearBucketOverdueCounter",wearBucketOverdueCounter);
        valuesMap.put("wearBucketScheduledCounter",wearBucketScheduledCounter);
        valuesMap.put("wearBucketSometimesCounter",wearBucketSometimesCounter);
        valuesMap.put("wearBucketPlacesCounter",wearBucketPlacesCounter);

        return valuesMap;
    }

    /**
     * The lists print through Vector's toString, which calls toString on each WearTask. Null lists
     * print as "null".
     */
    @Override
    public String toString() {
        return "WearBucketData{" +
                "updateTime=" + updateTime +
                ", connectionStatus=" + connectionStatus +
                ", wearBucketOverdueTasks=" + wearBucketOverdueTasks +
                ", wearBucketScheduledTasks=" + wearBucketScheduledTasks +
                ", wearBucketSometimesTasks=" + wearBucketSometimesTasks +
                ", wearBucketPlacesTasks=" + wearBucketPlacesTasks +
                ", wearBucketOverdueCounter=" + wearBucketOverdueCounter +
                ", wearBucketScheduledCounter=" + wearBucketScheduledCounter +
                ", wearBucketSometimesCounter=" + wearBucketSometimesCounter +
                ", wearBucketPlacesCounter=" + wearBucketPlacesCounter +
                '}';
    }
}
