/*
 * Receives sensor samples through the data receiver callbacks. It drops samples whose type is
 * blacklisted or not audited, maps each remaining type to its raw-data audit label, and passes the
 * sample and label to the audit manager. setBlacklist must run before the first onDataReceived,
 * because the blacklist list is only created there and is null until then. A receiver reset
 * deletes the user's remote and local master objects through the DAO. The sample-interval and
 * status callbacks do nothing.
 */
package com.intel.wearable.platform.timeiq.sensors.audit;

import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.platform.timeiq.common.db.IDaoCommonMethods;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorStatusData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.devicestate.DeviceStateSensorData;
import com.intel.wearable.platform.timeiq.sensors.engine.ISensorDataReceiver;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.ReceiverSensorsRequest;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.eAuditLabels;

import java.util.ArrayList;
import java.util.List;

/**
 * Sensors audit implementation
 */
public class SensorRawDataAudit implements ISensorRawDataAudit, ISensorDataReceiver {

    private static final String TAG = SensorRawDataAudit.class.getSimpleName();

    /**
     * Holds the blacklist as parsed enum values. It is null until setBlacklist runs, and each call
     * replaces it with a new list.
     */
    private List<SensorType> m_sensorTypeBlackList;
    IAuditManager m_auditManager;
    IDaoCommonMethods m_daoCommonMethods;

    public SensorRawDataAudit() {
        // Resolves dependencies from the shared ClassFactory instance, through the constructor
        // below.
        this(ClassFactory.getInstance());
    }

    public SensorRawDataAudit(ClassFactory classFactory) {
        this(classFactory.resolve(IAuditManager.class), classFactory.resolve(IDaoCommonMethods.class));
    }

    /**
     * Takes both dependencies directly, so no factory lookup happens on this path.
     */
    public SensorRawDataAudit(IAuditManager auditManager, IDaoCommonMethods daoCommonMethods) {
        m_auditManager = auditManager;
        m_daoCommonMethods = daoCommonMethods;
    }

    @Override
    public <T extends BaseSensorData> void onDataReceived(T sensorData) {
        eAuditLabels label;
        SensorType sensorType = sensorData.getSensorType();

        // The blacklist is checked before the switch, so a blacklisted type is skipped even when
        // it has a label below.
        if (m_sensorTypeBlackList.contains(sensorType)) {
            // blacklisted sensor type
            return;
        }

        // A sensor type with no case here falls to default, which logs an error and audits
        // nothing.
        switch (sensorType) {

            case GPS:
                label = eAuditLabels.PLACES_RAW_SENSOR_DATA_GPS;
                break;

            case WIFI:
                label = eAuditLabels.PLACES_RAW_SENSOR_DATA_WIFI;
                break;

            case NETWORK:
                // network data is not audited
                return;

            case ACTIVITY:
                label = eAuditLabels.PLACES_RAW_SENSOR_DATA_ACTIVITY;
                break;

            case DEVICE_STATE:
                // This cast assumes every DEVICE_STATE sample is a DeviceStateSensorData; any
                // other class would throw ClassCastException.
                DeviceStateSensorData deviceStateSensorData = (DeviceStateSensorData) sensorData;
                // The sample is skipped only when all three states are null; one non-null state,
                // for example GPS alone, is enough to audit it.
                if (deviceStateSensorData.getNetworkState() == null && deviceStateSensorData.getTimeZoneState() == null && deviceStateSensorData.getGpsState() == null) {
                    // no relevant data in device state
                    return;
                }

                label = eAuditLabels.PLACES_RAW_SENSOR_DATA_DEVICE_STATE;
                break;

            case USER_INPUT:
                label = eAuditLabels.PLACES_RAW_SENSOR_DATA_USER_INPUT;
                break;
           case BLUETOOTH:
                label = eAuditLabels.PLACES_RAW_SENSOR_DATA_BLUETOOTH;
                break;
            case FUSED:
                label = eAuditLabels.PLACES_RAW_SENSOR_DATA_FUSED;
                break;
            case BATTERY:
                label = eAuditLabels.PLACES_RAW_SENSOR_DATA_BATTERY;
                break;
            case PEDOMETER:
                label = eAuditLabels.PLACES_RAW_SENSOR_DATA_PEDOMETER;
                break;
            default:
                TSOLogger.get().e(TAG, "Unknown Sensor type " + sensorType);
                return;
        }

        // Reached only after a case has assigned a label; every path that skips a sample returns
        // before this line.
        auditData(sensorData, label);
    }

    @Override
    public <T extends BaseSensorData> void auditData(T sensorData, eAuditLabels label) {
        // No blacklist check happens here, so callers that use auditData directly bypass the
        // filtering in onDataReceived.
        m_auditManager.audit(sensorData, label);
    }

    @Override
    public void setBlacklist(List<String> blacklist) {
        // A fresh list is built on every call, so a null or empty argument clears any earlier
        // blacklist.
        m_sensorTypeBlackList = new ArrayList<>();

        if (blacklist == null || blacklist.isEmpty()) {
            TSOLogger.get().d(TAG, "Sensor type blacklist is empty");
            return;
        }

        // build blacklist sensor type array
        for (String value : blacklist) {
            try{
                // valueOf needs the exact constant name: "GPS" matches, but "gps" throws. The
                // exception is logged and rethrown, and entries added before the bad value stay in
                // the list.
                SensorType sensorType = SensorType.valueOf(value);
                m_sensorTypeBlackList.add(sensorType);
            } catch (Exception ex) {
                String msg = "Invalid value for enum SensorType in buildPrefs " +
                        "STRING_ARRAY_AUDIT_SENSOR_TYPE_BLACKLIST: " + value + ". TLC cannot start";
                TSOLogger.get().e(TAG, msg);
                throw new RuntimeException(msg);
            }

            TSOLogger.get().d(TAG, "Added " + value + " to audit blacklist");
        }
    }

    @Override
    public void onResetReceiver() {
        try {
            // Both deletions share one try block, so if the remote deletion throws, the local
            // deletion is skipped. The failure is logged and not propagated.
            m_daoCommonMethods.deleteAllUserRemoteMasterDBObjects();
            m_daoCommonMethods.deleteAllUserLocalMasterDBObjects();
        } catch (TSODBException e) {
            TSOLogger.get().e(TAG, "Failed to delete DB's ", e);
        }
    }

    @Override
    public ReceiverSensorsRequest generateReceiverSensorsRequest() {
        return null;
    }

    @Override
    public void onSampleIntervalChanged(SensorType sensorType, long sampleIntervalMsec) {
    }

    @Override
    public void onStatusDataReceived(BaseSensorStatusData sensorStatusData) {
    }
}
