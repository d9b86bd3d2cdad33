/*
 * Collects runtime events from the sensors engine, the places engine, the resource manager, the
 * HTTP provider and the device state manager, and turns each one into comma-separated rows. The
 * rows go into up to four per-run CSV stats files: sensor samples, policy summaries, device state
 * changes and network consumption. Build preferences decide which files are enabled, and the
 * constructor registers only with the sources those files need. Sensor samples update shared
 * running state (per-sensor counters, last timestamps, battery level, charging flag, FUSED
 * accuracy and Wi-Fi fingerprint sums), which appendPolicyStats turns into one policy row and then
 * resets whenever the policy or the charging state changes. Every row goes through
 * writeToStatsFile, which names each file on first use and writes its header first, while HTTP
 * send events are buffered and flushed in batches.
 */
package com.intel.wearable.platform.timeiq.sensors.logger;

import com.intel.wearable.platform.timeiq.api.common.auth.TSOUserInfo;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateListener;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateManager;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.BatteryStateInfo;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.ChargeMethod;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.DeviceStateData;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.DeviceStateType;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.LocationServicesStateInfo;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.NetworkStateInfo;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.common.network.http.HttpSentDataInfo;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProvider;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpSentDataListener;
import com.intel.wearable.platform.timeiq.common.preferences.IBuildPrefs;
import com.intel.wearable.platform.timeiq.common.storage.file.FileStreamManager;
import com.intel.wearable.platform.timeiq.common.system.SystemUtilsHelper;
import com.intel.wearable.platform.timeiq.common.utils.time.DateFormatType;
import com.intel.wearable.platform.timeiq.common.utils.time.PlacesTimeFormatUtil;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.IVisitEntry;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.dbobjects.places.mot.Mot;
import com.intel.wearable.platform.timeiq.dbobjects.places.mot.MotInfo;
import com.intel.wearable.platform.timeiq.dbobjects.places.policy.PolicyMode;
import com.intel.wearable.platform.timeiq.internalApi.sensors.ISensorsEngine;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorStatusData;
import com.intel.wearable.platform.timeiq.places.datatypes.IMotChangeListener;
import com.intel.wearable.platform.timeiq.places.datatypes.visit.IVisitListener;
import com.intel.wearable.platform.timeiq.places.engine.IPlacesEngine;
import com.intel.wearable.platform.timeiq.places.engine.TSOPlacesEngine;
import com.intel.wearable.platform.timeiq.sensors.datatypes.activity.ActivitySensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.battery.BatteryLeverInfoData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.bluetooth.BluetoothDeviceSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.devicestate.DeviceStateSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.devicestate.GpsState;
import com.intel.wearable.platform.timeiq.sensors.datatypes.devicestate.NetworkState;
import com.intel.wearable.platform.timeiq.sensors.datatypes.devicestate.TimeZoneState;
import com.intel.wearable.platform.timeiq.sensors.datatypes.location.LocationBaseSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.network.NetworkConsumptionData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.position.FuseSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.userinput.UserInputSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.wifi.WifiBaseSensorData;
import com.intel.wearable.platform.timeiq.sensors.engine.ISensorDataReceiver;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.IPolicyChangeListener;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.IResourceManager;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.ReceiverSensorsRequest;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.SensorModeRequest;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.policy.PolicyChangeInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * Class that is used for logging stats for sensors,
 * resource manager and places interaction
 *
 */
public class StatsFileLogger implements IDeviceStateListener, IHttpSentDataListener, IMotChangeListener, IVisitListener, ISensorDataReceiver, IStatsFileLogger, IPolicyChangeListener {

    private static final String TAG = StatsFileLogger.class.getSimpleName();

    //header lines for each file
    private static final String SENSORS_STATS_TITLE_LINE = "User_Identifier,User_Name,Date,Time,Policy,Mot,Visit,BatteryLevel,BatteryCharge,Sensor,GapFromLastSample,SampleInterval,Info,Accuracy\n";

    private static final String POLICY_STATS_TITLE_LINE = "User_Identifier,User_Name,POLICY,Start,End,Duration_Minutes,Battery_Consuption_All,Battery_Consuption_HOURLY,Charging,Activity,Fuse,Wif,battery,Activity_HOURLY,Fuse_HOURLY,Wifi_HOURLY,Fuse_ACC_Avg,Wifi_SCANS_Avg\n";
    private static final String DEVICE_STATE_TITLE_LINE = "User_Identifier,User_Name,Date,Time,DeviceStateChanges,Description\n";
    private static final String NETWORK_TITLE_LINE = "User_Identifier,User_Name,Date,Time,Transmitted,Received,Duration,URL,Transmitted,Received,Response_code,Request_Dao_Type,ChargingMethod,BatteryLevel,NetworkAvailable,NetworkOverWifi\n";
    /**
     * One FileStreamManager per StatsFileType, all created in initStatParams; an entry has no file
     * name until writeToStatsFile first writes to it.
     */
    private Map<StatsFileType, FileStreamManager> m_statsFileStreamsList; //fileStreamManagers for all stats log files
    /**
     * Per sensor, the millisecond timestamp of its last sample, or -1 before the first one;
     * onDataReceived uses it to compute the gap column.
     */
    private Map<SensorType, Long> m_sensorsRecentTimeStamp; //timeStamp of most recent sample
    /**
     * Set from each incoming sample and used by appendPolicyStats as the end time of the period
     * being summarised.
     */
    long m_currentTimeStamp; //the timeStamp of the data currently being logged
    /**
     * Holds "ONGOING" between onVisitStarted and onVisitEnded, and "UNKNOWN" otherwise.
     */
    private String m_visit;//Visit ongoing or unknown
    private Mot m_mot;
    /**
     * onDataReceived updates it from the device state manager only while it is false; BATTERY
     * samples flip it either way, and each flip also closes the current policy row.
     */
    boolean m_batteryCharging;//is the battery charging true/false
    /**
     * Holds -1 until known; the first sample fills it from the device state manager, and BATTERY
     * samples overwrite it.
     */
    int m_batteryLevel;//current battery level

    /**
     * Samples per sensor since the last reset; appendPolicyStats reads the ACTIVITY, FUSED, WIFI
     * and BATTERY counts.
     */
    private Map<SensorType, Integer> m_sensorsSampleCounter;//counts the sensors arrived in this Policy until reset
    /**
     * Set back to -1 by each reset, so the next sample's timestamp becomes the period start, and
     * appendPolicyStats writes nothing while it is -1.
     */
    private long m_startTimeStampCurPolicy;//start timestamp of the current policy in this run arrived in this policy until reset
    private int m_batteryLevelStart;//battery Level at the start of this policy in this run
    /**
     * Divided by the FUSED sample count to give the Fuse_ACC_Avg column of the policy row.
     */
    private long m_fuseAccSum;//sum of all FUSE accuracy on this policy until reset
    private long m_WifiFingerPrintsSum;//sum of all WIFI fingerprints on arrive in this policy until reset

    /**
     * Set by onLocationSampleChange; it only labels FUSED lines as High_ACC or Power_Balance.
     */
    private boolean m_isHighAccuracySample;//is the IV getting samples frequently
    /**
     * Guarded by synchronizing on the list itself; it is flushed to the network file once it holds
     * more than five entries or when a NETWORK sample arrives.
     */
    private List<HttpSentDataInfo> m_httpSentDataInfoList;//cached data sent via http to reduce disk activity

    //members for log lines
    String m_userIdentifier;//private id of user
    String m_userName;//best effort name of user according to login provider
    /**
     * Formatted into the prefix of every stats file name, so all files written by one logger
     * instance share the same prefix.
     */
    long m_statsFileNameTimeStamp;//time stamp for name of Stats files

    private IAuthorizationManager m_authorizationManager;
    private IBuildPrefs m_buildPrefs;
    /**
     * A DEVICE_STATE sample in GPS SEARCH state clears it to drop that one sensors-file line; it
     * is set back to true at the end of onDataReceived.
     */
    private boolean m_appendLineOnLog; // in some cases the code flow may cause the output to skip this case - e.g. gps search floods log and hogs memory
    private IResourceManager m_resourceManager;
    private ISensorsEngine m_sensorsEngine;
    private IPlacesEngine m_placesEngine;
    private IDeviceStateManager m_deviceStateManager;
    private IHttpProvider m_httpProvider;
    PolicyMode m_policyMode;

    /***
     * C'TOR
     */
    public StatsFileLogger() {
        // Delegates to the factory constructor using the process-wide ClassFactory instance.
        this(ClassFactory.getInstance());
    }

    /***
     * parameterized C'TOR
     *
     * @param classFactory factory used to resolve the dependencies
     */

    protected StatsFileLogger(ClassFactory classFactory) {
        // The places engine comes from TSOPlacesEngine's singleton rather than from the factory;
        // every other collaborator is resolved by interface.
        this(classFactory.resolve(ISensorsEngine.class),
                TSOPlacesEngine.getInstance(),
                classFactory.resolve(IAuthorizationManager.class),
                classFactory.resolve(IHttpProvider.class),
                classFactory.resolve(IDeviceStateManager.class),
                classFactory.resolve(IBuildPrefs.class),
                classFactory.resolve(IResourceManager.class));
    }

    /***
     * parameterized C'TOR
     */
    protected StatsFileLogger(final ISensorsEngine sensorsEngine,
                              final IPlacesEngine placesEngine,
                              final IAuthorizationManager authorizationManager,
                              final IHttpProvider httpProvider,
                              final IDeviceStateManager deviceStateManager,
                              final IBuildPrefs buildPrefs,
                              final IResourceManager resourceManager) {

        // The authorization manager and build prefs must be assigned before initStatParams and the
        // getLogBuildSettings calls below, which read them.
        m_authorizationManager = authorizationManager;
        m_buildPrefs = buildPrefs;
        // These maps are created before initStatParams fills them.
        m_sensorsRecentTimeStamp = new HashMap<>();
        m_mot = Mot.UNKNOWN; //default value
        m_statsFileStreamsList = new HashMap<>();
        m_sensorsSampleCounter = new HashMap<>();
        m_isHighAccuracySample = true;
        m_httpSentDataInfoList = new ArrayList<>();
        m_userIdentifier = "UNKNOWN";
        m_userName = "UNKNOWN";
        m_appendLineOnLog = true;
        m_statsFileNameTimeStamp = System.currentTimeMillis();//at c'tor time
        initStatParams();
        m_sensorsEngine = sensorsEngine;
        m_resourceManager = resourceManager;
        // Starting policy mode, used to label rows until onPolicyChange reports a new one.
        m_policyMode = m_sensorsEngine.getSDKPolicy().getPolicyMode();
        // Subscribes to sensor data only when a file that consumes samples is enabled; the request
        // itself is built from the same settings.
        if (getLogBuildSettings(StatsFileType.SENSORS) ||
                getLogBuildSettings(StatsFileType.POLICY) ||
                getLogBuildSettings(StatsFileType.NETWORK_CONSUMPTION)) {
            m_sensorsEngine.registerReceiverOnSpecificSensors(this, generateReceiverSensorsRequest());
        }
        m_placesEngine = placesEngine;
        // Visit and MOT tracking only feed the sensors file, so they are registered only when that
        // file is enabled.
        if (getLogBuildSettings(StatsFileType.SENSORS)) {
            try {
                m_placesEngine.registerVisitListener(this);
                m_placesEngine.registerMotListener(this);
                // getCurrentMot can return null, which is then printed as the Mot column.
                m_mot = getCurrentMot();
            } catch (Exception e) {
                // A failure here is logged and leaves m_mot at UNKNOWN; any listener registered
                // before the exception stays registered.
                TSOLogger.get().e(TAG, "Modules are probably still null at this stage, retry ", e);
            }
        }

        //policy changes are reported through the resource manager callback
        if (getLogBuildSettings(StatsFileType.POLICY)) {
            m_resourceManager.registerListener(this);
        }
        m_httpProvider = httpProvider;
        if (getLogBuildSettings(StatsFileType.NETWORK_CONSUMPTION)) {
            // HTTP send events only feed the network consumption file.
            m_httpProvider.registerListener(this);
        }
        m_deviceStateManager = deviceStateManager;
        if (getLogBuildSettings(StatsFileType.DEVICE_STATE)) {
            // Device state changes are written as rows of the device state file.
            m_deviceStateManager.registerListener(this);
        }
    }

    /***
     * Init members at C'tor time
     */
    private void initStatParams() {
        // Seeds every sensor with the -1 sentinel so that onDataReceived can detect its first
        // sample.
        for (SensorType sensorType : SensorType.values()) {
            m_sensorsRecentTimeStamp.put(sensorType, -1L);
        }
        m_visit = "UNKNOWN";
        m_batteryLevel = -1; //will get correct value on first received data
        // m_batteryLevel must be set first, because resetStatsMembers copies it into
        // m_batteryLevelStart.
        resetStatsMembers();
        for (StatsFileType statsFileType : StatsFileType.values()) {
            // Streams are created without a name; writeToStatsFile names each one on its first
            // write.
            m_statsFileStreamsList.put(statsFileType, new FileStreamManager());
        }
        // Without user info, both fields keep the "UNKNOWN" value set by the constructor.
        TSOUserInfo userInfo = m_authorizationManager.getUserInfo();
        if (userInfo != null) {
            m_userIdentifier = userInfo.getIdentifier();
            // Spaces are stripped from the identifier and turned into underscores in the name, so
            // neither contains a space.
            m_userIdentifier = m_userIdentifier.replace(" ", "");
            m_userName = userInfo.getUserName();
            m_userName = m_userName.replace(" ", "_");
        }
    }

    /***
     * Reset members that start at zero when a new policy is starting
     */
    private void resetStatsMembers() {
        // Every sensor type gets a zero counter, so the get-plus-one in onDataReceived always
        // finds an entry.
        for (SensorType sensorType : SensorType.values()) {
            m_sensorsSampleCounter.put(sensorType, 0);
        }
        m_startTimeStampCurPolicy = -1L;//this will be updated on the next arrival of data
        // Carries the current level over as the new period's starting level; while the level is
        // still -1, the start stays -1 and the next BATTERY sample fills it.
        m_batteryLevelStart = m_batteryLevel > -1 ? m_batteryLevel : -1;
        m_fuseAccSum = 0;
        m_WifiFingerPrintsSum = 0;
    }

    /**
     * Maps the places engine's MotType to Mot: CAR to DRIVING, WALK to WALKING, PUBLIC_TRANSPORT
     * to BUS and STATIONARY to STATIONARY. It returns null when the result is not SUCCESS or when
     * the type has no mapping.
     */
    private Mot getCurrentMot() {
        final ResultData<MotType> currentMot = m_placesEngine.getCurrentMOT();
        if (currentMot.getResultCode().equals(ResultCode.SUCCESS)) {
            MotType motType = currentMot.getData();
            switch (motType) {
                case CAR:
                    return Mot.DRIVING;
                case WALK:
                    return Mot.WALKING;
                case PUBLIC_TRANSPORT:
                    return Mot.BUS;
                case STATIONARY:
                    return Mot.STATIONARY;
            }
        }
        return null;
    }

    /***
     * Handles data arrived from run time sensors
     * writes data to the file
     */
    @Override
    public void onDataReceived(final BaseSensorData sensorData) {
        // Shared state: appendPolicyStats uses this as the end time of a period, including when
        // the BATTERY case below triggers it.
        m_currentTimeStamp = sensorData.getTimestamp();
        if (!m_batteryCharging) {
            // Only promotes false to true here; going back to false happens only through a BATTERY
            // sample.
            m_batteryCharging = m_deviceStateManager.getChargingMethod() != null && !m_deviceStateManager.getChargingMethod().equals(ChargeMethod.NA);
        }
        // Loads the level from the device state manager on the first sample, while it is still the
        // -1 placeholder.
        if (m_batteryLevel == -1) {
            m_batteryLevel = m_deviceStateManager.getBatteryLevel();
        }
        SensorType sensorType;
        StringBuilder sb = new StringBuilder();
        // Common columns are user, date and time, policy, MOT, visit, battery level and charging
        // flag; spaces in the formatted time become column separators.
        sb.append(m_userIdentifier + "," + m_userName + ",");//same for all lines!!
        sb.append(PlacesTimeFormatUtil.convertTimeStampToDateString(m_currentTimeStamp, DateFormatType.TRIMMED).replace(" ", ","));
        sb.append("," + m_policyMode + "," + m_mot + "," + m_visit + "," + m_batteryLevel + "," + (m_batteryCharging ? "true" : "false"));
        sensorType = sensorData.getSensorType();
        // The first sample after a reset marks the start of the policy period.
        if (m_startTimeStampCurPolicy == -1L) {
            m_startTimeStampCurPolicy = sensorData.getTimestamp();
        }

        // Relies on resetStatsMembers having seeded every sensor type; appendPolicyStats reads
        // these counts.
        Integer counter = m_sensorsSampleCounter.get(sensorType) + 1;
        m_sensorsSampleCounter.put(sensorType, counter);
        // The interval is converted from milliseconds to whole seconds, so 90500 ms gives 90.
        long sampleIntervalSeconds = (m_sensorsEngine.getSensorSampleIntervalInMillis(sensorType)) / 1000;
        long gapFromLast;
        //calculate gap (time delay between different samples or the sample interval in the first)

        if (m_sensorsRecentTimeStamp.get(sensorType).equals(-1L)) {
            m_sensorsRecentTimeStamp.put(sensorType, m_currentTimeStamp);
            gapFromLast = sampleIntervalSeconds;//first time gap is the sample interval
        } else {
            gapFromLast = (m_currentTimeStamp - m_sensorsRecentTimeStamp.get(sensorType)) / 1000;
            m_sensorsRecentTimeStamp.put(sensorType, m_currentTimeStamp);
        }
        sb.append("," + sensorType + "," + gapFromLast + "," + sampleIntervalSeconds);
        switch (sensorType) {
            case ACTIVITY:
                // Logs the name of the first entry in the probable activities list.
                sb.append("," + ((ActivitySensorData) sensorData).getProbableActivities().get(0).getNameFromType());
                break;
            case GPS:
                sb.append("," + ((LocationBaseSensorData) sensorData).getLocationData().getAccuracy());
                break;
            case FUSED:
                sb.append("," + ((LocationBaseSensorData) sensorData).getLocationData().getAccuracy());
                // FUSED lines add the location mode label as an extra column, and the accuracy is
                // added to the sum that the policy row averages.
                sb.append("," + (m_isHighAccuracySample ? "High_ACC" : "Power_Balance"));
                m_fuseAccSum += ((FuseSensorData) sensorData).getLocationData().getAccuracy();
                break;
            case BLUETOOTH:
                sb.append("," + ((BluetoothDeviceSensorData) sensorData).getDeviceInfo().getState());
                break;
            case WIFI:
                // The fingerprint count per scan is logged and summed for the Wifi_SCANS_Avg
                // column.
                int size = ((WifiBaseSensorData) sensorData).getWifiNetworkFingerprints().size();
                sb.append("," + size);
                m_WifiFingerPrintsSum += size;
                break;
            case BATTERY:
                final BatteryLeverInfoData batteryData = ((BatteryLeverInfoData) sensorData);
                // Keeps the shared level in step with the battery sensor, so later lines and the
                // policy summary use it.
                m_batteryLevel = batteryData.getLevel();//need to keep the level unified
                // Fills in the period's start level if it was unknown when the period began.
                if (m_batteryLevelStart == -1) {
                    m_batteryLevelStart = m_batteryLevel;
                }
                ChargeMethod chargeMethod = batteryData.getChargeMethod();
                // Counts as charging if any charge method is reported or if the data itself says
                // it is charging.
                boolean isCharging = !chargeMethod.equals(ChargeMethod.NA) || batteryData.isCharging();
                // On a change of charging state, the period so far is written as a policy row
                // before the flag flips, so the row carries the old state; for example, unplugging
                // writes a _CHARGE row. appendPolicyStats then resets the counters, which starts a
                // new period.
                if (isCharging && !m_batteryCharging) {
                    appendPolicyStats(m_policyMode);
                    m_batteryCharging = true;
                } else if (!isCharging && m_batteryCharging) {
                    appendPolicyStats(m_policyMode);
                    m_batteryCharging = false;
                }
                sb.append("," + m_batteryLevel + "&" + chargeMethod);
                if (chargeMethod.equals(ChargeMethod.NA)) {
                    // Expected fixes per hour from the gap in seconds: a 120 s gap gives 3600/120
                    // = 30, a 7200 s gap gives 0 after integer division, and a zero gap falls back
                    // to 100.
                    sb.append("," + (gapFromLast != 0 ? (int) (3600 / gapFromLast) : 100));//value representing how many fixes per hour are expected on current IV
                }
                break;
            case USER_INPUT:
                final UserInputSensorData userInputData = (UserInputSensorData) sensorData;
                sb.append("," + userInputData.getUserInfoData().getUserInputType());
                break;
            case DEVICE_STATE:
                final DeviceStateSensorData deviceStateData = (DeviceStateSensorData) sensorData;
                final NetworkState ns = deviceStateData.getNetworkState();
                final GpsState gs = deviceStateData.getGpsState();

                // A GPS SEARCH sample suppresses only this sensors line; the flag is restored
                // after the switch.
                if ((gs != null) && (gs == GpsState.SEARCH)) {
                    m_appendLineOnLog = false;//reduces flooding and hogging memory
                }

                // Network state takes precedence over GPS state; when both are null, "unknown
                // state" is written.
                sb.append("," + (ns == null ? (gs == null ? "unknown state" : "GPS " + gs) : "networkState~" + ns));

                break;

            case NETWORK:
                final NetworkConsumptionData networkConsumptionData = (NetworkConsumptionData) sensorData;
                synchronized (m_httpSentDataInfoList) {
                    // Flushes buffered HTTP entries before this sample's own row, under the same
                    // lock that onDataSentViaHttp uses, so they appear earlier in the file.
                    writeCachedHttpSentData();//in case we have anything waiting in cache to last send time - we avoid calling disk
                }
                sb.append("," + networkConsumptionData.getTransmittedDataSize() + "~" + networkConsumptionData.getReceivedDataSize());

                // A separate row for the network file, laid out to match NETWORK_TITLE_LINE.
                final StringBuilder networkSensorValues = new StringBuilder();
                networkSensorValues.append(m_userIdentifier + "," + m_userName + ",");//same for all lines!!
                networkSensorValues.append(PlacesTimeFormatUtil.convertTimeStampToDateString(sensorData.getTimestamp()).replace("_", ",") + ",");
                networkSensorValues.append(networkConsumptionData.getTransmittedDataSize() + ",");
                networkSensorValues.append(networkConsumptionData.getReceivedDataSize() + ",");
                networkSensorValues.append(networkConsumptionData.getTransmissionTime() + ",");
                // The five empty fields fill the URL, Transmitted, Received, Response_code and
                // Request_Dao_Type columns, which only HTTP rows use.
                networkSensorValues.append(",,,,,");//A delimiter for easier writing
                networkSensorValues.append(m_deviceStateManager.getChargingMethod() + ",");//TODO - this is scope specific and should not be taken
                networkSensorValues.append(m_deviceStateManager.getBatteryLevel() + ",");
                networkSensorValues.append(m_deviceStateManager.isNetworkAvailable() ? "Yes," : "No,");
                networkSensorValues.append(m_deviceStateManager.isNetworkOverWifi() ? "Yes," : "No,");
                // Written immediately; the sensors file still gets its usual line below, with the
                // two sizes joined by ~.
                writeToStatsFile(StatsFileType.NETWORK_CONSUMPTION, networkSensorValues.toString() + "\n");
                break;
            default:
                // Any other sensor type still gets a sensors line containing only the common and
                // gap columns.
                TSOLogger.get().e(TAG, "Unknown Sensor type " + sensorType);
                break;
        }
        // The flag is reset here so that only the current line is dropped.
        if (m_appendLineOnLog) {
            writeToStatsFile(StatsFileType.SENSORS, sb.toString() + "\n");
        } else {
            m_appendLineOnLog = true;
        }
    }

    @Override
    public void onResetReceiver() {
        // A receiver reset closes every stats stream through closeStatsFiles.
        closeStatsFiles();
    }

    @Override
    public void onSampleIntervalChanged(SensorType sensorType, long newInterval) {

    }


    @Override
    public ReceiverSensorsRequest generateReceiverSensorsRequest() {
        // Requests depend on the same build settings as the constructor; the sensors file asks for
        // every logged sensor with default modes.
        final ReceiverSensorsRequest requestList = new ReceiverSensorsRequest();
        boolean logSensorsStats = this.getLogBuildSettings(StatsFileType.SENSORS);
        boolean logPolicyStats = this.getLogBuildSettings(StatsFileType.POLICY);
        boolean logNetworkStats = this.getLogBuildSettings(StatsFileType.NETWORK_CONSUMPTION);

        if (logSensorsStats) {
            requestList.addSensorSingleRequest(SensorType.FUSED, new SensorModeRequest());
            requestList.addSensorSingleRequest(SensorType.ACTIVITY, new SensorModeRequest());
            requestList.addSensorSingleRequest(SensorType.GPS, new SensorModeRequest());
            requestList.addSensorSingleRequest(SensorType.FUSED, new SensorModeRequest());
            requestList.addSensorSingleRequest(SensorType.BLUETOOTH, new SensorModeRequest());
            requestList.addSensorSingleRequest(SensorType.WIFI, new SensorModeRequest());
            requestList.addSensorSingleRequest(SensorType.USER_INPUT, new SensorModeRequest());
            requestList.addSensorSingleRequest(SensorType.DEVICE_STATE, new SensorModeRequest());
            requestList.addSensorSingleRequest(SensorType.BATTERY, new SensorModeRequest());
        }

        // The policy file alone needs only battery samples, which reveal charging changes; when
        // the sensors file is on, BATTERY is already requested above.
        if (logPolicyStats && !logSensorsStats) {
            requestList.addSensorSingleRequest(SensorType.BATTERY, new SensorModeRequest());
        }
        if (logNetworkStats) {
            // NETWORK samples are requested with an argument of 10 * 60 * 1000 = 600000 ms.
            requestList.addSensorSingleRequest(SensorType.NETWORK, new SensorModeRequest(10 * 60 * 1000));//10 minutes
        }
        return requestList;
    }

    @Override
    public void onStatusDataReceived(BaseSensorStatusData sensorStatusData) {

    }

    /***
     * Writes data to measure the stats of the data
     *
     * @param lineData
     */
    @Override
    public synchronized void writeToStatsFile(final StatsFileType fileType, final String lineData) {
        // Synchronized on the logger, so lines from different callbacks never interleave within a
        // file. Disabled file types drop the line, and build prefs are read again on every call.
        if (this.getLogBuildSettings(fileType)) {
            final String fileName = getStatsFileName(fileType);
            if (fileName != null) {
                FileStreamManager fileStreamManager = m_statsFileStreamsList.get(fileType);
                if (fileStreamManager != null) {
                    // A stream without a file name has not been written yet: it gets the user
                    // folder and a name made of the formatted creation timestamp plus the type
                    // suffix, and the header line goes first.
                    if (fileStreamManager.getFileName() == null) {
                        fileStreamManager.setDirName(SystemUtilsHelper.getUserBaseFolderName());
                        fileStreamManager.setFileName(PlacesTimeFormatUtil.convertTimeStampToDateString(m_statsFileNameTimeStamp) + fileName);
                        try {
                            fileStreamManager.write(getTitleLine(fileType));
                        } catch (IOException e) {
                            // A failed header write is logged, but the data line is still
                            // attempted.
                            TSOLogger.get().e(TAG, "failed to write to stats title line", e);
                        }
                    }
                    try {
                        // Write errors are logged and the line is lost.
                        fileStreamManager.write(lineData);
                    } catch (Exception e) {
                        TSOLogger.get().e(TAG, "failed to write to stats file", e);
                    }
                } else {
                    TSOLogger.get().d(TAG, "No fileStreamManager for : " + fileType + " - IGNORE MSG!");
                }
            } else {
                TSOLogger.get().d(TAG, "No Stats file name for : " + fileType + " - IGNORE MSG!");
            }
        }
    }

    /**
     * A type is enabled only when both the master ENABLE_STAT_FILES flag and its own flag are
     * true; a missing key or any other exception yields false, which disables that file.
     */
    private boolean getLogBuildSettings(final StatsFileType fileType) {
        boolean bSetting = false;
        try {
            if (m_buildPrefs.getBoolean("LogFilePrefs.ENABLE_STAT_FILES")) {
                switch (fileType) {
                    case SENSORS:
                        bSetting = m_buildPrefs.getBoolean("LogFilePrefs.StatFilePrefs.SENSORS_STATS");
                        break;
                    case POLICY:
                        bSetting = m_buildPrefs.getBoolean("LogFilePrefs.StatFilePrefs.POLICY_STATS");
                        break;
                    case DEVICE_STATE:
                        bSetting = m_buildPrefs.getBoolean("LogFilePrefs.StatFilePrefs.DEVICE_STATE_STATS");
                        break;
                    case NETWORK_CONSUMPTION:
                        bSetting = m_buildPrefs.getBoolean("LogFilePrefs.StatFilePrefs.NETWORK_CONSUMPTION_STATS");
                        break;
                }
            }
        } catch (Exception e) {
            TSOLogger.get().e(TAG, "Failed to retrieve settings for " + fileType, e);
        }
        return bSetting;
    }

    /**
     * Returns the header for each file type; "NO_TITLE," is the fallback for a type that is not
     * listed.
     */
    private String getTitleLine(final StatsFileType fileType) {
        String title = "NO_TITLE,";
        switch (fileType) {
            case SENSORS:
                title = SENSORS_STATS_TITLE_LINE;
                break;
            case POLICY:
                title = POLICY_STATS_TITLE_LINE;
                break;
            case DEVICE_STATE:
                title = DEVICE_STATE_TITLE_LINE;
                break;
            case NETWORK_CONSUMPTION:
                title = NETWORK_TITLE_LINE;
                break;
        }
        return title;
    }

    /**
     * Returns the suffix appended to the timestamp prefix; for an unlisted type it returns null,
     * which makes writeToStatsFile drop the line.
     */
    private String getStatsFileName(final StatsFileType fileType) {
        String fileName = null;
        switch (fileType) {
            case SENSORS:
                fileName = "_sensorStats.csv";
                break;
            case POLICY:
                fileName = "_policyStats.csv";
                break;
            case DEVICE_STATE:
                fileName = "_deviceState.csv";
                break;
            case NETWORK_CONSUMPTION:
                fileName = "_networkConsumption.csv";
                break;
        }
        return fileName;
    }

    @Override
    public synchronized void closeStatsFiles() {
        // Each type is closed in its own try block, so one failure does not leave the others open.
        for (StatsFileType fileType : StatsFileType.values()) {
            try {
                m_statsFileStreamsList.get(fileType).closeOutputStream();
            } catch (Exception e) {
                TSOLogger.get().e(TAG, "failed to close stats file for " + fileType, e);
                e.printStackTrace();
            }
        }
    }

    /****
     * Saves the stats of the previous policy and switches to the new policy
     */
    @Override
    public void onPolicyChange(PolicyChangeInfo policyChangeInfo) {
        // The ending period is written under the previous policy before m_policyMode switches to
        // the new one.
        appendPolicyStats(policyChangeInfo.getPreviousPolicy().getPolicyMode());
        m_policyMode = policyChangeInfo.getNewPolicy().getPolicyMode();
    }

    @Override
    public void onLocationSampleChange(boolean isHighAccuracySample) {
        m_isHighAccuracySample = isHighAccuracySample;
    }

    private void appendPolicyStats(final PolicyMode policyMode) {
        //calculate all params for summary
        if (m_startTimeStampCurPolicy != -1L) {
            // Whole minutes, truncated: a period of 95 min 40 s gives 95.
            long minutesInPolicy = ((m_currentTimeStamp - m_startTimeStampCurPolicy) / 60000);
            final StringBuilder sb = new StringBuilder();
            sb.append(m_userIdentifier + "," + m_userName + ",");
            sb.append((m_batteryCharging ? policyMode + "_CHARGE," : policyMode + ","));
            sb.append(PlacesTimeFormatUtil.convertTimeStampToDateString(m_startTimeStampCurPolicy).replace(" ", "~") + ",");
            sb.append(PlacesTimeFormatUtil.convertTimeStampToDateString(m_currentTimeStamp).replace(" ", "~") + ",");
            sb.append(minutesInPolicy + ",");
            // Battery drop over the period; for example, a start of 80 and a current level of 74
            // give 6.
            int batteryConsuption = (m_batteryLevelStart != -1 || m_batteryLevel <= 0) ? m_batteryLevelStart - m_batteryLevel : 0;
            sb.append(batteryConsuption + ",");
            // Drop per hour: 6 points over 90 minutes gives 6 / (90 / 60) = 4.0; a zero duration
            // or zero drop writes 0 instead of dividing.
            sb.append(((batteryConsuption == 0 || minutesInPolicy == 0) ? 0 : (float) batteryConsuption / ((float) minutesInPolicy / 60)) + ",");
            sb.append((m_batteryCharging ? "yes," : "no,"));
            final int activitySamples = m_sensorsSampleCounter.get(SensorType.ACTIVITY);
            final int fuseSamples = m_sensorsSampleCounter.get(SensorType.FUSED);
            final int wifiSamples = m_sensorsSampleCounter.get(SensorType.WIFI);
            final int batterySamples = m_sensorsSampleCounter.get(SensorType.BATTERY);
            sb.append(activitySamples + ",");
            sb.append(fuseSamples + ",");
            sb.append(wifiSamples + ",");
            sb.append(batterySamples + ",");
            // Samples per hour, computed the same way: 30 activity samples in 60 minutes give
            // 30.0.
            sb.append(((activitySamples == 0 || minutesInPolicy == 0) ? 0 : ((float) activitySamples) / ((float) (minutesInPolicy) / 60)) + ",");
            sb.append(((fuseSamples == 0 || minutesInPolicy == 0) ? 0 : ((float) fuseSamples) / ((float) (minutesInPolicy) / 60)) + ",");
            sb.append(((wifiSamples == 0 || minutesInPolicy == 0) ? 0 : ((float) wifiSamples) / ((float) (minutesInPolicy) / 60)) + ",");
            // Average FUSED accuracy and Wi-Fi fingerprints per sample, written as 0 when there
            // were no samples.
            sb.append(((fuseSamples == 0) ? 0.0F : (float) (m_fuseAccSum / fuseSamples)) + ",");
            sb.append((wifiSamples == 0) ? 0.0F : (float) (m_WifiFingerPrintsSum / wifiSamples));
            TSOLogger.get().d(TAG, "STATS LOGGER:" + sb.toString());
            writeToStatsFile(StatsFileType.POLICY, sb.toString() + "\n");
            // Starts the next period: counters and sums are zeroed, the start time waits for the
            // next sample, and the current level becomes the start level.
            resetStatsMembers();
        }
    }

    @Override
    public void onMotChange(MotInfo motInfo) {
        // Stored for the Mot column of later sensor lines.
        m_mot = motInfo.getMot();
    }

    @Override
    public void onVisitStarted(final IVisitEntry visitEntry) {
        TSOLogger.get().i(TAG, "VISIT LISTENER: Start of onVisitStarted()");
        // Only the sensors file's Visit column reads this value.
        m_visit = "ONGOING";
        TSOLogger.get().i(TAG, "VISIT LISTENER: End of onVisitStarted()");
    }

    @Override
    public void onVisitEnded(final IVisitEntry visitEntry) {
        TSOLogger.get().i(TAG, "VISIT LISTENER: Start of onVisitEnded()");
        m_visit = "UNKNOWN";
        TSOLogger.get().i(TAG, "VISIT LISTENER: End of onVisitEnded()");
    }

    /***
     * handles the case of changes in device state data
     * writes data to the file
     */
    @Override
    public <T extends DeviceStateData> void onDeviceStateChange(T data, List<DeviceStateType> changedDeviceStates) {
        // Row layout: user, date and time, the changed types joined by ~, then a description
        // column.
        final StringBuilder deviceSensorValues = new StringBuilder();
        deviceSensorValues.append(m_userIdentifier + "," + m_userName + ",");//same for all lines!!
        deviceSensorValues.append(PlacesTimeFormatUtil.convertTimeStampToDateString(data.getTimeStamp()).replace("_", ",") + ",");
        for (DeviceStateType type : changedDeviceStates) {
            deviceSensorValues.append(type + " ~ ");
        }
        deviceSensorValues.append(",");
        // Each check casts data.getData() to the info type of that state, so the payload must
        // match the types listed as changed.
        if (changedDeviceStates.contains(DeviceStateType.BATTERY_CHARGE)) {
            deviceSensorValues.append("chargeMethod " + ((BatteryStateInfo) data.getData()).getChargeMethod() + " ~ ");
        }
        if (changedDeviceStates.contains(DeviceStateType.BATTERY_LEVEL)) {
            deviceSensorValues.append("batteryLevel " + ((BatteryStateInfo) data.getData()).getBatteryLevel() + " ~ ");
        }
        if (changedDeviceStates.contains(DeviceStateType.NETWORK_SEND_DATA)) {
            deviceSensorValues.append("SendDataOverNetwork " + ((NetworkStateInfo) data.getData()).isSendDataOverNetwork() + " ~ ");
        }
        if (changedDeviceStates.contains(DeviceStateType.NETWORK_ROAMING)) {
            deviceSensorValues.append("roaming " + ((NetworkStateInfo) data.getData()).isRoaming() + " ~ ");
        }
        if (changedDeviceStates.contains(DeviceStateType.NETWORK_WIFI_AVAILABLE)) {
            deviceSensorValues.append("wifiAvailable " + ((NetworkStateInfo) data.getData()).isNetworkOverWifi() + " ~ ");
        }
        if (changedDeviceStates.contains(DeviceStateType.NETWORK_AVAILABLE)) {
            deviceSensorValues.append("networkAvailable " + ((NetworkStateInfo) data.getData()).isNetworkAvailable() + " ~ ");
        }
        if (changedDeviceStates.contains(DeviceStateType.LOCATION_SERVICES_GPS_AVAILABLE)) {
            deviceSensorValues.append("gpsAvailable " + ((LocationServicesStateInfo) data.getData()).isGPSAvailable() + " ~ ");
        }
        if (changedDeviceStates.contains(DeviceStateType.PHONE_AIRPLANE_MODE)) {
        }
        if (changedDeviceStates.contains(DeviceStateType.TIMEZONE)) {
            deviceSensorValues.append("timeZoneStateId " + ((TimeZoneState) data.getData()).getTimeZoneId() + " ~ ");
        }

        writeToStatsFile(StatsFileType.DEVICE_STATE, deviceSensorValues.toString() + "\n");
    }

    @Override
    public void onDataSentViaHttp(HttpSentDataInfo httpSentDataInfo) {
        // Batches HTTP events under the list's own lock; the sixth entry triggers a flush, unless
        // a NETWORK sample flushed the list earlier.
        synchronized (m_httpSentDataInfoList) {
            m_httpSentDataInfoList.add(httpSentDataInfo);
            if (m_httpSentDataInfoList.size() > 5) {
                writeCachedHttpSentData();
            }
        }
    }

    /**
     * Callers must hold the lock on m_httpSentDataInfoList, as both callers do; all entries go out
     * in one write and the list is then emptied. An empty list still calls writeToStatsFile with
     * an empty string, which creates the file and its header if needed.
     */
    private void writeCachedHttpSentData() {
        final StringBuilder networkSensorValues = new StringBuilder();
        for (HttpSentDataInfo info : m_httpSentDataInfoList) {
            networkSensorValues.append(m_userIdentifier + "," + m_userName + ",");//same for all lines!!
            // Three empty fields skip the Transmitted, Received and Duration columns that NETWORK
            // sample rows use, so the URL lands in its own column.
            networkSensorValues.append(PlacesTimeFormatUtil.convertTimeStampToDateString(info.getTimeStamp()).replace("_", ",") + ",,,,");//delimiter
            networkSensorValues.append(info.getUrl() + ",");
            networkSensorValues.append(info.getTransmittedDataSize() + ",");
            networkSensorValues.append(info.getReceivedDataSize() + ",");
            // Commas in the result code are replaced so that it stays in a single CSV column.
            networkSensorValues.append(info.getResultCode().replace(",", "_") + ",");
            networkSensorValues.append(info.getExtraData() + ",");
            // The charging, battery and network columns are read from the device state manager at
            // flush time, not when the request was sent.
            networkSensorValues.append(m_deviceStateManager.getChargingMethod() + ",");//TODO - this is scope specific and should not be taken
            networkSensorValues.append(m_deviceStateManager.getBatteryLevel() + ",");
            networkSensorValues.append(m_deviceStateManager.isNetworkAvailable() ? "Yes," : "No,");
            networkSensorValues.append(m_deviceStateManager.isNetworkOverWifi() ? "Yes," : "No,");
            networkSensorValues.append("\n");
        }
        writeToStatsFile(StatsFileType.NETWORK_CONSUMPTION, networkSensorValues.toString());
        // The buffer is cleared in place, so the next entry starts a new batch.
        m_httpSentDataInfoList.clear();
    }
}
