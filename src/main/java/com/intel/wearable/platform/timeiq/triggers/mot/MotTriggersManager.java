/*
 * Fires MOT triggers when the user's motion type changes. It listens to the user-state manager
 * only while its storage holds triggers: starting or adding a trigger subscribes it, and the
 * cancel, triggered and overdue callbacks unsubscribe it once storage is empty. On each
 * motion-type change it asks storage for triggers matching the new and previous types, marks them
 * triggered through the base class and passes them to the trigger listener. A DURING trigger added
 * while the user is already in its motion type is handed to delayTrigger at once.
 */
package com.intel.wearable.platform.timeiq.triggers.mot;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.triggers.mot.MotTransition;
import com.intel.wearable.platform.timeiq.api.userstate.IUserStateChangeListener;
import com.intel.wearable.platform.timeiq.api.userstate.UserState;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateChanges;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateData;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateType;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.triggers.ABaseTriggersManager;
import com.intel.wearable.platform.timeiq.triggers.IManagersListener;
import com.intel.wearable.platform.timeiq.triggers.ITriggerLifeCycleListener;
import com.intel.wearable.platform.timeiq.triggers.TriggersListenerList;
import com.intel.wearable.platform.timeiq.userstate.IUserStateManagerModule;

import java.util.Collection;

/**
 * Manager for MOT triggers
 * its profile is "IBaseTriggersManager<MotTriggerInner>"
 */
public class MotTriggersManager extends
        ABaseTriggersManager<IMotTriggerStorage, MotTriggerInner> implements IUserStateChangeListener,
        IMotTriggersManager {

    private final IUserStateManagerModule m_userStateManager;
    /**
     * Static, so the lock is shared by every instance of this manager, while the registration flag
     * is per instance.
     */
    private static final Object m_lock = new Object();
    /**
     * Guards against subscribing twice or unsubscribing when not subscribed.
     */
    private boolean m_isRegistered = false;

    private MotTriggersManager(IMotTriggerStorage triggerStorage, IUserStateManagerModule userStateManager) {
        super(triggerStorage);
        m_userStateManager = userStateManager;
    }

    private MotTriggersManager(ClassFactory factory) {
        this(factory.resolve(IMotTriggerStorage.class), factory.resolve(IUserStateManagerModule.class));
    }

    public MotTriggersManager() {
        this(ClassFactory.getInstance());
    }

    /**
     * Starts the manager and registers for user state changes if triggers are stored.
     * @param managersListener - {@link IManagersListener} object that will dispatch the triggers to.
     * @param triggerLifeCycleListener
     */
    @Override
    public void start(IManagersListener managersListener, final ITriggerLifeCycleListener triggerLifeCycleListener) {
        super.start(managersListener, triggerLifeCycleListener);
        registerUserStateIfNeeded();
    }

    /**
     * Return the manager to line-up after restoring triggers from storage.
     * @param managersListener - {@link IManagersListener} object that will dispatch the triggers to.
     * @param triggerLifeCycleListener
     */
    @Override
    public void restartAfterRestore(IManagersListener managersListener, final ITriggerLifeCycleListener triggerLifeCycleListener) {
        // Restoring needs the same steps as starting: base start, then subscribe if restored
        // triggers exist.
        start(managersListener, triggerLifeCycleListener);
    }

    @Override
    protected boolean onTriggerAdded(MotTriggerInner trigger) {
        registerUserStateIfNeeded();
        // A DURING trigger would otherwise wait for a state change, which does not come if the
        // user is already in that motion type.
        if (trigger.getMotTransition() == MotTransition.DURING) {
            UserState currentState = m_userStateManager.currentState();
            // Any missing level of the current state yields null, which never matches the
            // trigger's type.
            UserStateData<MotType> userStateData = currentState == null ? null : currentState.getMot();
            MotType currentMotType = userStateData == null ? null : userStateData.getData();
            if (currentMotType != null && currentMotType.equals(trigger.getMotType())) {
                //For "during" we need to trigger since we entered the motionType
                delayTrigger(trigger.getId());
            }
        }
        return true;
    }

    @Override
    public void cancelTrigger(MotTriggerInner trigger) {
        unRegisterUserStateIfNeeded();
    }

    @Override
    protected void onTriggerSetAsTriggered(MotTriggerInner trigger) {
        unRegisterUserStateIfNeeded();
    }

    @Override
    protected void onTriggerSetAsOverdue(MotTriggerInner trigger) {
        unRegisterUserStateIfNeeded();
    }

    private void registerUserStateIfNeeded() {
        synchronized (m_lock) {
            // Check and register happen under the same lock so two concurrent additions cannot
            // both subscribe.
            if (m_isRegistered || m_triggerStorage.isEmpty()) {
                return;
            }
            register();
        }
    }

    private void register() {
        m_userStateManager.registerForStateChanges(this);
        m_isRegistered = true;
    }

    private void unRegisterUserStateIfNeeded() {
        synchronized (m_lock) {
            // Stays subscribed while any trigger remains in storage; only the last removal
            // unsubscribes.
            if (!m_isRegistered || !m_triggerStorage.isEmpty()) {
                return;
            }
            unregister();
        }
    }

    private void unregister() {
        m_userStateManager.unregisterForStateChanges(this);
        m_isRegistered = false;
    }

    @Override
    public void onStateChanged(UserState previousState, UserState currentState, UserStateChanges userStateChanges) {
        // Ignores changes to other parts of the user state.
        if (userStateChanges.isChanged(UserStateType.MOT)) {
            UserStateData<MotType> currentStateData = currentState == null ? null : currentState.getMot();
            UserStateData<MotType> prevStateData = previousState == null ? null : previousState.getMot();
            MotType currentMot = currentStateData == null ? null : currentStateData.getData();
            MotType previousMot = prevStateData == null ? null : prevStateData.getData();
            // The new type is the target and the previous type the source, matching the transition
            // rules of the storage query.
            Collection<TriggersListenerList<MotTriggerInner>> motTriggerInnerTriggerList = m_triggerStorage.getTriggersWithTypes(currentMot, previousMot);
            if (motTriggerInnerTriggerList == null || motTriggerInnerTriggerList.isEmpty()) {
                return;
            }
            // Dispatches the list returned by setAsTriggered, not the original query result.
            motTriggerInnerTriggerList = super.setAsTriggered(motTriggerInnerTriggerList);
            m_triggerListener.onTrigger(motTriggerInnerTriggerList);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribes without checking the flag or storage, since the manager is shutting down.
        unregister();
    }

     /* package */ boolean isRegistered() {
        return m_isRegistered;
    }
}
