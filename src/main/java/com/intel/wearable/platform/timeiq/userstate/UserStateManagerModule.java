/*
 * Last stage of the state chain: it listens to the filter, keeps the latest state the filter
 * reports, and republishes that state to API listeners. States flow from the monitor to the filter
 * to this module. onNewState drops states with no changes. Each accepted state is first sent to
 * listeners and then recorded with the audit manager. Its IUserStateManagerModule calls wrap
 * registration and the current state in ResultData.
 */
package com.intel.wearable.platform.timeiq.userstate;

import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.userstate.IUserStateChangeListener;
import com.intel.wearable.platform.timeiq.api.userstate.UserState;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateChanges;
import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.eAuditLabels;
import com.intel.wearable.platform.timeiq.userstate.audit.UserStateAudit;

/**
 * the class responsible of creating user state timeline
 */
public class UserStateManagerModule extends BaseUserStateChangeProvider implements IUserStateChangeListener, IUserStateManagerModule {

    protected final IUserStateFilter m_stateFilter;
    protected final IAuditManager m_auditManager;

    //region c'tor
    public UserStateManagerModule(){
        this(ClassFactory.getInstance());
    }
    private UserStateManagerModule(ClassFactory factory) {
        this(factory.resolve(IUserStateFilter.class), factory.resolve(IAuditManager.class));
    }
    public UserStateManagerModule(IUserStateFilter stateFilter, IAuditManager auditManager) {
        m_stateFilter = stateFilter;
        // m_auditManager must be set before onNewState runs, because the overridden
        // notifyStateChanged audits through it. The first accepted state has a null previous
        // state, so it is audited as initial.
        m_auditManager = auditManager;
        if (m_stateFilter != null)
            onNewState(m_stateFilter.registerForChanges(this));
    }
    //endregion

    //region IUserStateChangeListener
    @Override
    public void onStateChanged(UserState prevState, UserState newState, UserStateChanges changes) {
        // The filter's prevState and changes are discarded, and onNewState computes them again
        // against this module's own current state.
        onNewState(newState);
    }
    //endregion

    //region IUserStateManagerModule
    @Override
    public ResultData<UserState> registerForStateChanges(IUserStateChangeListener listener) {
        ResultData<UserState> result;
        // A null listener is refused with GENERAL_ILLEGAL_PARAMETER_VALUE and null data. Otherwise
        // the result is SUCCESS carrying the current state, which may still be null.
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
        // Always SUCCESS, even before any state has been accepted, when the data is null.
        return new ResultData<UserState>(ResultCode.SUCCESS, currentState());
    }
    //endregion

    @Override
    protected void notifyStateChanged(UserState prevState, UserState newState, UserStateChanges changes) {
        // Called from onNewState under m_stateSync, so the audit also runs inside that lock.
        // isInitial is true only when there was no previous state.
        super.notifyStateChanged(prevState, newState, changes); // notify listeners first

        // audit the new state
        auditState(newState, changes, prevState == null);
    }

    protected void auditState(UserState newState, UserStateChanges changes, boolean isInitial){
        // Without an audit manager the change is still delivered to listeners; only the audit
        // record is skipped.
        if (m_auditManager != null) {
            UserStateAudit audit = new UserStateAudit(newState,changes,isInitial);
            m_auditManager.audit(audit, eAuditLabels.USER_STATE);
        }
    }
}
