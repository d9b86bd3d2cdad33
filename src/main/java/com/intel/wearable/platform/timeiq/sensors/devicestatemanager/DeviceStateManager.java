/*
 * Keeps the current device state (battery, network, send-data flag, time zone, location services)
 * up to date from sensor samples and tells registered listeners what changed. Sensor samples
 * arrive through onDataReceivedInternal, which sends device-state samples to the network and time
 * zone handlers and battery samples to the battery handler. Each handler compares the sample with
 * the stored state, updates it, builds a list of changed DeviceStateType values and passes a
 * DeviceStateData with that list to every listener. Error-state messages from the internal message
 * engine, received in onReceive, start or stop server polling and post server up or down messages.
 * The first sample also pulls the most recent sample of the other sensor kind, so battery and
 * network state are both set early.
 */
package com.intel.wearable.platform.timeiq.sensors.devicestatemanager;

import com.intel.wearable.platform.timeiq.api.common.errorstatehandling.ErrorStateMsg;
import com.intel.wearable.platform.timeiq.api.common.errorstatehandling.ErrorStateType;
import com.intel.wearable.platform.timeiq.api.common.errorstatehandling.IErrorStateManager;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessageListener;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.MessageType;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateListener;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateManager;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.WorkMode;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.BatteryStateInfo;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.ChargeMethod;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.DeviceStateData;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.DeviceStateType;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.LocationServicesStateInfo;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.NetworkStateInfo;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.common.messagehandler.IExternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.IInternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.InnerMessageType;
import com.intel.wearable.platform.timeiq.common.messagehandler.MessageImpl;
import com.intel.wearable.platform.timeiq.common.network.http.IServerConnectionMonitor;
import com.intel.wearable.platform.timeiq.common.network.http.ServerState;
import com.intel.wearable.platform.timeiq.common.system.device.devicebatterysaver.IPowerSaveMode;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.internalApi.sensors.ISensorsEngine;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorStatusData;
import com.intel.wearable.platform.timeiq.permissions.IPermissionsManager;
import com.intel.wearable.platform.timeiq.permissions.PermissionType;
import com.intel.wearable.platform.timeiq.sensors.datatypes.battery.BatteryLeverInfoData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.devicestate.DeviceStateSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.devicestate.NetworkState;
import com.intel.wearable.platform.timeiq.sensors.datatypes.devicestate.TimeZoneState;
import com.intel.wearable.platform.timeiq.sensors.datatypes.location.LocationServicesStatus;
import com.intel.wearable.platform.timeiq.sensors.engine.ASensorDataReceiver;
import com.intel.wearable.platform.timeiq.sensors.engine.ISensorDataReceiver;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.ReceiverSensorsRequest;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.SensorModeRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicReference;

public class DeviceStateManager extends ASensorDataReceiver implements IMessageListener, IDeviceStateManager,
        ISensorDataReceiver {
    /**
     * Log tag used in every debug and error line written by this class.
     */
    private static final String TAG = DeviceStateManager.class.getSimpleName();

    /**
     * Copy-on-write set, so listeners can be added or removed while another thread is going
     * through them in updateOnChange, and removing inside the loop in unRegisterListener does not
     * break that loop.
     */
    private Set<IDeviceStateListener> m_deviceStateListeners = new CopyOnWriteArraySet<IDeviceStateListener>();

    /**
     * Timestamp of the latest sensor sample; -1 means no sample has arrived yet, which starts the
     * missing-first-sample fetch and makes isServerConnected report true.
     */
    private long m_currentTimeStamp = -1;
    private long m_recentGPSFixTimeStamp = -1;

    /**
     * Stored network flags (available, wifi, roaming, send data) that processNetworkChanges and
     * checkSendDataOverNetwork compare against and then overwrite.
     */
    NetworkStateInfo m_networkStateInfo = new NetworkStateInfo();

    /**
     * Stored battery level, charge method and low flag; processBatteryChanges compares new samples
     * with it, and checkSendDataOverNetwork reads its thresholds from it.
     */
    BatteryStateInfo m_batteryStateInfo = new BatteryStateInfo();

    /**
     * Only the time zone id of this object is written, and only when a device-state sample carries
     * a non-null id.
     */
    TimeZoneState m_timeZoneState = new TimeZoneState();

    /**
     * Location services enabled flag, set from FUSED status data in locationServiceStateChange.
     */
    LocationServicesStateInfo m_locationServicesStateInfo = new LocationServicesStateInfo();
    /**
     * Starts true and changes only when an UNSUPPORTED_VERSION error-state message arrives in
     * onReceive.
     */
    private boolean m_isVersionSupported = true;

    /**
     * Holds the last mode passed to switchWorkMode; it is null until the first call, so that call
     * returns null.
     */
    AtomicReference<WorkMode> m_workMode = new AtomicReference<WorkMode>();

    IPermissionsManager m_permissionsManager;
    IInternalMessageEngine m_msgHandler;
    IServerConnectionMonitor m_serverConnectionMonitor;
    IPowerSaveMode m_powerSaveModeReceiver;

    /**
     * Main constructor: stores the collaborators, registers this object with the internal message
     * engine so error-state messages reach onReceive, and initialises the power save mode
     * receiver.
     */
    public DeviceStateManager(ITSOLogger logger, IPermissionsManager permissionsManager,
                              IInternalMessageEngine msgHandler, IServerConnectionMonitor serverConnectionMonitor,
                              IPowerSaveMode powerSaveModeReceiver) {
        super(logger);
        m_permissionsManager = permissionsManager;
        m_msgHandler = msgHandler;
        m_serverConnectionMonitor = serverConnectionMonitor;
        m_msgHandler.register(this);
        m_powerSaveModeReceiver = powerSaveModeReceiver;
        m_powerSaveModeReceiver.init();
    }

    /**
     * Resolves every collaborator from the ClassFactory and passes them to the main constructor.
     */
    public DeviceStateManager() {
        this(ClassFactory.getInstance().resolve(ITSOLogger.class), ClassFactory.getInstance()
                        .resolve(IPermissionsManager.class),
                ClassFactory.getInstance().resolve(IInternalMessageEngine.class), ClassFactory.getInstance()
                        .resolve(IServerConnectionMonitor.class),
                ClassFactory.getInstance().resolve(IPowerSaveMode.class));
    }

    @Override
    public void registerListener(IDeviceStateListener deviceStateListener) {
        // remove old same listener in the list of listeners to ensure only latest version of the listener
        unRegisterListener(deviceStateListener);
        // The set would keep an existing equal element and ignore this one, so the earlier
        // unRegisterListener call is what lets the newest instance be stored.
        m_deviceStateListeners.add(deviceStateListener);
    }

    /**
     * Unregister a listener from the list of notification listeners. this listener will no longer get notifications on
     * changes in the device state
     *
     * @param listener the listener to unregister
     */
    @Override
    public void unRegisterListener(IDeviceStateListener listener) {
        // Compares with equals against every registered listener; iterating the copy-on-write set
        // walks a snapshot, so the remove below is allowed during the loop.
        for (IDeviceStateListener registeredListener : m_deviceStateListeners) {
            if (registeredListener.equals(listener)) {
                m_deviceStateListeners.remove(registeredListener);
            }
        }
    }

    @Override
    public int getBatteryLevel() {
        return m_batteryStateInfo.getBatteryLevel();
    }

    @Override
    public boolean isBatteryLow() {
        return m_batteryStateInfo.isBatteryLow();
    }

    @Override
    public ChargeMethod getChargingMethod() {
        return m_batteryStateInfo.getChargeMethod();
    }

    @Override
    public boolean isSendDataOverNetwork() {
        return m_networkStateInfo.isSendDataOverNetwork();
    }

    @Override
    public boolean isNetworkRoaming() {
        return m_networkStateInfo.isRoaming();
    }

    @Override
    public boolean isNetworkOverWifi() {
        return m_networkStateInfo.isNetworkOverWifi();
    }


    /**
     * check if network is available
     *
     * @return true is is network available else false
     */
    @Override
    public boolean isNetworkAvailable() {
        // Reflects the last network state applied by processNetworkChanges; it is false until a
        // connected state is seen.
        return m_networkStateInfo.isNetworkAvailable();
    }


    /**
     * check if gps is available
     *
     * @return true if GPS is available else false
     */
    @Override
    public boolean isGPSAvailable() {
        return m_locationServicesStateInfo.isGPSAvailable();
    }


    @Override
    public boolean isLocationServicesAvailable() {
        // Location counts as available only when the services are enabled and the location
        // permission is granted; either one alone gives false.
        boolean isLocationServicesAvailable = m_locationServicesStateInfo.isLocationServicesAvailable();
        boolean isLocationPermissionGranted = isPermissionGranted(PermissionType.LOCATION);
        return (isLocationServicesAvailable && isLocationPermissionGranted);
    }

    @Override
    public boolean isPermissionGranted(PermissionType type) {
        // Starts as true, so any permission type without a case in the switch is reported as
        // granted.
        boolean isPermissionGranted = true;
        switch (type) {
            case CALENDAR:
                isPermissionGranted = m_permissionsManager.isCalendarMandatoryPermissionsGranted();
                break;
            case CONTACTS:
                isPermissionGranted = m_permissionsManager.isContactsMandatoryPermissionsGranted();
                break;
            case LOCATION:
                isPermissionGranted = m_permissionsManager.isLocationMandatoryPermissionsGranted();
                break;
            case PHONE:
                // Phone and SMS check the optional permission set, while the other three cases
                // check the mandatory set.
                isPermissionGranted = m_permissionsManager.isPhoneOptionalPermissionsGranted();
                break;
            case SMS:
                isPermissionGranted = m_permissionsManager.isSMSOptionalPermissionsGranted();
                break;
        }
        return isPermissionGranted;
    }

    @Override
    public <T extends BaseSensorData> void onDataReceivedInternal(T sensorData) {
        SensorType sensorType = sensorData.getSensorType();
        // On the first sample only, before the timestamp below marks that a sample has been seen,
        // the most recent sample of the other sensor kind is applied.
        if (m_currentTimeStamp == -1) {
            handleMissingFirstSamples(sensorData);
        }
        m_currentTimeStamp = sensorData.getTimestamp();

        // Device-state samples update network and time zone, battery samples update battery, and
        // any other sensor type is ignored here.
        switch (sensorType) {
            case DEVICE_STATE:
                networkStateEffect((DeviceStateSensorData) sensorData);
                TimeZoneState timeZoneState = ((DeviceStateSensorData) sensorData).getTimeZoneState();
                // A sample with no time zone state or no time zone id changes nothing. A non-null
                // id triggers a TIMEZONE notification each time, even if the id equals the stored
                // one.
                if (timeZoneState != null) {
                    if (timeZoneState.getTimeZoneId() != null) {
                        m_timeZoneState.setTimeZoneId(timeZoneState.getTimeZoneId());
                        // Listeners get the time zone object from the sample, not the stored
                        // m_timeZoneState.
                        DeviceStateData<TimeZoneState> timeZoneStateData = new DeviceStateData<TimeZoneState>(timeZoneState,
                                sensorData.getTimestamp());
                        List<DeviceStateType> deviceStateTypes = new ArrayList<DeviceStateType>();
                        deviceStateTypes.add(DeviceStateType.TIMEZONE);
                        updateOnChange(timeZoneStateData, deviceStateTypes);
                        TSOLogger.get().d(TAG, "time zone state updated to " + m_timeZoneState.getTimeZoneId());
                    }
                }
                break;
            case BATTERY:
                batteryChangeEffect(sensorData);
                break;
            default:
                break;
        }
    }

    /**
     * Only FUSED status data is handled, and it is cast to LocationServicesStatus. The stored flag
     * is set and a LOCATION_SERVICE_STATUS_CHANGED message carrying the enabled value is posted to
     * the external message engine on every such status, changed or not.
     */
    private <T extends BaseSensorStatusData> void locationServiceStateChange(T sensorData) {
        SensorType sensorType = sensorData.getSensorType();
        if (sensorType.equals(SensorType.FUSED)) {
            LocationServicesStatus locationServicesStatus = (LocationServicesStatus) sensorData;
            m_locationServicesStateInfo.setLocationServicesAvailable(locationServicesStatus.isEnabled());
            IExternalMessageEngine msgReceiver = ClassFactory.getInstance().resolve(IExternalMessageEngine.class);
            msgReceiver.addMessage(new MessageImpl(MessageType.LOCATION_SERVICE_STATUS_CHANGED, locationServicesStatus.isEnabled()));
            TSOLogger.get().d(TAG, "location service state change. new state: " + locationServicesStatus.isEnabled());
        }
    }

    /**
     * Combines the flag changes from the new network state with any change to the send-data flag,
     * which depends on the network flags just written.
     */
    private void networkStateEffect(DeviceStateSensorData sensorData) {
        List<DeviceStateType> list = processNetworkChanges(sensorData.getNetworkState());
        List<DeviceStateType> listNew = checkSendDataOverNetwork();
        list.addAll(listNew);
        if (list != null && !list.isEmpty()) {
            // Polling is reconsidered before listeners are told, so listeners that call
            // isServerConnected see the new polling state.
            updateServerConnectionMonitor();
            // Listeners get a new NetworkStateInfo built from the current state rather than the
            // field itself.
            updateOnChange(new DeviceStateData<NetworkStateInfo>(new NetworkStateInfo(m_networkStateInfo), sensorData.getTimestamp()),
                    list);
        }
    }

    /**
     * Used only before the first sample. A non-battery first sample makes it fetch the sensors
     * engine's most recent BATTERY sample and apply it through batteryChangeEffect. A battery
     * first sample makes it fetch the most recent DEVICE_STATE sample and apply it through
     * networkStateEffect. A null recent sample is only logged.
     */
    private <T extends BaseSensorData> void handleMissingFirstSamples(T sensorData) {

        if (!sensorData.getSensorType().equals(SensorType.BATTERY)) {
            TSOLogger.get().d(TAG, "Patch for battery");
            BaseSensorData data = ClassFactory.getInstance().resolve(ISensorsEngine.class)
                    .getRecentSampleData(SensorType.BATTERY);
            if (data != null) {
                BatteryLeverInfoData batteryLeverInfoData = (BatteryLeverInfoData) data;
                TSOLogger.get().d(TAG, "Patch for battery, level: " + batteryLeverInfoData.getLevel() + ", charge Mode: " +
                        batteryLeverInfoData.getChargeMethod());
                batteryChangeEffect(batteryLeverInfoData);
            } else {
                TSOLogger.get().d(TAG, "Patch for battery, NULL");
            }
        } else if (!sensorData.getSensorType().equals(SensorType.DEVICE_STATE)) {
            TSOLogger.get().d(TAG, "Patch for device state network info ");
            BaseSensorData data = ClassFactory.getInstance().resolve(ISensorsEngine.class)
                    .getRecentSampleData(SensorType.DEVICE_STATE);
            if (data != null) {
                DeviceStateSensorData deviceStateSensorData = (DeviceStateSensorData) data;
                deviceStateSensorData.getNetworkState();
                TSOLogger.get().d(TAG, "Patch for network state: " + deviceStateSensorData.getNetworkState());
                networkStateEffect(deviceStateSensorData);
            } else {
                TSOLogger.get().d(TAG, "Patch for battery, NULL");
            }
        }
    }

    /**
     * The incoming data is cast to BatteryLeverInfoData, so callers must only pass battery
     * samples.
     */
    private <T extends BaseSensorData> void batteryChangeEffect(T sensorData) {
        List<DeviceStateType> list = processBatteryChanges((BatteryLeverInfoData) sensorData);
        if (list != null && !list.isEmpty()) {
            updateOnChange(new DeviceStateData<BatteryStateInfo>(new BatteryStateInfo(m_batteryStateInfo), sensorData.getTimestamp()),
                    list);
            // The send-data flag depends on battery level and charge method, so it is checked
            // again after a battery change, and gets its own network notification if it flips.
            List<DeviceStateType> listNew = checkSendDataOverNetwork();
            if (listNew != null && !listNew.isEmpty()) {
                updateOnChange(new DeviceStateData<NetworkStateInfo>(new NetworkStateInfo(m_networkStateInfo), sensorData.getTimestamp()),
                        listNew);
            }
        }
    }

    /**
     * Logs the change list, then calls onDeviceStateChange on each registered listener with the
     * same state object and list, in the set's order.
     */
    private <T extends DeviceStateData> void updateOnChange(T deviceState, List<DeviceStateType> changes) {
        StringBuilder st = new StringBuilder("Changes are: ");
        for (DeviceStateType i : changes) {
            st.append(i + ", ");
        }
        TSOLogger.get().d(TAG, "dispatch " + st.toString());

        for (IDeviceStateListener listener : m_deviceStateListeners) {
            listener.onDeviceStateChange(deviceState, changes);
        }
    }

    /**
     * this function updates the current state with the new battery data, and computes changes between current new data
     * and old battery state data
     *
     * @param newData the new battery data
     * @return a list of all changed fields in the new battery data versus the old (recently stored) battery data
     */
    private List<DeviceStateType> processBatteryChanges(BatteryLeverInfoData newData) {
        // Each field is compared before any field is overwritten, so every check compares against
        // the previous sample's values.
        List<DeviceStateType> deviceStateTypes = new ArrayList<DeviceStateType>();
        ChargeMethod newChargeMethod = newData.getChargeMethod();
        int newBatteryLevel = newData.getLevel();
        boolean newIsBatteryLow = newData.isBatteryLow();
        if (newChargeMethod != m_batteryStateInfo.getChargeMethod()) {
            deviceStateTypes.add(DeviceStateType.BATTERY_CHARGE);

        }
        if (newBatteryLevel != m_batteryStateInfo.getBatteryLevel()) {
            deviceStateTypes.add(DeviceStateType.BATTERY_LEVEL);
        }
        if (newIsBatteryLow != m_batteryStateInfo.isBatteryLow()) {
            deviceStateTypes.add(DeviceStateType.BATTERY_LEVEL);
        }
        // The stored state is overwritten even when nothing changed, which leaves the values the
        // same.
        m_batteryStateInfo.setBatteryLevel(newBatteryLevel);
        m_batteryStateInfo.setChargeMethod(newChargeMethod);
        m_batteryStateInfo.setBatteryLow(newIsBatteryLow);
        return deviceStateTypes;
    }

    /**
     * Each case compares the stored flags with those the new state implies, adds a type for each
     * one that differs, then stores the new flags. Example: stored available, wifi and not
     * roaming, then CONNECTED_NON_WIFI gives only NETWORK_WIFI_AVAILABLE. A null state, or one
     * that reaches the default case, leaves the flags alone, returns an empty list and sends no
     * error message.
     */
    private List<DeviceStateType> processNetworkChanges(NetworkState newData) {
        List<DeviceStateType> deviceStateTypes = new ArrayList<DeviceStateType>();
        ErrorStateMsg errorStateMsg = null;
        if (newData != null) {
            switch (newData) {
                case DISCONNECTED:
                    if (m_networkStateInfo.isNetworkAvailable()) {
                        deviceStateTypes.add(DeviceStateType.NETWORK_AVAILABLE);
                    }
                    if (m_networkStateInfo.isNetworkOverWifi()) {
                        deviceStateTypes.add(DeviceStateType.NETWORK_WIFI_AVAILABLE);
                    }

                    if (m_networkStateInfo.isRoaming()) {
                        deviceStateTypes.add(DeviceStateType.NETWORK_ROAMING);
                    }
                    m_networkStateInfo.setIsRoaming(false);
                    m_networkStateInfo.setIsNetworkAvailable(false);
                    m_networkStateInfo.setIsNetworkOverWifi(false);
                    // Disconnected marks the automatic no-network error as active; every connected
                    // case below marks it inactive.
                    errorStateMsg = new ErrorStateMsg(ErrorStateType.NO_NETWORK_AUTOMATIC, true);

                    break;
                case CONNECTED_NON_WIFI:
                    if (!m_networkStateInfo.isNetworkAvailable()) {
                        deviceStateTypes.add(DeviceStateType.NETWORK_AVAILABLE);
                    }
                    if (m_networkStateInfo.isNetworkOverWifi()) {
                        deviceStateTypes.add(DeviceStateType.NETWORK_WIFI_AVAILABLE);
                    }

                    m_networkStateInfo.setIsNetworkAvailable(true);
                    m_networkStateInfo.setIsNetworkOverWifi(false);
                    if (m_networkStateInfo.isRoaming()) {
                        deviceStateTypes.add(DeviceStateType.NETWORK_ROAMING);
                    }
                    m_networkStateInfo.setIsRoaming(false);
                    errorStateMsg = new ErrorStateMsg(ErrorStateType.NO_NETWORK_AUTOMATIC, false);
                    break;
                case CONNECTED_WIFI:

                    if (!m_networkStateInfo.isNetworkAvailable()) {
                        deviceStateTypes.add(DeviceStateType.NETWORK_AVAILABLE);
                    }
                    if (!m_networkStateInfo.isNetworkOverWifi()) {
                        deviceStateTypes.add(DeviceStateType.NETWORK_WIFI_AVAILABLE);
                    }

                    m_networkStateInfo.setIsNetworkAvailable(true);
                    m_networkStateInfo.setIsNetworkOverWifi(true);
                    if (m_networkStateInfo.isRoaming()) {
                        deviceStateTypes.add(DeviceStateType.NETWORK_ROAMING);
                    }
                    m_networkStateInfo.setIsRoaming(false);
                    errorStateMsg = new ErrorStateMsg(ErrorStateType.NO_NETWORK_AUTOMATIC, false);
                    break;
                case CONNECTED_ROAMING_NON_WIFI:
                    if (!m_networkStateInfo.isRoaming()) {
                        deviceStateTypes.add(DeviceStateType.NETWORK_ROAMING);
                    }
                    if (!m_networkStateInfo.isNetworkAvailable()) {
                        deviceStateTypes.add(DeviceStateType.NETWORK_AVAILABLE);
                    }
                    if (m_networkStateInfo.isNetworkOverWifi()) {
                        deviceStateTypes.add(DeviceStateType.NETWORK_WIFI_AVAILABLE);
                    }
                    m_networkStateInfo.setIsRoaming(true);
                    m_networkStateInfo.setIsNetworkAvailable(true);
                    m_networkStateInfo.setIsNetworkOverWifi(false);
                    errorStateMsg = new ErrorStateMsg(ErrorStateType.NO_NETWORK_AUTOMATIC, false);

                    break;
                case CONNECTED_ROAMING_WIFI:
                    if (!m_networkStateInfo.isRoaming()) {
                        deviceStateTypes.add(DeviceStateType.NETWORK_ROAMING);
                    }
                    if (!m_networkStateInfo.isNetworkAvailable()) {
                        deviceStateTypes.add(DeviceStateType.NETWORK_AVAILABLE);
                    }
                    if (!m_networkStateInfo.isNetworkOverWifi()) {
                        deviceStateTypes.add(DeviceStateType.NETWORK_WIFI_AVAILABLE);
                    }
                    m_networkStateInfo.setIsRoaming(true);
                    m_networkStateInfo.setIsNetworkAvailable(true);
                    m_networkStateInfo.setIsNetworkOverWifi(true);
                    errorStateMsg = new ErrorStateMsg(ErrorStateType.NO_NETWORK_AUTOMATIC, false);

                    break;
                default:
                    TSOLogger.get().e(TAG, "unknown Network state");
                    break;
            }

        }
        // Always called, but it does nothing when no case built a message.
        sendNetworkMsg(errorStateMsg);


        return deviceStateTypes;
    }

    private void sendNetworkMsg(ErrorStateMsg errorStateMsg) {

        // A message is posted only when its active flag differs from the error state manager's
        // current flag for that type. Example: an inactive NO_NETWORK_AUTOMATIC while that error
        // is already inactive posts nothing.
        if (errorStateMsg != null) {
            IErrorStateManager errorStateManager = ClassFactory.getInstance().resolve(IErrorStateManager.class);

            final boolean errorActive = errorStateManager.isErrorActive(errorStateMsg.getErrorType());
            // send the msg only if the error state differs from the current one
            if ((errorStateMsg.isErrorActive() && !errorActive) || (!errorStateMsg.isErrorActive() && errorActive)) {
                TSOLogger.get().d(TAG, "Sending network error state change: " + errorStateMsg);
                // The message goes to the internal engine this object is registered with, so it
                // also comes back to onReceive, which handles NO_NETWORK_AUTOMATIC there.
                m_msgHandler.addMessage(new MessageImpl(InnerMessageType.ERROR_STATE_CHANGE, errorStateMsg));
            }
        }
    }

    /**
     * Sending data is allowed only on available wifi with a battery level above 80, or above 60
     * with a charge method other than NA. Examples: wifi at level 70 and charging gives true; wifi
     * at 70 with NA gives false; level 85 gives true whatever the charge method. NETWORK_SEND_DATA
     * is returned only when the stored flag actually flips.
     */
    private List<DeviceStateType> checkSendDataOverNetwork() {
        List<DeviceStateType> deviceStateTypes = new ArrayList<DeviceStateType>();
        if (m_networkStateInfo.isNetworkAvailable() && m_networkStateInfo.isNetworkOverWifi()) {
            if (m_batteryStateInfo.getBatteryLevel() > 80 ||
                    (m_batteryStateInfo.getBatteryLevel() > 60 && m_batteryStateInfo.getChargeMethod() != ChargeMethod.NA)) {
                if (!m_networkStateInfo.isSendDataOverNetwork()) {
                    m_networkStateInfo.setIsSendDataOverNetwork(true);
                    deviceStateTypes.add(DeviceStateType.NETWORK_SEND_DATA);
                }
            } else if (m_networkStateInfo.isSendDataOverNetwork()) {
                m_networkStateInfo.setIsSendDataOverNetwork(false);
                deviceStateTypes.add(DeviceStateType.NETWORK_SEND_DATA);
            }
        } else {
            // Without wifi, or with no network at all, the flag is cleared whatever the battery
            // state.
            if (m_networkStateInfo.isSendDataOverNetwork()) {
                m_networkStateInfo.setIsSendDataOverNetwork(false);
                deviceStateTypes.add(DeviceStateType.NETWORK_SEND_DATA);
            }
        }
        return deviceStateTypes;
    }

    @Override
    public void onResetReceiver() {
    }

    @Override
    public void onSampleIntervalChanged(SensorType sensorType, long interval) {
    }

    /**
     * Asks the sensor engine for battery samples, FUSED location status (delivered through
     * onStatusDataReceived) and device-state samples.
     */
    @Override
    public ReceiverSensorsRequest generateReceiverSensorsRequest() {
        ReceiverSensorsRequest receiverSensorsRequest = new ReceiverSensorsRequest();
        receiverSensorsRequest.addSensorSingleRequest(SensorType.BATTERY, new SensorModeRequest());
        receiverSensorsRequest.addSensorSingleRequest(SensorType.FUSED, new SensorModeRequest());
        receiverSensorsRequest.addSensorSingleRequest(SensorType.DEVICE_STATE, new SensorModeRequest(0));
        return receiverSensorsRequest;
    }

    @Override
    public void onStatusDataReceived(BaseSensorStatusData sensorData) {
        locationServiceStateChange(sensorData);
    }

    @Override
    public void onReceive(IMessage e) {
        // Only ERROR_STATE_CHANGE messages are handled; a null message or any other type is
        // ignored.
        if (e != null) {
            if (e.getType() == InnerMessageType.ERROR_STATE_CHANGE) {
                ErrorStateMsg errorStateMsg = (ErrorStateMsg) e.getData();
                ErrorStateType errorStateType = errorStateMsg.getErrorType();
                // A network-level error while the network is up means the server is the problem,
                // so polling starts and server-down is posted. Recovery stops any polling and
                // posts server-up only if isServerConnected then agrees.
                if (errorStateType == ErrorStateType.TEMPORARY_UNAVAILABLE_NETWORK || errorStateType == ErrorStateType.SERVER_DOWN) {
                    logger.d(TAG, "got network error message type: " + errorStateType + " is active: " + errorStateMsg.isErrorActive());

                    if (errorStateMsg.isErrorActive()) { // if it is error
                        if (isNetworkAvailable()) {
                            // With no network available, an active error starts no polling and
                            // posts nothing.
                            m_serverConnectionMonitor.startPollingServer();
                            // network is available, so the server is down
                            notifyServerStateIsDown();
                        }
                    } else { // it is recover from error state:
                        // Polling must stop before the isServerConnected check below, which
                        // reports false while polling runs.
                        if (m_serverConnectionMonitor.isPolling()) {
                            m_serverConnectionMonitor.stopPollingServer();
                        }

                        if (isServerConnected()) {
                            notifyServerStateIsUp();
                        }
                    }

                } else if (errorStateType == ErrorStateType.NO_NETWORK_AUTOMATIC) {
                    // Server-up is posted only when no-network has cleared and the server counts
                    // as connected. Every other case, including an active no-network error, posts
                    // server-down.
                    if (!errorStateMsg.isErrorActive() && isServerConnected()) {
                        // server is up
                        notifyServerStateIsUp();
                    } else {
                        // server is down
                        notifyServerStateIsDown();
                    }
                } else if (errorStateType == ErrorStateType.UNSUPPORTED_VERSION) {
                    logger.d(TAG, "Unsupported Version Error. Active: " + errorStateMsg.isErrorActive());
                    // The version counts as supported exactly when the unsupported-version error
                    // is inactive.
                    m_isVersionSupported = !errorStateMsg.isErrorActive();
                } else if (errorStateType == ErrorStateType.POWER_SAVING_MODE_ON) {
                    // The power saving mode message is only logged; no state changes here.
                    logger.d(TAG, "Battery Power Save mode status is: " + errorStateMsg.isErrorActive());
                }
            }
        }
    }

    /**
     * Notify that the server state is up
     */
    private void notifyServerStateIsUp() {
        // Posted on the internal message engine with SERVER_CONNECTION_MONITOR type and the up
        // state.
        m_msgHandler.addMessage(new MessageImpl(InnerMessageType.SERVER_CONNECTION_MONITOR, ServerState.SERVER_STATE_UP));
    }

    /**
     * Notify that the server state is down
     */
    private void notifyServerStateIsDown() {
        m_msgHandler.addMessage(new MessageImpl(InnerMessageType.SERVER_CONNECTION_MONITOR, ServerState.SERVER_STATE_DOWN));
    }

    /**
     * Called after network changes. Polling starts when a temporary-network or server-down error
     * is active and the network is available. It stops only when neither error is active. An
     * active error with no network leaves polling as it was.
     */
    private void updateServerConnectionMonitor() {
        IErrorStateManager error = ClassFactory.getInstance().resolve(IErrorStateManager.class);
        if ((error.isErrorActive(ErrorStateType.TEMPORARY_UNAVAILABLE_NETWORK) ||
                error.isErrorActive(ErrorStateType.SERVER_DOWN)) &&
                isNetworkAvailable()) {
            if (!m_serverConnectionMonitor.isPolling()) {
                m_serverConnectionMonitor.startPollingServer();
            }
        } else {
            if (!error.isErrorActive(ErrorStateType.TEMPORARY_UNAVAILABLE_NETWORK) &&
                    !error.isErrorActive(ErrorStateType.SERVER_DOWN) &&
                    m_serverConnectionMonitor.isPolling()) {
                m_serverConnectionMonitor.stopPollingServer();
            }
        }
    }

    //true before the first sample, or if network is available and not polling the server
    @Override
    public boolean isServerConnected() {
        // While polling runs the server is treated as unreachable even if the network is
        // available, since polling starts only while a network or server error is active.
        return m_currentTimeStamp == -1 || (isNetworkAvailable() && !m_serverConnectionMonitor.isPolling());
    }

    @Override
    public boolean isVersionSupported() {
        return m_isVersionSupported;
    }

    @Override
    public WorkMode switchWorkMode(WorkMode workMode) {
        WorkMode previous = m_workMode.getAndSet(workMode);
        // Frequent polling is turned on only for ACTIVE; any other mode, including null, turns it
        // off.
        m_serverConnectionMonitor.setFrequentPolling((workMode == WorkMode.ACTIVE));
        return previous;
    }
}
