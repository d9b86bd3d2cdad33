package com.intel.wearable.platform.timeiq.userstate;

import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.userstate.IUserStateChangeListener;
import com.intel.wearable.platform.timeiq.api.userstate.IUserStateManager;
import com.intel.wearable.platform.timeiq.api.userstate.UserState;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.apiUsageAudit.IApiUsageUtil;

/**
 * Public entry point for user-state calls. Each call is delegated to the manager module, and its
 * result is sent to the API usage audit before returning, so the caller and the audit get the same
 * result object.
 */
public class UserStateManager implements IUserStateManager {

    IUserStateManagerModule userStateManagerModule;
    IApiUsageUtil apiUsageUtil;

    public UserStateManager() {
        this(ClassFactory.getInstance());
    }

    public UserStateManager(ClassFactory classFactory) {
        this(
                classFactory.resolve(IUserStateManagerModule.class),
                classFactory.resolve(IApiUsageUtil.class));
    }

    public UserStateManager(
            IUserStateManagerModule userStateManagerModule,
            IApiUsageUtil apiUsageUtil) {

        // Both dependencies are required, and a null for either throws IllegalStateException. A
        // factory that cannot resolve them therefore fails here at construction, not on the first
        // call.
        if (userStateManagerModule == null || apiUsageUtil == null) {
            throw new IllegalStateException();
        }
        this.userStateManagerModule = userStateManagerModule;
        this.apiUsageUtil = apiUsageUtil;
    }

    @Override
    public ResultData<UserState> registerForStateChanges(IUserStateChangeListener listener) {
        ResultData<UserState> resultData = userStateManagerModule.registerForStateChanges(listener);
        // The module's result is audited whether it reports success or
        // GENERAL_ILLEGAL_PARAMETER_VALUE for a null listener.
        apiUsageUtil.sendAudit(resultData); //Audit
        return resultData;
    }

    @Override
    public void unregisterForStateChanges(IUserStateChangeListener listener) {
        userStateManagerModule.unregisterForStateChanges(listener);
        // The module's unregister returns nothing, so a SUCCESS Result is audited whenever that
        // call returns, whether or not the listener was registered.
        apiUsageUtil.sendAudit(new Result(Result.SUCCESS));
    }

    @Override
    public ResultData<UserState> getCurrentState() {
        ResultData<UserState> resultData = userStateManagerModule.getCurrentState();
        apiUsageUtil.sendAudit(resultData); //Audit
        return resultData;
    }
}
