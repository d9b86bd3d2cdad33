/*
 * Manager module with no upstream source, whose state changes only when debugSetState is called.
 * That call uses the same compare-and-notify path as real states. Registration and current-state
 * queries behave as in UserStateManagerModule, but nothing is audited.
 */
package com.intel.wearable.platform.timeiq.userstate;

import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.userstate.IUserStateChangeListener;
import com.intel.wearable.platform.timeiq.api.userstate.UserState;

/**
 * the class responsible of creating user state timeline - for debug
 */
public class UserStateManagerModuleDebug extends BaseUserStateChangeProvider implements IUserStateManagerModule {

    //region c'tor
    public UserStateManagerModuleDebug(){
        super();
    }
    //endregion

    //region debug
    public void debugSetState(UserState state){
        // A state that compare finds unchanged is ignored, so listeners hear only of real changes.
        // The current state stays null until the first accepted call.
        onNewState(state);
    }
    //endregion

    //region IUserStateManagerModule
    @Override
    public ResultData<UserState> registerForStateChanges(IUserStateChangeListener listener) {
        ResultData<UserState> result;
        if (listener != null) {
            UserState state = registerForChanges(listener);
            result = new ResultData<UserState>(ResultCode.SUCCESS, state);
        } else {
            result = new ResultData<UserState>(ResultCode.GENERAL_ILLEGAL_PARAMETER_VALUE, "listener cannot be null", null);
        }

        return result;
    }

    @Override
    public void unregisterForStateChanges(IUserStateChangeListener listener) {
        unregisterForChanges(listener);
    }

    @Override
    public ResultData<UserState> getCurrentState() {
        // Returns SUCCESS with null data if debugSetState has not yet set a state.
        return new ResultData<UserState>(ResultCode.SUCCESS, currentState());
    }
    //endregion
}
