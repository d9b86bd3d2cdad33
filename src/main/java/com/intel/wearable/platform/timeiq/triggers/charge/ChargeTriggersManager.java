/*
 * Fires charge triggers when the device's charging connection or low-battery flag matches what
 * each trigger waits for. A cached BatteryState snapshot links the paths: start and onTriggerAdded
 * read the device state directly and check triggers against the snapshot, while
 * onDeviceStateChange receives battery events after registration and fires every active trigger of
 * the matching types. Registration with the device state manager follows the active trigger count:
 * it is made when at least one active trigger exists and re-checked after cancel, trigger or
 * overdue so it is dropped once none remain, and dropping it clears the snapshot so the next added
 * trigger reads the device again.
 */
package com.intel.wearable.platform.timeiq.triggers.charge;

import com.intel.wearable.platform.timeiq.api.triggers.charge.ChargeTriggerType;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateListener;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateManager;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.BatteryStateInfo;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.ChargeMethod;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.DeviceStateData;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.DeviceStateType;
import com.intel.wearable.platform.timeiq.common.factory.CommonClassPool;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.ReceiverSensorsRequest;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.SensorModeRequest;
import com.intel.wearable.platform.timeiq.triggers.ABaseTriggersManager;
import com.intel.wearable.platform.timeiq.triggers.IManagersListener;
import com.intel.wearable.platform.timeiq.triggers.ITriggerLifeCycleListener;
import com.intel.wearable.platform.timeiq.triggers.TriggerStatus;
import com.intel.wearable.platform.timeiq.triggers.TriggersListenerList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

public class ChargeTriggersManager extends ABaseTriggersManager<IChargeTriggerStorage,ChargeTriggerInner> implements IDeviceStateListener,IChargeTriggersManager {

    private final IDeviceStateManager m_deviceStateManager;

    private final static String TAG = "TSO " + ChargeTriggersManager.class.getSimpleName();
    /**
     * Guards the check-then-register and check-then-unregister steps on m_isRegistered; being
     * static, it is shared by every instance.
     */
    private final static Object m_lock = new Object();
    private boolean m_isRegistered = false;
    private final ITSOLogger            m_logger;
    /**
     * Last known battery snapshot; null means unknown, and the immediate checks in start and
     * onTriggerAdded do nothing while it stays null.
     */
    private BatteryState m_prevBatteryState = null;

    /**
     * Two flags per snapshot: whether the device reports a low battery, and whether any charge
     * method other than NA is present.
     */
    private class BatteryState {
        private boolean isBatteryLow;
        private boolean isConnected;

        public BatteryState(boolean isBatteryLow, boolean isConnected) {
            this.isBatteryLow = isBatteryLow;
            this.isConnected = isConnected;
        }
    }

    public ChargeTriggersManager() {
        this(ClassFactory.getInstance());
    }

    private ChargeTriggersManager(ClassFactory classFactory) {
        this(classFactory.resolve(IDeviceStateManager.class),
                classFactory.resolve(IChargeTriggerStorage.class),
                CommonClassPool.getTSOLogger());
    }

    /**
     * All dependencies are injected here; the public constructor resolves them from the class
     * factory and takes the logger from the common pool.
     */
    private ChargeTriggersManager(IDeviceStateManager m_deviceStateManager, IChargeTriggerStorage m_triggerStorage, ITSOLogger logger) {
        super(m_triggerStorage);
        this.m_deviceStateManager = m_deviceStateManager;
        this.m_logger = logger;
    }

    @Override
    public void start(IManagersListener managersListener, ITriggerLifeCycleListener triggerLifeCycleListener) {
        super.start(managersListener,triggerLifeCycleListener);
        // Order matters: the snapshot must be taken before triggerAllActiveTriggers, which returns
        // at once without one.
        registerChargeChangeIfNeeded();
        updateBatteryState();

        triggerAllActiveTriggers();
    }

    @Override
    public void restartAfterRestore(IManagersListener managersListener, ITriggerLifeCycleListener triggerLifeCycleListener) {
        // Restoring goes through the same start path, so restored active triggers are checked
        // against the current device state.
        start(managersListener, triggerLifeCycleListener);
    }

    private void triggerAllActiveTriggers() {
        if (m_prevBatteryState == null) {
            return;
        }
        Collection<ChargeTriggerInner> activeTriggers = m_triggerStorage.getAllTriggersByStatus(EnumSet.of(TriggerStatus.ACTIVE));
        for (ChargeTriggerInner chargeTriggerInner : activeTriggers) {
            triggerTriggerIfStateIsAppropriate(chargeTriggerInner);
        }
    }

    private void registerChargeChangeIfNeeded() {

        m_logger.d(TAG,"registerChargeChangeIfNeeded");
        synchronized (m_lock) {
            // Registers only when not yet registered and at least one trigger is ACTIVE, so a
            // second call adds no second listener.
            if (m_isRegistered == false && m_triggerStorage.getAllTriggersByStatus(EnumSet.of(TriggerStatus.ACTIVE)).size() > 0) {
                register();
            }
        }
    }

    private void register() {
        ReceiverSensorsRequest request = new ReceiverSensorsRequest();
        request.addSensorSingleRequest(SensorType.BATTERY, new SensorModeRequest(30000L));

        // register to the deviceStateManager
        m_logger.d(TAG,"registerChargeChangeIfNeeded - registerReceiverOnSpecificSensors");

        // From here on, battery changes arrive in onDeviceStateChange.
        m_deviceStateManager.registerListener(this);
        m_isRegistered = true;
    }

    private void unRegisterChargeChangeIfNeeded() {
        synchronized (m_lock) {
            // Drops the listener only once no ACTIVE triggers remain; called after a trigger is
            // cancelled, triggered or set overdue.
            if (m_isRegistered == true && m_triggerStorage.getAllTriggersByStatus(EnumSet.of(TriggerStatus.ACTIVE)).size() == 0) {
                unregister();
            }
        }
    }
    private void unregister() {
        m_deviceStateManager.unRegisterListener(this);
        // Clearing the snapshot makes onTriggerAdded read the device state again before its
        // immediate check.
        m_prevBatteryState = null;
        m_isRegistered = false;
    }

    @Override
    protected boolean onTriggerAdded(ChargeTriggerInner trigger){
        m_logger.d(TAG,"onTriggerAdded");

        // Without a snapshot, read the device first so the new trigger can fire at once if its
        // condition already holds.
        if (m_prevBatteryState == null) {
            updateBatteryState();
        }

        triggerTriggerIfStateIsAppropriate(trigger);

        registerChargeChangeIfNeeded();
        return true;
    }

    private void updateBatteryState() {
        ChargeMethod chargingMethod = m_deviceStateManager.getChargingMethod();
        boolean isBatteryLow = m_deviceStateManager.isBatteryLow();
        // Any method other than NA counts as connected; for example NA with a low battery yields
        // low true and connected false, which matches NOT_CHARGING and BATTERY_LOW.
        boolean isConnected = chargingMethod != ChargeMethod.NA;
        // A null charging method leaves the previous snapshot, possibly null, unchanged.
        if (chargingMethod != null) {
            m_prevBatteryState = new BatteryState(isBatteryLow, isConnected);
        }
    }

    private void triggerTriggerIfStateIsAppropriate(ChargeTriggerInner trigger) {
        if (m_prevBatteryState == null || trigger == null) {
            return;
        }

        ChargeTriggerType chargeTriggerType = trigger.getChargeTriggerType();
        // Each type is tested against one flag: CHARGING needs connected, NOT_CHARGING needs not
        // connected, BATTERY_OK needs not low, BATTERY_LOW needs low; a null type or any other
        // type returns without firing.
        if ( (chargeTriggerType == null) ||
                !((chargeTriggerType == ChargeTriggerType.CHARGING && m_prevBatteryState.isConnected == true)||
                  (chargeTriggerType == ChargeTriggerType.NOT_CHARGING && m_prevBatteryState.isConnected == false)||
                  (chargeTriggerType == ChargeTriggerType.BATTERY_OK && m_prevBatteryState.isBatteryLow == false)||
                  (chargeTriggerType == ChargeTriggerType.BATTERY_LOW && m_prevBatteryState.isBatteryLow == true))
                ) {
            return;
        }
        // Only the trigger id is passed on, to the base class's delayTrigger.
        delayTrigger(trigger.getId());
    }


    @Override
    public void cancelTrigger(ChargeTriggerInner trigger) {
        m_logger.d(TAG,"cancelTrigger");
        // Cancelling only re-checks whether the device listener can be dropped.
        unRegisterChargeChangeIfNeeded();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters unconditionally after base teardown, which also clears the snapshot.
        unregister();
    }

    @Override
    protected void onTriggerSetAsTriggered(ChargeTriggerInner trigger) {
        unRegisterChargeChangeIfNeeded();
    }

    @Override
    protected void onTriggerSetAsOverdue(ChargeTriggerInner trigger) {
        m_logger.d(TAG,"onTriggerSetAsOverdue");
        unRegisterChargeChangeIfNeeded();
    }

    @Override
    synchronized public <T extends DeviceStateData> void onDeviceStateChange(T stateData, List<DeviceStateType> deviceStateTypeList) {
        for (DeviceStateType deviceStateType : deviceStateTypeList) {
            switch (deviceStateType) {
                case BATTERY_CHARGE:
                case BATTERY_LEVEL:
                    // The data is cast to BatteryStateInfo for both battery types; other state
                    // types in the list are ignored, and a list holding both battery types runs
                    // the check twice with the same data.
                    BatteryStateInfo batteryStateData = (BatteryStateInfo) stateData.getData();


                    boolean newBatteryState = batteryStateData.isBatteryLow();
                    boolean isConnected = batteryStateData.getChargeMethod() != ChargeMethod.NA;

                    // Triggers are checked before the snapshot is replaced, so the check still
                    // sees the previous snapshot.
                    checkTriggersAndTriggerIfNeeded(newBatteryState, isConnected);

                    // update prev battery state
                    m_prevBatteryState = new BatteryState(newBatteryState, isConnected);

                    break;
            }

        }
    }

    private void checkTriggersAndTriggerIfNeeded(boolean newBatteryState, boolean connected) {
        // Always queries one charge type and one battery type: for example, connected with a low
        // battery gathers the active CHARGING and BATTERY_LOW triggers.
        ChargeTriggerType chargeTriggerType = connected ? ChargeTriggerType.CHARGING : ChargeTriggerType.NOT_CHARGING;

        ArrayList<TriggersListenerList<ChargeTriggerInner>> triggerListenerList = new ArrayList<>();

        //check for charge
        triggerListenerList.addAll(m_triggerStorage.getTriggersWithType(chargeTriggerType));

        // if m_prevBatteryState is null then collect the BATTERY_LOW or BATTERY_OK triggers that match the flag
        if (m_prevBatteryState == null) {
            triggerListenerList.addAll(m_triggerStorage.getTriggersWithType(newBatteryState ? ChargeTriggerType.BATTERY_LOW : ChargeTriggerType.BATTERY_OK));
        } else {
            //collect the BATTERY_LOW triggers if the battery is low
            if (newBatteryState) {
                triggerListenerList.addAll(m_triggerStorage.getTriggersWithType(ChargeTriggerType.BATTERY_LOW));
            }

            //collect the BATTERY_OK triggers if the battery is ok
            if (newBatteryState == false) {
                triggerListenerList.addAll(m_triggerStorage.getTriggersWithType(ChargeTriggerType.BATTERY_OK));
            }
        }

        // The collected entries are listener lists from the storage; all of them are marked and
        // announced together.
        triggerTriggers(triggerListenerList);
    }

    private void triggerTriggers(Collection<TriggersListenerList<ChargeTriggerInner>> triggerListenerList) {
        if (triggerListenerList != null && triggerListenerList.isEmpty() == false) {
            // Marking as triggered happens before the listener is told, and the listener receives
            // the list returned by setAsTriggered rather than the collected one.
            triggerListenerList = super.setAsTriggered(triggerListenerList);
            m_triggerListener.onTrigger(triggerListenerList);
        }
    }

    boolean isRegistered() {
        // Package-private, letting same-package code observe registration state.
        return m_isRegistered;
    }
}
