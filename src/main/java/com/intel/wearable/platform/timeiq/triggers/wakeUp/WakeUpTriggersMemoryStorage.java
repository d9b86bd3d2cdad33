/*
 * In-memory wake-up trigger storage. List handling comes from the base memory storage, and both
 * wake-up queries pass its inherited m_data, together with the time and wake-up utilities, to
 * WakeUpDataHelper.
 */
package com.intel.wearable.platform.timeiq.triggers.wakeUp;

import com.intel.wearable.platform.timeiq.api.triggers.wakeUp.IWakeUpUtils;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.triggers.ABaseTriggersMemoryStorage;
import com.intel.wearable.platform.timeiq.triggers.TriggersListenerList;

import java.util.Collection;

public class WakeUpTriggersMemoryStorage extends ABaseTriggersMemoryStorage<WakeUpTriggerInner> implements IWakeUpTriggerStorage {
    private final ITSOTimeUtil timeUtil;
    private final IWakeUpUtils wakeUpUtils;

    /**
     * Resolves both utilities from the global ClassFactory; the private constructor receives them
     * directly.
     */
    public WakeUpTriggersMemoryStorage() {
        this(ClassFactory.getInstance());
    }

    private WakeUpTriggersMemoryStorage(ClassFactory classFactory) {
        this(classFactory.resolve(ITSOTimeUtil.class), classFactory.resolve(IWakeUpUtils.class));
    }

    private WakeUpTriggersMemoryStorage(ITSOTimeUtil timeUtil, IWakeUpUtils wakeUpUtils) {
        super();
        this.timeUtil = timeUtil;
        this.wakeUpUtils = wakeUpUtils;
    }

    @Override
    public Collection<TriggersListenerList<WakeUpTriggerInner>> getTriggersWithWakeUpDate(long currentTimeMillis) {
        // Filters on the day of the currentTimeMillis supplied by the caller, not on a clock read
        // here.
        return WakeUpDataHelper.getTriggersWithWakeUpDate(this, m_data, timeUtil, currentTimeMillis);
    }

    @Override
    public Collection<TriggersListenerList<WakeUpTriggerInner>> getOverdueWakeUpTriggers() {
        // Overdue is judged by IWakeUpUtils against the wake-up date of each active trigger.
        return WakeUpDataHelper.getOverdueWakeUpTriggers(this, m_data,wakeUpUtils);
    }
}
