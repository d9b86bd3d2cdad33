package com.intel.wearable.platform.timeiq.ttlAlerts;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.ttlAlerts.repository.TSOAlertInner;

/**
 *
 * Mechanism which invokes listener in case of mot change
 * Makes sure that
 * 1. in case there are no walking alerts - mot change will not be reported
 * 2. in case we have walking alerts and (one of them is in waiting state)
 *     only then user state module mot change event would indicate
 *     a recalculation
 */
public interface ITSOAlertsMotChangeListener {

    /**
     * Registers an user state listener with alertsMotChange handler
     */
    void registerUserStateIfNeeded(IAlertsOnMotChangeListener handler);

    /**
     * Unregisters user state listener when no walking alerts remain
     */
    void unRegisterUserStateIfNeeded();

    /**
     * The shown implementation returns true only for WALK alerts in WAITING state.
     */
    boolean isAlertValidForReCalc(TSOAlertInner alert);

    /**
     * Null on either side is accepted; the shown implementation then returns false.
     */
    boolean isMotChangeValidForReCalc(MotType previousMot, MotType currentMot);

    /**
     * Unregisters whether or not WALK alerts remain.
     */
    void unregister();
}
