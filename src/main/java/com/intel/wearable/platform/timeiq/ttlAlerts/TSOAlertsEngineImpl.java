/*
 * Implements the alerts engine by forwarding each call unchanged to one ITSOAlertProvider, taken
 * from ClassFactory by the no-argument constructor or passed in directly. No state is kept here
 * besides that provider, so init, call order and null handling are all up to the provider.
 */
package com.intel.wearable.platform.timeiq.ttlAlerts;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.ITSOAlertListener;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.ITSOAlertsEngine;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.TSOAlert;

import java.util.List;

/**
 * represents dependency injection impl
 * for {@link ITSOAlertsEngine} interface
 */
public class TSOAlertsEngineImpl implements ITSOAlertsEngine {

    private final ITSOAlertProvider m_tsoAlertProvider;

    public TSOAlertsEngineImpl() {
        m_tsoAlertProvider = ClassFactory.getInstance().resolve(ITSOAlertProvider.class);
    }

    /**
     * Lets a provider be supplied directly, for example a test double; the argument is stored as
     * given, with no null check.
     */
    public TSOAlertsEngineImpl(ITSOAlertProvider tsoAlertProvider) {
        m_tsoAlertProvider = tsoAlertProvider;
    }

    @Override
    public void addAlert(TSOAlert alert) {
        m_tsoAlertProvider.addAlert(alert);
    }

    @Override
    public void initAlertsProvider(ITSOAlertListener callback) {
        m_tsoAlertProvider.init(callback);
    }

    @Override
    public List<TSOAlert> getAllAlerts() {
        return m_tsoAlertProvider.getAllAlerts();
    }

    @Override
    public TSOAlert getAlertWithId(String alertId) {
        return m_tsoAlertProvider.getAlertWithId(alertId);
    }

    @Override
    public boolean removeAlert(String alertId) {
        return m_tsoAlertProvider.removeAlert(alertId);
    }

    @Override
    public boolean removeAllAlerts() {
        return m_tsoAlertProvider.removeAllAlerts();
    }

    @Override
    public Long getNextReminderTimeDiff(String alertId) {
        return m_tsoAlertProvider.getNextReminderTimeDiff(alertId);
    }

    @Override
    public void onDestroy() {
        m_tsoAlertProvider.onDestroy();
    }

}
