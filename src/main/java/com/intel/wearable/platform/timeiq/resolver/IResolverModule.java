/*
 * Declares the resolver operations that turn a free-text expression, alone or tied to a calendar
 * event, into location candidates wrapped in ResultData. It also declares lookups for a business
 * phone number and for extra details of an earlier result. Overloads that add an int radius differ
 * from their partners only by that explicit search radius.
 */
package com.intel.wearable.platform.timeiq.resolver;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.calendar.AttendeeMeetingData;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.resolver.ResolveBusinessPhoneResponse;
import com.intel.wearable.platform.timeiq.api.resolver.ResolvedLocationsResponse;

import java.util.List;

public interface IResolverModule {

    /**
     * Takes the details id that a resolved result carries, rather than a free-text expression, and
     * returns a fresh ResolvedLocationsResponse for it.
     */
    ResultData<ResolvedLocationsResponse> getAdditionalDetails(String detailsId);

    /**
     * Meeting resolution gets the event's id, time span, owner, attendees and flags, besides the
     * place text, to resolve a calendar entry's location.
     */
    ResultData<ResolvedLocationsResponse> resolveMeeting(String expression, TSOPlace location, String uniqueEventId, long startTime, long endTime, String userId, List<AttendeeMeetingData> attendees, Boolean isAllDay, Boolean isRecurring, Boolean isMeeting);
			  
    ResultData<ResolvedLocationsResponse> resolveMeeting(String expression, TSOPlace location, String uniqueEventId, long startTime, long endTime, String userId, List<AttendeeMeetingData> attendees, Boolean isAllDay, Boolean isRecurring, Boolean isMeeting, int radius);

    ResultData<ResolvedLocationsResponse> resolveLocation(String expression, TSOPlace location);

    ResultData<ResolvedLocationsResponse> resolveLocation(String expression, TSOPlace location, int radius);
    
    ResultData<ResolveBusinessPhoneResponse> resolveBusinessPhone(String businessName, TSOPlace location);

    /**
     * Unlike resolveLocation, this has no overload without a radius, so callers always choose the
     * search range.
     */
    ResultData<ResolvedLocationsResponse> resolveAsYouTypeLocation(String expression, TSOPlace location, int radius);
}
