/*
 * Public home base API that forwards each call to the home base module, then passes the returned
 * result to the API usage auditor before handing it back unchanged. Dependencies come in directly
 * or from ClassFactory; the no-argument constructor uses the shared ClassFactory instance.
 */
package com.intel.wearable.platform.timeiq.sinc.homebase;

import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.timeline.HomeBaseDays;
import com.intel.wearable.platform.timeiq.api.timeline.IHomeBaseManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.apiUsageAudit.IApiUsageUtil;

public class HomeBaseManagerImpl implements IHomeBaseManager {
    private final IHomeBaseManagerModule homeBaseManagerModule;
    private final IApiUsageUtil apiUsageUtil;

    public HomeBaseManagerImpl() {
        this(ClassFactory.getInstance());
    }

    public HomeBaseManagerImpl(ClassFactory classFactory) {
        // Both dependencies are resolved from the given factory; stored day entries are only
        // loaded by the module's init, which this class does not call.
        this(classFactory.resolve(IHomeBaseManagerModule.class), classFactory.resolve(IApiUsageUtil.class));
    }


    public HomeBaseManagerImpl(IHomeBaseManagerModule homeBaseManagerModule, IApiUsageUtil apiUsageUtil) {
        this.homeBaseManagerModule = homeBaseManagerModule;
        this.apiUsageUtil = apiUsageUtil;
    }

    @Override
    public ResultData<TSOPlace> getHomeBaseForDayStart(long timeRef) {
        // Auditing follows the module call, so the auditor sees the same result the caller gets,
        // error codes included.
        ResultData<TSOPlace> result = homeBaseManagerModule.getHomeBaseForDayStart(timeRef);
        apiUsageUtil.sendAudit(result);
        return result;
    }

    @Override
    public ResultData<TSOPlace> getHomeBaseForDayEnd(long timeRef) {
        ResultData<TSOPlace> result = homeBaseManagerModule.getHomeBaseForDayEnd(timeRef);
        apiUsageUtil.sendAudit(result);
        return result;
    }

    @Override
    public Result setHomeBaseForDays(HomeBaseDays homeBaseDays, TSOPlace home) {
        Result result = homeBaseManagerModule.setHomeBaseForDays(homeBaseDays, home);
        apiUsageUtil.sendAudit(result);
        return result;
    }
}
