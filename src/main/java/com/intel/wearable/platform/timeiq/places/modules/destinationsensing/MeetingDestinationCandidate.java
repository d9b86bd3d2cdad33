/*
 * Adds a meeting's start and end times to a destination candidate. Its value constructor always
 * sets the type to MEETING. Saving extends the parent's map with both times, and DestSensingState
 * creates this class for MEETING entries so the times can be read back.
 */
package com.intel.wearable.platform.timeiq.places.modules.destinationsensing;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;

import java.util.Map;

public class MeetingDestinationCandidate extends DestinationCandidate implements IMappable {

    public static final String MEETING_START_TIME = "meetingStartTime";
    public static final String MEETING_END_TIME = "meetingEndTime";
    private long meetingStartTime;
    private long meetingEndTime;

    public MeetingDestinationCandidate(){
        super();
    }
    /**
     * DestSensingUtils passes the event's arrival time as the start and the arrival time plus the
     * duration as the end.
     */
    public MeetingDestinationCandidate(String id, String name, long meetingStartTime, long meetingEndTime, TSOPlace location) {
        super(id, name, location, DestinationCandidateType.MEETING);
        this.meetingStartTime = meetingStartTime;
        this.meetingEndTime = meetingEndTime;
    }

    public long getMeetingStartTime() {
        return meetingStartTime;
    }

    public void setMeetingStartTime(long meetingStartTime) {
        this.meetingStartTime = meetingStartTime;
    }

    @Override
    public String toString() {
        return super.toString() + "meetingStartTime= " + meetingStartTime;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // The parent reads the shared fields first. Each meeting time keeps its previous value
        // when its key is missing.
        super.initObjectFromMap(map);
        Number number = (Number) map.get(MEETING_START_TIME);
        if (number != null) {
            meetingStartTime = number.longValue();
        }
        number = (Number) map.get(MEETING_END_TIME);
        if (number != null) {
            meetingEndTime = number.longValue();
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String,Object> map = super.objectToMap();
        // The times are added onto the parent's map, so a single map holds the fields of both
        // classes.
        map.put(MEETING_START_TIME, meetingStartTime);
        map.put(MEETING_END_TIME, meetingEndTime);
        return map;
    }
}
