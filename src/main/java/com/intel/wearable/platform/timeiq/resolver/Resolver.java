/*
 * Exposes resolver calls by delegating each one to an IResolverModule and passing the ResultData
 * it returns to IApiUsageUtil.sendAudit before handing the same object back. The constructors
 * chain down to the two-argument one, so dependencies come from the global ClassFactory, from a
 * given factory, or from direct injection. No result is altered; the class only adds auditing
 * around the module.
 */
package com.intel.wearable.platform.timeiq.resolver;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.calendar.AttendeeMeetingData;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.resolver.IResolver;
import com.intel.wearable.platform.timeiq.api.resolver.ResolveBusinessPhoneResponse;
import com.intel.wearable.platform.timeiq.api.resolver.ResolvedLocationsResponse;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.apiUsageAudit.IApiUsageUtil;

import java.util.List;

public class Resolver implements IResolver {

    /**
     * Both fields are set once by the two-argument constructor, which rejects null, so later calls
     * can use them without checks.
     */
    IResolverModule resolverModule;
    IApiUsageUtil apiUsageUtil;

    /**
     * Uses the process-wide ClassFactory, so the IResolverModule and IApiUsageUtil bindings must
     * be registered before this runs.
     */
    public Resolver() {
        this(ClassFactory.getInstance());
    }

    public Resolver(ClassFactory classFactory) {
        this(classFactory.resolve(IResolverModule.class), classFactory.resolve(IApiUsageUtil.class));
    }

    /**
     * Throws a message-less IllegalStateException if either dependency is null, so a factory that
     * returns null for a binding fails here rather than on first use.
     */
    public Resolver(IResolverModule resolverModule, IApiUsageUtil apiUsageUtil) {
        if ((resolverModule == null) || (apiUsageUtil == null)) {
            throw new IllegalStateException();
        }
        this.resolverModule = resolverModule;
        this.apiUsageUtil = apiUsageUtil;
    }

    /**
     * privateMeeting is forwarded unchanged into the module's last Boolean position, which the
     * module declares as isMeeting.
     */
    @Override
    public ResultData<ResolvedLocationsResponse> resolveMeeting(String expression, TSOPlace location, String uniqueEventId, long startTime, long endTime, String userId, List<AttendeeMeetingData> attendees, Boolean isAllDay, Boolean isRecurring, Boolean privateMeeting) {
        ResultData<ResolvedLocationsResponse> resultData = resolverModule.resolveMeeting(expression, location, uniqueEventId, startTime, endTime, userId, attendees, isAllDay, isRecurring, privateMeeting);
        // The audit runs on every result, success or error, and before the caller receives it.
        apiUsageUtil.sendAudit(resultData);
        return resultData;
    }

    /**
     * Same flow as the overload above, with the radius passed through to the module untouched.
     */
    @Override
    public ResultData<ResolvedLocationsResponse> resolveMeeting(String expression, TSOPlace location, String uniqueEventId, long startTime, long endTime, String userId, List<AttendeeMeetingData> attendees, Boolean isAllDay, Boolean isRecurring, Boolean privateMeeting, int radius) {
        ResultData<ResolvedLocationsResponse> resultData = resolverModule.resolveMeeting(expression, location, uniqueEventId, startTime, endTime, userId, attendees, isAllDay, isRecurring, privateMeeting, radius);
        apiUsageUtil.sendAudit(resultData);
        return resultData;
    }
    /**
     * tsoPlaceCampus fills the module's location parameter; the module receives the place object
     * as given.
     */
    @Override
    public ResultData<ResolvedLocationsResponse> resolveLocation(String locationToResolve, TSOPlace tsoPlaceCampus) {

        ResultData<ResolvedLocationsResponse> resultData = resolverModule.resolveLocation(locationToResolve, tsoPlaceCampus);
        apiUsageUtil.sendAudit(resultData);
        return resultData;
    }

    @Override
    public ResultData<ResolvedLocationsResponse> resolveLocation(String locationToResolve, TSOPlace tsoPlaceCampus, int radius) {

        ResultData<ResolvedLocationsResponse> resultData = resolverModule.resolveLocation(locationToResolve, tsoPlaceCampus, radius);
        apiUsageUtil.sendAudit(resultData);
        return resultData;
    }
    
    /**
     * Follows the same delegate-then-audit order, with a business-phone result type instead of
     * locations.
     */
    @Override
    public ResultData<ResolveBusinessPhoneResponse> resolveBusinessPhone(
			String businessName, TSOPlace location) {
    	ResultData<ResolveBusinessPhoneResponse> resultData = resolverModule.resolveBusinessPhone(businessName, location);
        apiUsageUtil.sendAudit(resultData);
        return resultData;
    }
}
