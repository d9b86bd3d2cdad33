/*
 * Calendar audit record that adds the meeting's end date, show-as and privacy types and two text
 * descriptions to the base event audit. The constructor fills these from an optional meeting.
 * objectToMap and initObjectFromMap carry them through a string-keyed map on top of the base
 * fields, with enums stored by constant name.
 */
package com.intel.wearable.platform.timeiq.events.audit;

import com.intel.wearable.platform.timeiq.common.calendar.dataobj.PrivacyType;
import com.intel.wearable.platform.timeiq.common.calendar.dataobj.ShowAsType;
import com.intel.wearable.platform.timeiq.common.calendar.dataobj.TSOCalendarMeeting;
import com.intel.wearable.platform.timeiq.events.TSOCalendarEvent;

import java.util.Map;

public class TSOCalendarAuditObj extends TSOEventAuditObj {

    private Long endDate;
    private ShowAsType showAsType;
    private PrivacyType meetingPrivacyType;
    private String recurrentDescription;
    private String durationDescription;

    public TSOCalendarAuditObj(TSOCalendarEvent tsoEvent, TSOCalendarMeeting meeting) {
        super(tsoEvent);
        setResolvedLocationsResponse(tsoEvent.getResolvedLocationsResponse());
        // With a null meeting the five meeting fields stay null, and only the base event data and
        // resolved locations are set.
        if (meeting != null) {
            endDate = meeting.getEndDate();
            showAsType = meeting.getShowAsType();
            meetingPrivacyType = meeting.getMeetingPrivacyType();
            recurrentDescription = meeting.getRecurrentDescription();
            durationDescription = meeting.getDurationDescription();
        }
    }

    @Override
    public void initObjectFromMap(Map<String, Object> mapObj) {
        super.initObjectFromMap(mapObj);
        // Read as Number rather than Long so an Integer or Double value is also accepted; a
        // missing key leaves the current endDate untouched.
        Number endDateNumber = (Number) mapObj.get("endDate");
        if (endDateNumber != null) {
            endDate = endDateNumber.longValue();
        }
        String showAsTypeName = (String) mapObj.get("showAsType");
        if (showAsTypeName != null) {
            // valueOf throws IllegalArgumentException if the stored name matches no ShowAsType
            // constant.
            showAsType = ShowAsType.valueOf(showAsTypeName);
        }

        String meetingPrivacyTypeName = (String) mapObj.get("meetingPrivacyType");
        if (meetingPrivacyTypeName != null) {
            meetingPrivacyType = PrivacyType.valueOf(meetingPrivacyTypeName);
        }

        // Unlike the fields above, these two are overwritten with null when their keys are absent.
        recurrentDescription = (String) mapObj.get("recurrentDescription");
        durationDescription = (String) mapObj.get("durationDescription");
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> objectToMap = super.objectToMap();
        // endDate is written even when null, while the enum keys below are left out when null;
        // initObjectFromMap accepts both forms.
        objectToMap.put("endDate", endDate);
        if (showAsType != null) {
            objectToMap.put("showAsType", showAsType.name());
        }
        if (meetingPrivacyType != null) {
            objectToMap.put("meetingPrivacyType", meetingPrivacyType.name());
        }
        objectToMap.put("recurrentDescription", recurrentDescription);
        objectToMap.put("durationDescription", durationDescription);
        return objectToMap;
    }

    public Long getEndDate() {
        return endDate;
    }

    public void setEndDate(Long endDate) {
        this.endDate = endDate;
    }

    public ShowAsType getShowAsType() {
        return showAsType;
    }

    public void setShowAsType(ShowAsType showAsType) {
        this.showAsType = showAsType;
    }

    public PrivacyType getMeetingPrivacyType() {
        return meetingPrivacyType;
    }

    public void setMeetingPrivacyType(PrivacyType meetingPrivacyType) {
        this.meetingPrivacyType = meetingPrivacyType;
    }

    public String getRecurrentDescription() {
        return recurrentDescription;
    }

    public void setRecurrentDescription(String recurrentDescription) {
        this.recurrentDescription = recurrentDescription;
    }

    public String getDurationDescription() {
        return durationDescription;
    }

    public void setDurationDescription(String durationDescription) {
        this.durationDescription = durationDescription;
    }


}
