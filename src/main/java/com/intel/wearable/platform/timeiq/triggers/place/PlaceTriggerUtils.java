/*
 * Builds and sends an audit record for a place trigger, and answers two small questions used
 * elsewhere in place-trigger handling: whether a current place can be resolved, and which part of
 * the day a trigger's time range falls in. Every dependency is looked up from the ClassFactory
 * singleton on each call, so these static methods hold no state of their own.
 */
package com.intel.wearable.platform.timeiq.triggers.place;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.triggers.place.PlaceTrigger;
import com.intel.wearable.platform.timeiq.api.userstate.UserState;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateData;
import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.protocol.datatypes.location.TSOPosition;
import com.intel.wearable.platform.timeiq.common.time.TimeRange;
import com.intel.wearable.platform.timeiq.common.time.TimeRangeType;
import com.intel.wearable.platform.timeiq.common.time.TimeTriggerUtil;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.places.locationprovider.ILocationProvider;
import com.intel.wearable.platform.timeiq.places.locationprovider.LocationQualityInfo;
import com.intel.wearable.platform.timeiq.places.repo.IPlaceRepoModule;
import com.intel.wearable.platform.timeiq.route.RouteProviderInnerImpl;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.eAuditLabels;
import com.intel.wearable.platform.timeiq.userstate.IUserStateManagerModule;

import java.util.concurrent.TimeUnit;

public class PlaceTriggerUtils {

	/**
	 * Gathers the current location, current time, the VIP flag, the trigger's place id and trigger
	 * id into one record, adds the place name and the user's motion type only when those lookups
	 * yield data, and passes the record to the audit manager under the HERE_TRIGGER label.
	 */
	public static void audit(PlaceTrigger trigger, boolean isInVip) {
		final TSOPosition location = ClassFactory.getInstance()
				.resolve(ILocationProvider.class)
				.getCurrentLocation(new LocationQualityInfo(RouteProviderInnerImpl.USER_LOCATION_ACCURACY, RouteProviderInnerImpl.USER_LOCATION_MAX_AGE)).getData();

		final long currentTime = ClassFactory.getInstance().resolve(ITSOTimeUtil.class).getCurrentTimeMillis();
		final HereTriggerDataAuditObj auditObj = new HereTriggerDataAuditObj(location, currentTime);
		auditObj.setIsInVIP(isInVip);
		auditObj.setChosenPlaceId(trigger.getPlaceId());
		final ResultData<TSOPlace> place = ClassFactory.getInstance().resolve(IPlaceRepoModule.class).getPlace(trigger.getPlaceId());
		// A failed repository lookup leaves the place name unset rather than aborting the audit.
		if (place.isSuccess()) {
			auditObj.setChosenPlaceName(place.getData().getName());
		}

		ResultData<UserState> result = ClassFactory.getInstance().resolve(IUserStateManagerModule.class).getCurrentState();
		// Motion type is added only when the state lookup succeeded, returned a state, and that
		// state carries motion data.
		if (result.isSuccess() && result.getData() != null) {
			UserStateData<MotType> mot = result.getData().getMot();
			if (mot != null) {
				auditObj.setCurrentUserMot(mot.getData());
			}
		}

		auditObj.setTriggerId(trigger.getId());

		ClassFactory.getInstance()
				.resolve(IAuditManager.class)
				.audit(auditObj, eAuditLabels.HERE_TRIGGER);
	}

	/**
	 * True only when the location provider reports success for the current place.
	 */
	public static boolean isCurrentPlaceAvailable() {
		return ClassFactory.getInstance().resolve(ILocationProvider.class).getCurrentPlace().isSuccess();
	}

	/**
	 * Null trigger yields null; otherwise the trigger's time range decides the result.
	 */
	public static TimeRangeType getTimeRangeTypeForPlaceTrigger(PlaceTriggerInner trigger) {
		return trigger != null ? getTimeRangeTypeForPlaceTrigger(trigger.getTimeRange()) : null;
	}

	public static TimeRangeType getTimeRangeTypeForPlaceTrigger(PlaceTrigger trigger) {
		return trigger != null ? getTimeRangeTypeForPlaceTrigger(trigger.getTimeRange()) : null;
	}

	/**
	 * Returns null for a null range or when getRange() plus one equals one day in milliseconds (a
	 * getRange() of 86,399,999), so a whole-day range has no part of day. Otherwise the midpoint
	 * decides, e.g. start 10:00 and end 12:00 give 11:00 to getPartOfDayForTime.
	 */
	public static TimeRangeType getTimeRangeTypeForPlaceTrigger(TimeRange timeRange) {
		return timeRange != null
				&& TimeUnit.DAYS.toMillis(1) != (timeRange.getRange() + 1)
				? TimeTriggerUtil.getPartOfDayForTime((timeRange.getStart() + timeRange.getEnd()) / 2)
				: null;
	}

}
