/*
 * Resolves the home base place for a day's start or end time, and assigns one home base to the
 * days collected in a HomeBaseDays.
 */
package com.intel.wearable.platform.timeiq.api.timeline;

import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;

public interface IHomeBaseManager {

    ResultData<TSOPlace> getHomeBaseForDayStart(long dayTime);

    ResultData<TSOPlace> getHomeBaseForDayEnd(long dayTime);

    Result setHomeBaseForDays(HomeBaseDays homeBaseDays, TSOPlace homeBase);
}
