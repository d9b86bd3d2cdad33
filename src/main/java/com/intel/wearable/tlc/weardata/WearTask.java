/*
 * Holds one task record as plain mutable fields and converts it to and from a string-keyed map
 * through the IMappable pair objectToMap and initObjectFromMap. objectToMap writes enums by their
 * constant names and skips null references, while the three times and the triggered flag are
 * always written. initObjectFromMap reads the same keys back, turning names into WearTaskType and
 * TaskMot constants. toString renders the times as local dates through millisecondsToDate.
 */
package com.intel.wearable.tlc.weardata;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.wear.WearTaskType;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class WearTask implements IMappable {

    public static final String WORK_ROUTINE_ID = "work_routine_stay";

    private String id;
    private WearTaskType type;
    /**
     * startTime, travelStartTime and endTime are treated as millisecond timestamps by toString,
     * where a value of 0 or below prints as NA.
     */
    private long startTime;
    private long travelStartTime;
    private long endTime;
    private String locationName;
    private String title;
    private String when;
    private String status;
    private String conflictsId;
    private String conflictsDescription;
    private String attendees;
    private TaskMot taskMot;
    private boolean triggered;
    private String relatedTravelTaskId;
    private String etaStatus;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public WearTaskType getType() {
        return type;
    }

    public void setType(WearTaskType type) {
        this.type = type;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getTravelStartTime() {
        return travelStartTime;
    }

    public void setTravelStartTime(long travelStartTime) {
        this.travelStartTime = travelStartTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getTitle() {
        return this.title;
    }
    public String getConflictsId() {
        return conflictsId;
    }

    public void setConflictsId(String conflictsId) {
        this.conflictsId = conflictsId;
    }

    public TaskMot getTaskMot() {
        return taskMot;
    }

    public void setTaskMot(TaskMot taskMot) {
        this.taskMot = taskMot;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getWhen() {
        return when;
    }

    public void setWhen(String when) {
        this.when = when;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isTriggered() {
        return triggered;
    }

    public void setTriggered(boolean triggered) {
        this.triggered = triggered;
    }

    public String getRelatedTravelTaskId() {
        return relatedTravelTaskId;
    }

    public void setRelatedTravelTaskId(String relatedTravelTaskId) {
        this.relatedTravelTaskId = relatedTravelTaskId;
    }

    public String getEtaStatus() {
        return etaStatus;
    }

    public void setEtaStatus(String etaStatus) {
        this.etaStatus = etaStatus;
    }

    public String getAttendees() {
        return attendees;
    }

    public void setAttendees(String attendees) {
        this.attendees = attendees;
    }

    public String getConflictsDescription() {
        return conflictsDescription;
    }

    public void setConflictsDescription(String conflictsDescription) {
        this.conflictsDescription = conflictsDescription;
    }

    /**
     * Expects the keys objectToMap writes. type must name a WearTaskType constant, since valueOf
     * throws on a null or unknown name. startTime, travelStartTime, endTime and triggered must be
     * present as Long and Boolean values, because a null fails on unboxing and an Integer fails
     * the cast. Missing String keys just leave their fields null.
     */
    @Override
    public void initObjectFromMap(Map<String, Object> map) {

        id = (String) map.get("id");
        type = WearTaskType.valueOf((String) map.get("type"));
        startTime = (long) map.get("startTime");
        travelStartTime = (long) map.get("travelStartTime");
        endTime = (long) map.get("endTime");
        locationName = (String) map.get("locationName");
        title = (String) map.get("title");
        when = (String) map.get("when");
        status = (String) map.get("status");
        conflictsId = (String) map.get("conflictsId");
        conflictsDescription = (String) map.get("conflictsDescription");
        attendees = (String) map.get("attendees");
        // A map without "taskMot" leaves taskMot null. objectToMap leaves that key out whenever
        // taskMot is null.
        taskMot = map.get("taskMot") != null ? TaskMot.valueOf((String) map.get("taskMot")) : null;
        triggered = (boolean) map.get("triggered");
        relatedTravelTaskId = (String) map.get("relatedTravelTaskId");
        etaStatus = (String) map.get("etaStatus");
    }

    /**
     * Builds a new HashMap on each call. Null strings and enums are left out rather than stored as
     * null, while the primitives are always stored boxed. Example: a task with only id "a" and
     * startTime 1000 gives {id=a, startTime=1000, travelStartTime=0, endTime=0, triggered=false}.
     */
    @Override
    public Map<String, Object> objectToMap() {

        Map<String, Object> outMap = new HashMap<>();

        if (id != null) {
            outMap.put("id", id);
        }
        if (type != null) {
            outMap.put("type", type.name());
        }
        outMap.put("startTime", startTime);
        outMap.put("travelStartTime", travelStartTime);
        outMap.put("endTime", endTime);
        if (locationName != null) {
            outMap.put("locationName", locationName);
        }
        if (title != null) {
            outMap.put("title", title);
        }
        if (when != null) {
            outMap.put("when", when);
        }
        if (status != null) {
            outMap.put("status", status);
        }
        if (conflictsId != null) {
            outMap.put("conflictsId", conflictsId);
        }
        if (conflictsDescription != null) {
            outMap.put("conflictsDescription", conflictsDescription);
        }
        if (attendees != null) {
            outMap.put("attendees", attendees);
        }
        if (taskMot != null) {
            outMap.put("taskMot", taskMot.name());
        }
        outMap.put("triggered", triggered);
        if (relatedTravelTaskId != null) {
            outMap.put("relatedTravelTaskId", relatedTravelTaskId);
        }
        if (etaStatus != null) {
            outMap.put("etaStatus", etaStatus);
        }

        return outMap;
    }

    /**
     * Times go through millisecondsToDate, so an unset time of 0 shows as NA; null strings print
     * as the text null inside the quotes.
     */
    @Override
    public String toString() {
        return "WearTask{" +
                "id='" + id + '\'' +
                ", type=" + type +
                ", travelStartTime=" + millisecondsToDate(travelStartTime) +
                ", startTime=" + millisecondsToDate(startTime) +
                ", endTime=" + millisecondsToDate(endTime) +
                ", locationName='" + locationName + '\'' +
                ", title='" + title + '\'' +
                ", when='" + when + '\'' +
                ", status='" + status + '\'' +
                ", conflictsId='" + conflictsId + '\'' +
                ", conflictsDescription='" + conflictsDescription + '\'' +
                ", attendees='" + attendees + '\'' +
                ", taskMot=" + taskMot +
                ", triggered=" + triggered +
                ", relatedTravelTaskId='" + relatedTravelTaskId + '\'' +
                ", etaStatus='" + etaStatus + '\'' +
                '}';
    }

    /**
     * Returns NA for 0 or negative values, for example 0 gives NA; otherwise it formats in the
     * default time zone as yyyy-MM-dd HH:mm. A new SimpleDateFormat is created per call, so no
     * formatter instance is shared between calls.
     */
    private String millisecondsToDate(long milliseconds) {

        if (milliseconds > 0) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            return format.format(milliseconds);
        } else {
            return "NA";
        }
    }
}
