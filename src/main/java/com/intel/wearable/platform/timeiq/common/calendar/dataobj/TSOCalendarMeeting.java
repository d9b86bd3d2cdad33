/*
 * Holds one calendar meeting as a mutable bean: identifiers, timing, descriptive text, reminders,
 * attendees and properties typed by the sibling enums. Callers fill it through setters or clone it
 * with the copy constructor, which copies every field but shares the reminder and attendee lists
 * with its source. The hasAttendees flag is kept beside the attendees list rather than derived
 * from it: setAttendees can only raise it, and only setHasAttendees can lower it. equals and
 * hashCode read the same 21 fields, so a meeting works as a hash key only while none of them
 * change.
 */
package com.intel.wearable.platform.timeiq.common.calendar.dataobj;

import java.util.ArrayList;
import java.util.List;

public class TSOCalendarMeeting {

    // Account and meeting identifiers:
    private String calendarId;
    private String meetingId;
    private String platfromEventId;

    // General meeting data:
    private String subject;
    private String fullDescription;
    private String locationField;
    /**
     * startDate and endDate are boxed and may be null; getDuration unboxes both, so either being
     * null makes it throw NullPointerException.
     */
    private Long startDate;
    private Long endDate;
    /**
     * Primitive, so it defaults to false; the setter takes a Boolean and unboxes it.
     */
    private boolean allDayEvent;
    private String timeZone;

    // repeatable meet descriptions
    private String recurrentDescription;
    private String durationDescription;

    //reminders:
    private List<MeetingReminder> remindersBeforeMeeting;

    //attendees:
    private List<MeetingAttendee> attendees = new ArrayList<MeetingAttendee>();;
    /**
     * A default meeting has an empty list and false here, and a later setAttendees with a null or
     * empty list leaves an earlier true in place.
     */
    private boolean hasAttendees;          // true if any attendees are defined

    //other properties:
    private ShowAsType showAsType;
    private boolean isOrganizer;
    private String organizerEmail;
    private PrivacyType meetingPrivacyType;
    private MeetingStatus meetingStatus;
    private ImportanceType meetingImportance;

    /**
     * Leaves every field null or false except attendees, which starts as an empty ArrayList, so
     * getAttendees stays non-null until setAttendees is given null.
     */
    public TSOCalendarMeeting(){
    }

    /**
     * Copies each field through the source's getters, so a null source throws NullPointerException
     * on the first call. Lists are copied by reference, so adding an attendee to the copy's list
     * also changes the source. hasAttendees is copied as is, not recomputed from the list.
     */
    public TSOCalendarMeeting(TSOCalendarMeeting meeting){
    	this.meetingId		= meeting.getMeetingId();
    	this.calendarId		= meeting.getCalendarId();
        this.subject		= meeting.getSubject();
        this.fullDescription= meeting.getFullDescription();
        this.locationField	= meeting.getLocationField();
        this.startDate		= meeting.getStartDate();
        this.endDate		= meeting.getEndDate();
        this.allDayEvent	= meeting.getAllDayEvent();
        this.remindersBeforeMeeting	= meeting.getRemindersBeforeMeeting();
        this.attendees		= meeting.getAttendees();
        this.hasAttendees	= meeting.isHasAttendees();
        this.showAsType		= meeting.getShowAsType();
        this.isOrganizer	= meeting.isOrganizer();
        this.organizerEmail	= meeting.getOrganizerEmail();
        this.meetingPrivacyType	= meeting.getMeetingPrivacyType();
        this.meetingStatus		= meeting.getMeetingStatus();
        this.recurrentDescription= meeting.getRecurrentDescription();
        this.durationDescription= meeting.getDurationDescription();
        this.platfromEventId	= meeting.getPlatfromEventId();
        this.timeZone = meeting.getTimeZone();
        this.meetingImportance = meeting.getMeetingImportance();
    }

    public boolean isHasAttendees() {
        return hasAttendees;
    }

    public void setHasAttendees(boolean hasAttendees) {
        this.hasAttendees = hasAttendees;
    }

    /**
     * Returns the primitive, while isAllDayEvent below returns the same field boxed.
     */
    public boolean getAllDayEvent() {
        return allDayEvent;
    }

    /**
     * Unboxes its argument, so passing null throws NullPointerException.
     */
    public void setAllDayEvent(Boolean allDayEvent) {
        this.allDayEvent = allDayEvent;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getFullDescription() {
        return fullDescription;
    }

    public void setFullDescription(String fullDescription) {
        this.fullDescription = fullDescription;
    }

    public String getLocationField() {
        return locationField;
    }

    public void setLocationField(String locationField) {
        this.locationField = locationField;
    }

    public Long getStartDate() {
        return startDate;
    }

    public void setStartDate(Long startDate) {
        this.startDate = startDate;
    }

    public Long getEndDate() {
        return endDate;
    }

    /**
     * Computes end minus start on each call and stores nothing: start 1000 and end 4600 give 3600.
     * An end before the start yields a negative value, and a null bound throws on unboxing.
     */
    public Long getDuration() {
    	return getEndDate()-getStartDate();
    }

    public void setEndDate(Long endDate) {
        this.endDate = endDate;
    }

    public Boolean isAllDayEvent() {
        return allDayEvent;
    }

    /**
     * Returns the stored list itself, which is null until a setter or the copy constructor
     * supplies one.
     */
    public List<MeetingReminder> getRemindersBeforeMeeting() {
        return remindersBeforeMeeting;
    }

    public void setRemindersBeforeMeeting(List<MeetingReminder> remindersBeforeMeeting) {
        this.remindersBeforeMeeting = remindersBeforeMeeting;
    }

    /**
     * Returns the stored list itself, so callers that add to it change this meeting without
     * touching hasAttendees.
     */
    public List<MeetingAttendee> getAttendees() {
        return attendees;
    }

	public void setAttendees(List<MeetingAttendee> attendees) {
    	// Only a non-null, non-empty list raises the flag; null or empty keeps whatever it already
    	// held, so a meeting that once had attendees still reports true after setAttendees(null).
    	if (attendees!=null && !attendees.isEmpty())
    		this.hasAttendees = true;
        // The reference is kept as given, null included, so later changes by the caller show
        // through.
        this.attendees = attendees;
    }

    public ShowAsType getShowAsType() {
        return showAsType;
    }

    public void setShowAsType(ShowAsType showAsType) {
        this.showAsType = showAsType;
    }

    public void setOrganizer(boolean isOrganizer) {
        this.isOrganizer = isOrganizer;
    }

    public boolean isOrganizer() {
        return isOrganizer;
    }

    public String getOrganizerEmail() {
        return organizerEmail;
    }

    public void setOrganizerEmail(String organizerEmail) {
        this.organizerEmail = organizerEmail;
    }

    public PrivacyType getMeetingPrivacyType() {
        return meetingPrivacyType;
    }

    public void setMeetingPrivacyType(PrivacyType meetingPrivacyType) {
        this.meetingPrivacyType = meetingPrivacyType;
    }

    public MeetingStatus getMeetingStatus() {
        return meetingStatus;
    }

    public void setMeetingStatus(MeetingStatus meetingStatus) {
        this.meetingStatus = meetingStatus;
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

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public ImportanceType getMeetingImportance() {
		return meetingImportance;
	}

	public void setMeetingImportance(ImportanceType meetingImportance) {
		this.meetingImportance = meetingImportance;
	}

	public String getCalendarId() {
		return calendarId;
	}

	public void setCalendarId(String calendarId) {
		this.calendarId = calendarId;
	}

	public String getPlatfromEventId() {
		return platfromEventId;
	}

	public void setPlatfromEventId(String platfromEventId) {
		this.platfromEventId = platfromEventId;
	}

	/**
	 * Prints 20 fields in a fixed order and leaves out fullDescription. String values are quoted
	 * except platfromEventId, a null prints as null, and each list prints through its own
	 * toString, which for MeetingReminder is Object's default form.
	 */
	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder( 	"TSOCalendarMeeting{");
		sb.append(		"calendarId='").append( calendarId).append('\'');
		sb.append(	", meetingId='").append( 	meetingId).append('\'');
		sb.append(	", subject='").append( 		subject).append('\'');
		sb.append(	", locationField='").append(	locationField).append('\'');
		sb.append(	", startDate=").append( 	startDate);
		sb.append(	", endDate=").append(		endDate);
		sb.append(	", allDayEvent=").append( 	allDayEvent);
		sb.append(	", remindersBeforeMeeting=").append( remindersBeforeMeeting);
		sb.append(	", attendees=").append( 	attendees);
		sb.append(	", hasAttendees=").append( 	hasAttendees);
		sb.append(	", showAsType=").append( 	showAsType);
		sb.append(	", isOrganizer=").append( 	isOrganizer);
		sb.append(	", organizerEmail='").append( organizerEmail).append('\'');
		sb.append(	", meetingPrivacyType=").append(meetingPrivacyType);
		sb.append(	", meetingStatus=").append( 	meetingStatus);
		sb.append(	", recurrentDescription='").append(recurrentDescription).append('\'');
		sb.append(	", durationDescription='").append(durationDescription).append('\'');
		sb.append(	", timeZone='").append(		timeZone).append('\'');
		sb.append(	", meetingImportance=").append(meetingImportance);
		sb.append(	", platfromEventId=").append(	platfromEventId);
		sb.append('}');
		return sb.toString();
	}

	/**
	 * Requires the exact same runtime class, so an instance of a subclass never equals a
	 * TSOCalendarMeeting. It then checks all 21 fields and returns false at the first difference;
	 * a nullable field matches when both sides are null.
	 */
	@Override
	public boolean equals(Object o) {
		if ( this == o ) return true;
		if ( o == null || getClass() != o.getClass() ) return false;

		TSOCalendarMeeting that = (TSOCalendarMeeting) o;

		if ( hasAttendees != that.hasAttendees ) return false;
		if ( meetingId != null ? !meetingId.equals( that.meetingId ) : that.meetingId != null ) return false;
		if ( calendarId != null ? !calendarId.equals( that.calendarId ) : that.calendarId != null ) return false;
		if ( subject != null ? !subject.equals( that.subject ) : that.subject != null ) return false;
		if ( fullDescription != null ? !fullDescription.equals( that.fullDescription ) : that.fullDescription != null )
			return false;
		if ( locationField != null ? !locationField.equals( that.locationField ) : that.locationField != null )
			return false;
		if ( startDate != null ? !startDate.equals( that.startDate ) : that.startDate != null ) return false;
		if ( endDate != null ? !endDate.equals( that.endDate ) : that.endDate != null ) return false;
		if ( allDayEvent != that.allDayEvent ) return false;
		// List equality is ordered and element by element; MeetingReminder defines no equals, so
		// two reminder lists match only when they hold the same reminder objects in the same
		// order.
		if ( remindersBeforeMeeting != null ?
				!remindersBeforeMeeting.equals( that.remindersBeforeMeeting ) :
				that.remindersBeforeMeeting != null ) return false;
		if ( attendees != null ? !attendees.equals( that.attendees ) : that.attendees != null ) return false;
		// Enum values compare by reference, which is exact because each constant has a single
		// instance.
		if ( showAsType != that.showAsType ) return false;
		if ( isOrganizer != that.isOrganizer ) return false;
		if ( organizerEmail != null ? !organizerEmail.equals( that.organizerEmail ) : that.organizerEmail != null )
			return false;
		if ( meetingPrivacyType != that.meetingPrivacyType ) return false;
		if ( meetingStatus != that.meetingStatus ) return false;

		if ( recurrentDescription != null ?
				!recurrentDescription.equals( that.recurrentDescription ) :
				that.recurrentDescription != null ) return false;
		if ( durationDescription != null ? !durationDescription.equals( that.durationDescription ) :
				that.durationDescription != null ) return false;
		if ( timeZone != null ? !timeZone.equals( that.timeZone ) : that.timeZone != null ) return false;
		if ( meetingImportance != that.meetingImportance ) return false;

		// The last check is returned directly: the double negation yields true when both ids are
		// null or equal.
		return !(platfromEventId != null ? !platfromEventId.equals(that.platfromEventId) : that.platfromEventId !=
				null);
	}

	/**
	 * Folds the same 21 fields as equals with a multiplier of 31, so equal meetings hash alike; a
	 * null counts as 0 and a boolean as 1 or 0. Changing any field after the meeting is used as a
	 * HashSet entry or HashMap key leaves it in the wrong bucket.
	 */
	@Override
	public int hashCode() {
		int result = meetingId != null ? meetingId.hashCode()   : 0;
		// Overflow from repeated multiplication wraps around silently, which only scatters the
		// hash.
		result = 31 * result + (calendarId != null ? calendarId.hashCode() : 0);
		result = 31 * result + (subject != null ? subject.hashCode()      : 0);
		result = 31 * result + (fullDescription != null ? fullDescription.hashCode() : 0);
		result = 31 * result + (locationField != null ? locationField.hashCode()    : 0);
		result = 31 * result + (startDate != null ? startDate.hashCode()       : 0);
		result = 31 * result + (endDate != null ? endDate.hashCode()         : 0);
		result = 31 * result + (allDayEvent ? 1 : 0);
		result = 31 * result + (remindersBeforeMeeting != null ?
				remindersBeforeMeeting.hashCode() :
				0);
		// An empty attendees list hashes to 1, not 0, so a default meeting's hash is nonzero even
		// with no other fields set.
		result = 31 * result + (attendees != null ? attendees.hashCode()       : 0);
		result = 31 * result + (hasAttendees ? 1 : 0);
		// Enum hashCode is identity-based and can differ between JVM runs, so the result is not
		// stable across processes.
		result = 31 * result + (showAsType != null ? showAsType.hashCode()   : 0);
		result = 31 * result + (isOrganizer ? 1 : 0);
		result = 31 * result + (organizerEmail != null ? organizerEmail.hashCode() : 0);
		result = 31 * result + (meetingPrivacyType != null ? meetingPrivacyType.hashCode()  : 0);
		result = 31 * result + (meetingStatus != null ? meetingStatus.hashCode()   : 0);
		result = 31 * result + (recurrentDescription != null ? recurrentDescription.hashCode() : 0);
		result = 31 * result + (durationDescription != null ? durationDescription.hashCode() : 0);
		result = 31 * result + (timeZone != null ? timeZone.hashCode() : 0);
		result = 31 * result + (meetingImportance != null ? meetingImportance.hashCode() : 0);
		result = 31 * result + (platfromEventId != null ? platfromEventId.hashCode() : 0);
		return result;
	}
}
