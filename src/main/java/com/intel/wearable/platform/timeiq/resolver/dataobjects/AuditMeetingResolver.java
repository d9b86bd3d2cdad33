/*
 * Records one meeting resolve step: its resolver type, a primary key, and optionally a location id
 * and index. At construction it is stamped with the current wall-clock time in milliseconds and
 * the display name of the default time zone. The three constructors differ only in which optional
 * values they set, leaving the rest null, and setters let every field be overwritten afterwards.
 */
package com.intel.wearable.platform.timeiq.resolver.dataobjects;

import java.util.Calendar;

/**
 * Audit record of a meeting resolve step.
 */
public class AuditMeetingResolver {

    private MeetingResolverType m_meetingResolveType;
    private long m_timestamp;
    private String m_primaryKey;
    private String m_locationId;
    /**
     * Boxed so it stays null unless the four-argument constructor is used, which autoboxes its int
     * argument into this field.
     */
    private Integer m_locationIndex;
    private String m_timeZone;


    public AuditMeetingResolver(MeetingResolverType type, String primaryKey) {
        m_meetingResolveType = type;
        m_primaryKey = primaryKey;
        m_timestamp = System.currentTimeMillis();
        // getDisplayName yields a long localized name such as "Central European Time" rather than
        // a zone id, and it follows the device's default zone at the moment of construction.
        m_timeZone = Calendar.getInstance().getTimeZone().getDisplayName();
    }

    public AuditMeetingResolver(MeetingResolverType type, String primaryKey, String locationId) {
        m_meetingResolveType = type;
        m_primaryKey = primaryKey;
        m_locationId = locationId;
        m_timestamp = System.currentTimeMillis();
        m_timeZone = Calendar.getInstance().getTimeZone().getDisplayName();
    }

    public AuditMeetingResolver(MeetingResolverType type, String primaryKey, String locationId, int locationIndex) {
        m_meetingResolveType = type;
        m_primaryKey = primaryKey;
        m_locationId = locationId;
        m_locationIndex = locationIndex;
        m_timestamp = System.currentTimeMillis();
        m_timeZone = Calendar.getInstance().getTimeZone().getDisplayName();
    }

    public MeetingResolverType getMeetingResolveType() {
        return m_meetingResolveType;
    }

    public void setMeetingResolveType(MeetingResolverType m_meetingResolveType) {
        this.m_meetingResolveType = m_meetingResolveType;
    }

    public long getTimestamp() {
        return m_timestamp;
    }

    public void setTimestamp(long m_timestamp) {
        this.m_timestamp = m_timestamp;
    }

    public String getPrimaryKey() {
        return m_primaryKey;
    }

    public void setPrimaryKey(String m_primaryKey) {
        this.m_primaryKey = m_primaryKey;
    }

    public String getLocationId() {
        return m_locationId;
    }

    public void setLocationId(String m_locationId) {
        this.m_locationId = m_locationId;
    }

    public Integer getLocationIndex() {
        return m_locationIndex;
    }

    public void setLocationIndex(Integer m_locationIndex) {
        this.m_locationIndex = m_locationIndex;
    }

    public String getTimeZone() {
        return m_timeZone;
    }

    public void setTimeZone(String m_timeZone) {
        this.m_timeZone = m_timeZone;
    }

}
