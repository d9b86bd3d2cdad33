/*
 * Registers the alert engine, provider, repository, notification and wake-up calculators and the
 * motion-change listener with a ClassFactory, so later resolve calls for those interfaces get
 * these implementations. The testing variant reuses the general set and then points the repository
 * interface at the debug repository.
 */
package com.intel.wearable.platform.timeiq.ttlAlerts.factory;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.ITSOAlertsEngine;
import com.intel.wearable.platform.timeiq.ttlAlerts.ITSOAlertProvider;
import com.intel.wearable.platform.timeiq.ttlAlerts.ITSOAlertsMotChangeListener;
import com.intel.wearable.platform.timeiq.ttlAlerts.TSOAlertsEngineImpl;
import com.intel.wearable.platform.timeiq.ttlAlerts.TSOAlertsMotChangeListener;
import com.intel.wearable.platform.timeiq.ttlAlerts.TSOAlertsProviderImpl;
import com.intel.wearable.platform.timeiq.ttlAlerts.nextNotificationCalculator.INextNotificationCalculator;
import com.intel.wearable.platform.timeiq.ttlAlerts.nextNotificationCalculator.NextNotificationCalculator;
import com.intel.wearable.platform.timeiq.ttlAlerts.nextWakeUpCalculator.INextWakeUpCalculator;
import com.intel.wearable.platform.timeiq.ttlAlerts.nextWakeUpCalculator.NextWakeUpCalculatorNaiveImpl;
import com.intel.wearable.platform.timeiq.ttlAlerts.repository.AlertsRepository;
import com.intel.wearable.platform.timeiq.ttlAlerts.repository.AlertsRepositoryDebug;
import com.intel.wearable.platform.timeiq.ttlAlerts.repository.ITSOAlertsRepository;

public class TtlAlertsProviderFactoryInitializer {
    /**
     * Each call maps one interface to one class; these must be registered before any class here
     * that resolves them in its default constructor.
     */
    public static void initFactoryGeneral(ClassFactory classFactory) {
        classFactory.register(ITSOAlertsEngine.class, TSOAlertsEngineImpl.class);
        classFactory.register(ITSOAlertProvider.class, TSOAlertsProviderImpl.class);
        classFactory.register(ITSOAlertsRepository.class, AlertsRepository.class);
        classFactory.register(INextNotificationCalculator.class, NextNotificationCalculator.class);
        classFactory.register(INextWakeUpCalculator.class, NextWakeUpCalculatorNaiveImpl.class);
        classFactory.register(ITSOAlertsMotChangeListener.class, TSOAlertsMotChangeListener.class);
    }

    // Same as initFactoryGeneral, but with the debug alerts repository
    public static void initFactoryGeneral4Testing(ClassFactory classFactory) {
        initFactoryGeneral(classFactory);
        // Runs after the general registration so that the debug repository is the last mapping
        // made for ITSOAlertsRepository.
        classFactory.register(ITSOAlertsRepository.class, AlertsRepositoryDebug.class);
    }
}
