/*
 * Internal contract behind the public home base API: init loads stored days, the two getters
 * resolve a day's start or end home, and setHomeBaseForDays saves one home for many days.
 */
package com.intel.wearable.platform.timeiq.sinc.homebase;

import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.timeline.HomeBaseDays;

public interface IHomeBaseManagerModule {
    void init();
    ResultData<TSOPlace> getHomeBaseForDayStart(long timeRef);
    ResultData<TSOPlace> getHomeBaseForDayEnd(long timeRef);

    Result setHomeBaseForDays(HomeBaseDays homeBaseDays, TSOPlace home);
}
