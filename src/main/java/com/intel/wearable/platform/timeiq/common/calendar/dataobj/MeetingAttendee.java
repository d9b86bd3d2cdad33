package com.intel.wearable.platform.timeiq.common.calendar.dataobj;

/**
 * One attendee of a calendar meeting. Equal when all four fields are equal, so an attendee whose
 * status or type changed differs from its old self while keeping its email.
 */
public class MeetingAttendee {

    private String name;
    private String email;
    private AttendeeStatus attendeeStatus;
    private AttendeeType attendeeType;

    public MeetingAttendee() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public AttendeeStatus getAttendeeStatus() {
        return attendeeStatus;
    }

    public void setAttendeeStatus(AttendeeStatus attendeeStatus) {
        this.attendeeStatus = attendeeStatus;
    }

    public AttendeeType getAttendeeType() {
        return attendeeType;
    }

    public void setAttendeeType(AttendeeType attendeeType) {
        this.attendeeType = attendeeType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MeetingAttendee that = (MeetingAttendee) o;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (email != null ? !email.equals(that.email) : that.email != null) return false;
        return attendeeStatus == that.attendeeStatus && attendeeType == that.attendeeType;
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + (attendeeStatus != null ? attendeeStatus.hashCode() : 0);
        result = 31 * result + (attendeeType != null ? attendeeType.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "MeetingAttendee{name='" + name + "', email='" + email + "', attendeeStatus=" + attendeeStatus
                + ", attendeeType=" + attendeeType + '}';
    }
}
