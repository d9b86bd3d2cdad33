/*
 * Declares lookups that turn free text (a meeting's details, a location description or a business
 * name) plus a TSOPlace into resolved locations, each answer wrapped in ResultData. The meeting
 * and location lookups each come in a pair, one overload of which also takes an int maxResults.
 */
package com.intel.wearable.platform.timeiq.api.resolver;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.calendar.AttendeeMeetingData;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;

import java.util.List;

public interface IResolver {
    /**
     * The meeting details include start and end times given as UTC longs, the attendee data and
     * three boxed Boolean flags, which the signature lets callers pass as null.
     */
    ResultData<ResolvedLocationsResponse> resolveMeeting(String meetingSubject, TSOPlace location,
                                                         String body, long startTimeUTC, long endTimeUTC, String fromPlaceType, List<AttendeeMeetingData> attendees,
                                                         Boolean validateAttendees, Boolean isOnline, Boolean preferPhone);


    /**
     * Answers with a single ResolvedLocation wrapped in ResolveBusinessPhoneResponse rather than
     * with a list.
     */
    ResultData<ResolveBusinessPhoneResponse> resolveBusinessPhone(String businessName, TSOPlace location);


    ResultData<ResolvedLocationsResponse> resolveLocation(String locationDescription, TSOPlace location);


    /**
     * Takes the same inputs as the shorter overload above, plus maxResults.
     */
    ResultData<ResolvedLocationsResponse> resolveMeeting(String meetingSubject,
                                                         TSOPlace location,
                                                         String body, long startTimeUTC,
                                                         long endTimeUTC,
                                                         String fromPlaceType,
                                                         List<AttendeeMeetingData> attendees,
                                                         Boolean validateAttendees,
                                                         Boolean isOnline,
                                                         Boolean preferPhone,
                                                         int maxResults);

    ResultData<ResolvedLocationsResponse> resolveLocation(String locationDescription,
                                                          TSOPlace location,
                                                          int maxResults);
}
