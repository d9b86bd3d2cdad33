/*
 * A task of type CALENDAR wrapping a CalendarEvent. It classifies the meeting as phone or online
 * by scanning the event's definite resolved locations for a matching LocationType. It builds a
 * readable label from the subject, the raw location field and the resolved place.
 */
package com.intel.wearable.platform.timeiq.sinc.tasks;

import com.intel.wearable.platform.timeiq.api.events.CalendarEvent;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.resolver.LocationType;
import com.intel.wearable.platform.timeiq.api.resolver.ResolvedLocation;
import com.intel.wearable.platform.timeiq.api.resolver.ResolvedLocationsResponse;
import com.intel.wearable.platform.timeiq.api.timeline.ICalendarEventTask;
import com.intel.wearable.platform.timeiq.api.timeline.TaskType;
import com.intel.wearable.platform.timeiq.sinc.constraints.TaskConstraints;

import java.util.List;

public class CalendarEventTask extends EventTask implements ICalendarEventTask {

	CalendarEventTask(CalendarEvent event, TaskConstraints constraints, String id) {
		super(event, constraints, id);
	}

	CalendarEventTask(CalendarEventTask calendarTask)
	{
		super(calendarTask);
	}

	@Override
	public TaskType getType() {
		return TaskType.CALENDAR;
	}

	public CalendarEvent getEvent(){
		return (CalendarEvent)event;
	}

	public boolean isPhoneMeeting() {
		return (isDefiniteLocationType(LocationType.PHONE));
	}

	public boolean isOnlineMeeting() {
		// A meeting also counts as online when the event reports isResolvedToOnlineMeeting, even
		// without a definite ONLINE result. Phone meetings have no such fallback.
		return (isDefiniteLocationType(LocationType.ONLINE) || getEvent().isResolvedToOnlineMeeting());
	}

	@Override
	public String toString() {
		// For example, subject "Sync", location "Room 4" and a place named "Office" give
		// "MEET{Sync@Room 4}@Office".
		String calendarEvent = "MEET" +  "{" + getEvent().getSubject();
		String location = getEvent().getLocationField();
		// A blank or whitespace-only location is left out, giving "MEET{Sync}".
		if (location != null && location.trim().length() != 0)
		{
			calendarEvent += "@" + location;
		}
		calendarEvent += "}";
		
		// getPlace falls back to the constraints' stay place when no place is assigned.
		TSOPlace place = getPlace();
		if (place != null) {
			calendarEvent += "@"+place.getName();
		}
		return calendarEvent;
	}

	/**
	 * Returns true on the first definite result whose type matches. A null event, type, response
	 * or result list gives false, and tentative results are never checked.
	 */
	private boolean isDefiniteLocationType(LocationType type){
		CalendarEvent event = getEvent();
		if (event != null && type != null)
		{
			ResolvedLocationsResponse response = event.getResolvedLocationsResponse();
			if (response != null) 
			{
				List<ResolvedLocation> locations = response.getDefiniteResults();
				if (locations != null)
				{
					for(ResolvedLocation loc:locations){
						// Calling equals on the requested type means a result with a null location
						// type simply does not match.
						if(type.equals(loc.getLocationType())){
							return true;
						}
					}
				}
			}
		}
		return false;
	}

}
