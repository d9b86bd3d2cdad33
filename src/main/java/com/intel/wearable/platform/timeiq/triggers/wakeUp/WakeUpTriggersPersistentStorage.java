/*
 * Persistent wake-up trigger storage. Storing comes from the base persistent storage, and the two
 * wake-up queries delegate to WakeUpDataHelper exactly as the in-memory storage does. getClassType
 * names the stored element type.
 */
package com.intel.wearable.platform.timeiq.triggers.wakeUp;

import com.intel.wearable.platform.timeiq.api.triggers.wakeUp.IWakeUpUtils;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.triggers.ABaseTriggersPersistentStorage;
import com.intel.wearable.platform.timeiq.triggers.TriggersListenerList;

import java.util.Collection;

public class WakeUpTriggersPersistentStorage extends ABaseTriggersPersistentStorage<WakeUpTriggerInner> implements IWakeUpTriggerStorage {

    private final ITSOTimeUtil timeUtil;
    private final IWakeUpUtils wakeUpUtils;

    /**
     * Resolves both utilities from the global ClassFactory, as the in-memory storage does.
     */
    public WakeUpTriggersPersistentStorage() {
        this(ClassFactory.getInstance());
    }

    private WakeUpTriggersPersistentStorage(ClassFactory classFactory) {
        this(classFactory.resolve(ITSOTimeUtil.class), classFactory.resolve(IWakeUpUtils.class));
    }

    private WakeUpTriggersPersistentStorage(ITSOTimeUtil timeUtil, IWakeUpUtils wakeUpUtils) {
        super();
        this.timeUtil = timeUtil;
        this.wakeUpUtils = wakeUpUtils;
    }

    @Override
    public Collection<TriggersListenerList<WakeUpTriggerInner>> getTriggersWithWakeUpDate(long currentTimeMillis) {
        // Filters the inherited m_data while holding its lock, then groups the matches per
        // listener through this storage.
        return WakeUpDataHelper.getTriggersWithWakeUpDate(this, m_data, timeUtil, currentTimeMillis);
    }

    @Override
    public Collection<TriggersListenerList<WakeUpTriggerInner>> getOverdueWakeUpTriggers() {
        // Uses the same overdue rule that the manager applies to a newly added trigger.
        return WakeUpDataHelper.getOverdueWakeUpTriggers(this, m_data,wakeUpUtils);
    }

    @Override
    public Class<WakeUpTriggerInner> getClassType() {
        // Must match the type argument given to the base persistent storage.
        return WakeUpTriggerInner.class;
    }
}
