/*
 * Listens to user-state changes on behalf of the alerts and turns a switch away from driving into
 * per-alert recalculation requests. registerUserStateIfNeeded subscribes to the user-state manager
 * only while the repository holds at least one walking alert, and unRegisterUserStateIfNeeded
 * drops the subscription once none remains; both run under one lock, as does unregister. On a
 * qualifying change, onStateChanged calls the stored callback once for each walking alert in the
 * WAITING state, or tries to unsubscribe when there is no callback or no alert.
 */
package com.intel.wearable.platform.timeiq.ttlAlerts;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.platform.timeiq.api.userstate.IUserStateChangeListener;
import com.intel.wearable.platform.timeiq.api.userstate.UserState;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateChanges;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateData;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateType;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.ttlAlerts.repository.AlertState;
import com.intel.wearable.platform.timeiq.ttlAlerts.repository.ITSOAlertsRepository;
import com.intel.wearable.platform.timeiq.ttlAlerts.repository.TSOAlertInner;
import com.intel.wearable.platform.timeiq.userstate.IUserStateManagerModule;

import java.util.List;

/**
 * Takes care of
 * Mechanism invokes callback registration as required and upon mot change
 */
public class TSOAlertsMotChangeListener implements IUserStateChangeListener, ITSOAlertsMotChangeListener {

    private final ITSOAlertsRepository m_alertRepository;
    private final IUserStateManagerModule m_userStateManager;
    /**
     * Callback for the current subscription; null before register and after any unregister, and
     * onStateChanged checks for that before calling it.
     */
    private IAlertsOnMotChangeListener m_alertsMotChangeListener;
    /**
     * Static, so every instance of this class shares one lock and the register and unregister
     * paths of all instances are serialized together.
     */
    private static final Object m_lock = new Object();
    /**
     * Prevents subscribing twice; set only by register and cleared only by
     * unregisterNotSynchronized.
     */
    private boolean m_isRegistered = false; //indicator for register/unregister


    public TSOAlertsMotChangeListener(ITSOAlertsRepository alertsRepository, IUserStateManagerModule userStateManager) {
        m_alertRepository = alertsRepository;
        m_userStateManager = userStateManager;
    }

    public TSOAlertsMotChangeListener() {
        this(ClassFactory.getInstance().resolve(ITSOAlertsRepository.class),
                ClassFactory.getInstance().resolve(IUserStateManagerModule.class));
    }

    @Override
    public void registerUserStateIfNeeded(IAlertsOnMotChangeListener callback) {
        synchronized (m_lock) {
            // Already subscribed: the earlier callback is kept and the new one is ignored until an
            // unregister clears it.
            if (m_isRegistered) {
                return;
            }

            List<TSOAlertInner> alerts = m_alertRepository.getAllAlertsData();
            if (!alerts.isEmpty()) {
                boolean shouldRegister = false;
                for (TSOAlertInner alertInner : alerts) {
                    // getAlert is dereferenced without a null check, so each stored wrapper is
                    // expected to hold an alert.
                    if (alertInner.getAlert().getPreferredTransportType() == TransportType.WALK) {
                        shouldRegister = true; // at least one alert which requires registration
                        break;
                    }
                }

                if (shouldRegister) { //since at least one alert requires registration
                    register(callback);
                }
            }
        }
    }

    private void register(IAlertsOnMotChangeListener callback) {
        m_alertsMotChangeListener = callback;
        // The callback is stored before subscribing, so a state change that arrives right after
        // registration finds it set.
        m_userStateManager.registerForStateChanges(this);
        m_isRegistered = true;
    }

    @Override
    public void unRegisterUserStateIfNeeded() {
        synchronized (m_lock) {
            if (m_isRegistered) {
                List<TSOAlertInner> alerts = m_alertRepository.getAllAlertsData();
                // Starts true so an empty repository leads to unsubscribing, while a single
                // walking alert keeps the subscription.
                boolean shouldUnregister = true;  //no alerts at all
                if (!alerts.isEmpty()) {
                    for (TSOAlertInner alert : alerts) {
                        if (alert.getAlert().getPreferredTransportType() == TransportType.WALK) {
                            shouldUnregister = false; //at least one alert is valid for registration
                            break;
                        }
                    }
                }
                if (shouldUnregister) {
                    unregisterNotSynchronized();
                }
            }
        }
    }

    /**
     * Unsubscribes whatever alerts remain, and runs even when not currently registered.
     */
    @Override
    public void unregister() {
        synchronized (m_lock) {
            unregisterNotSynchronized();
        }
    }

    /**
     * Caller must hold m_lock; the manager is told to drop this listener before the flag and
     * callback are cleared.
     */
    private void unregisterNotSynchronized() {
        m_userStateManager.unregisterForStateChanges(this);
        m_isRegistered = false;
        m_alertsMotChangeListener = null;
    }

    @Override
    public void onStateChanged(UserState prevState, UserState newUserState, UserStateChanges userStateChanges) {
        //upon mot change event from user state we refresh alerts
        if (userStateChanges.isChanged(UserStateType.MOT)) {
            // Either state or its MOT data may be null, and each null collapses to a null MotType;
            // a null on either side makes the change not qualify.
            UserStateData<MotType> mot = newUserState == null ? null : newUserState.getMot();
            UserStateData<MotType> prevMot = prevState == null ? null : prevState.getMot();
            MotType prevMotType = prevMot == null ? null : prevMot.getData();
            MotType motType = mot == null ? null : mot.getData();
            boolean validForAlertRecalc = isMotChangeValidForReCalc(prevMotType, motType);

            if (validForAlertRecalc) {
                //check if there are alerts to make a recalc logic
                List<TSOAlertInner> alerts = m_alertRepository.getAllAlertsData();
                // With no callback or no alerts there is nothing to notify;
                // unRegisterUserStateIfNeeded then unsubscribes only if no walking alert remains.
                if (m_alertsMotChangeListener == null || alerts == null || alerts.isEmpty()) {
                    //make sure we unregister
                    unRegisterUserStateIfNeeded();
                    return;
                } else {
                    // Example: alerts A (WALK, WAITING), B (WALK, another state) and C (CAR,
                    // WAITING) lead to exactly one onMotChange call, carrying A's id.
                    for (TSOAlertInner alert : alerts) {
                        if (isAlertValidForReCalc(alert)) {
                            m_alertsMotChangeListener.onMotChange(alert.getAlert().getId());
                        }
                    }

                }
            }

        }
    }

    /**
     * Example: CAR to WALK returns true, while WALK to CAR, CAR to CAR, or a null previous mode
     * returns false.
     */
    @Override
    public boolean isMotChangeValidForReCalc(MotType prevMotType, MotType motType) {
        //only a change from driving to public transport, walking or stationary triggers a recalculation
        return (prevMotType == MotType.CAR) &&
                (motType == MotType.PUBLIC_TRANSPORT || motType == MotType.WALK || motType == MotType.STATIONARY);
    }

    /**
     * Both conditions must hold, so walking alerts that have left WAITING and waiting alerts for
     * other transport types are skipped.
     */
    @Override
    public boolean isAlertValidForReCalc(TSOAlertInner alert) {
        //criteria. only when user walking
        //when alert in state is waiting
        return alert.getAlert().getPreferredTransportType() == TransportType.WALK
                && alert.getState() == AlertState.WAITING;
    }

}
