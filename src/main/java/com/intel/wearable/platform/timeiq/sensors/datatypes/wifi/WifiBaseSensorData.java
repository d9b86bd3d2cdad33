/*
 * Represents one WiFi sensor sample: the connected SSID, the owning user and a list of
 * WifiNetworkFingerprint entries, on top of the timestamps kept by BaseSensorData with sensor type
 * WIFI. Each sample is a database object identified by a generated objectId. objectToMap and
 * initObjectFromMap each delegate to the base class first, then handle their own fields, nesting
 * fingerprints as a list of maps. isWifiConnected decides whether the SSID counts as a real
 * connection.
 */
package com.intel.wearable.platform.timeiq.sensors.datatypes.wifi;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.uuid.IUUIDGenerator;
import com.intel.wearable.platform.timeiq.common.utils.uuid.SecureUUIDGenerator;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOBaseDBObject;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class WifiBaseSensorData extends BaseSensorData implements ITSOBaseDBObject {

    private String objectId = null;

	public static final String OBJECT_ID_FIELD = "objectId";
    public static final String USER_ID_FIELD = "userId";
    public static final String SSID_FIELD = "ssid";
    public static final String WIFI_FINGERPRINTS_FIELD = "wfps";
    
    private String userId;
    private String ssid;
    private List<WifiNetworkFingerprint> wfps;
    
    /**
     * Used with find(), this matches any string containing at least one ASCII letter or digit
     * anywhere.
     */
    private static final Pattern SSID_PATTERN = Pattern.compile(".*[a-zA-Z0-9]+.*");

    public WifiBaseSensorData() {
    	super();
    }

    /**
     * userId is not set here and stays null until setUserId or initObjectFromMap fills it.
     */
    public WifiBaseSensorData(final long timestamp, final String ssid, final List<WifiNetworkFingerprint> associatedWifiSpots, final long bootTimeTicks) {
        super(SensorType.WIFI, timestamp, bootTimeTicks);
        this.wfps = associatedWifiSpots;
        this.ssid = ssid;
        this.objectId = UUIDGeneratorHolder.getNext();
    }

    // copy constructor
    public WifiBaseSensorData(WifiBaseSensorData wifiBaseSensorData) {
        super(SensorType.WIFI, wifiBaseSensorData.getTimestamp(), wifiBaseSensorData.getSensorTimestamp());

        this.userId = wifiBaseSensorData.userId;
        this.ssid = wifiBaseSensorData.ssid;
        // The list reference is shared with the source, so changes to its contents show in both
        // objects.
        this.wfps = wifiBaseSensorData.wfps;
        // A new objectId is drawn, and equals compares objectId, so the copy does not equal its
        // source.
        this.objectId = UUIDGeneratorHolder.getNext();
    }

    /**
     * Compares base-class state, objectId, userId, ssid and the fingerprint lists. Two samples
     * with identical readings but different objectIds are unequal.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof WifiBaseSensorData)) return false;
        if (!super.equals(o)) return false;

        final WifiBaseSensorData that = (WifiBaseSensorData) o;

        if (!this.objectId.equals(that.objectId)) return false;
        if (this.userId != null ? !this.userId.equals(that.userId) : that.userId != null) return false;
        if (this.ssid != null ? !this.ssid.equals(that.ssid) : that.ssid != null) return false;
        return !(this.wfps != null ? !this.wfps.equals(that.wfps) : that.wfps != null);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + this.objectId.hashCode();
        result = 31 * result + (this.userId != null ? this.userId.hashCode() : 0);
        result = 31 * result + (this.ssid != null ? this.ssid.hashCode() : 0);
        // Only the first fingerprint is hashed. This stays consistent with equals because equal
        // lists have equal first elements.
        if (this.wfps != null && !this.wfps.isEmpty()) {
            final WifiNetworkFingerprint wifiNetworkFingerprint = this.wfps.get(0);
            result = 31 * result + ((wifiNetworkFingerprint != null) ? wifiNetworkFingerprint.hashCode() : 0);
        }
        return result;
    }

    @Override
    public String toString() {
        return "WifiBaseSensorData{" + "objectId='" + this.objectId + '\'' + ", userId='" + this.userId + '\'' + ", ssid='" + this.ssid + '\'' + ", wfps=" + this.wfps + '}';
    }

    public List<WifiNetworkFingerprint> getWifiNetworkFingerprints() {          
        return this.wfps;
    }

    /**
     * When no id is set, generates one and keeps it, so later calls return the same value.
     * setObjectId(null) makes the next call generate a new one.
     */
    @Override
    public String getObjectId() {
        if (this.objectId == null) {
            this.objectId = UUIDGeneratorHolder.getNext();
        }
        return this.objectId;
    }

    @Override
    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    @Override
    public long getCreationTime() {
        return this.getTimestamp();
    }

    @Override
    public long getLastUserInteractionTime() {
        return 0;
    }

    @Override
    public void setLastUserInteractionTime(long lastUserInteractionTime) {
        
    }

    /**
     * After the base fields are read, wfps is always replaced by a fresh list, so a map without
     * the fingerprints key yields an empty list rather than null. Each nested map becomes a
     * WifiNetworkFingerprint through its own initObjectFromMap.
     */
    @Override
    public void initObjectFromMap(Map<String, Object> mapRepresentaion) {
        super.initObjectFromMap(mapRepresentaion);
        this.objectId = (String) mapRepresentaion.get(OBJECT_ID_FIELD);
        this.userId = (String) mapRepresentaion.get(USER_ID_FIELD);
        this.ssid = (String) mapRepresentaion.get(SSID_FIELD);
        this.wfps = new ArrayList<WifiNetworkFingerprint>();
        final List<Map<String, Object>> listRepresentaion = (List<Map<String, Object>>) mapRepresentaion.get(WIFI_FINGERPRINTS_FIELD);
        if (listRepresentaion != null) {
            for (int i = 0; i < listRepresentaion.size(); ++i) {
                final WifiNetworkFingerprint tmpAssociatedWifiSpot = new WifiNetworkFingerprint();
                tmpAssociatedWifiSpot.initObjectFromMap(listRepresentaion.get(i));
                this.wfps.add(tmpAssociatedWifiSpot);
            }
        }
    }

    /**
     * Starts from the base-class map and adds only non-null fields. Null entries in wfps are
     * skipped, so the written list can be shorter than wfps.
     */
    @Override
    public Map<String, Object> objectToMap() {
        final Map<String, Object> retVal = super.objectToMap();
        if (this.objectId != null) {
            retVal.put(OBJECT_ID_FIELD, this.objectId);
        }
        if (this.userId != null) {
            retVal.put(USER_ID_FIELD, this.userId);
        }
        if (this.ssid != null) {
            retVal.put(SSID_FIELD, this.ssid);
        }
        if (this.wfps != null) {
        	final List<Map<String,Object>> listRepresentaion = new ArrayList(this.wfps.size());            
            for (final WifiNetworkFingerprint nextWifiNetworkFingerprint : this.wfps) {
            	if( nextWifiNetworkFingerprint != null ){
            		listRepresentaion.add(nextWifiNetworkFingerprint.objectToMap());
            	}
            }
            retVal.put(WIFI_FINGERPRINTS_FIELD, listRepresentaion);
        }
        return retVal;
    }


    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSsid() {
        return this.ssid;
    }

    /**
     * WiFi Sensor object is valid if there is SSID
     */
    public boolean isWifiConnected() {
        // Requires a non-empty SSID, other than "0x", that contains at least one ASCII letter or
        // digit: "Home-1" passes, while "", "0x" and "---" fail.
        return ((this.ssid != null) && !this.ssid.isEmpty() && !this.ssid.equals("0x") && SSID_PATTERN.matcher(this.ssid).find());
    }


    /**
     * Initialization-on-demand holder: the static block runs once, when getNext is first called,
     * and the JVM makes that class initialization thread-safe. The generator comes from
     * ClassFactory, falling back to SecureUUIDGenerator when tryResolve returns null.
     */
    private static class UUIDGeneratorHolder {
        static IUUIDGenerator uuidGenerator;
        
        static {
        	uuidGenerator = ClassFactory.getInstance().tryResolve(IUUIDGenerator.class);
        	if(uuidGenerator == null){
        		uuidGenerator = new SecureUUIDGenerator();
        	}
        }

        static String getNext() {
            return uuidGenerator.getNext();
        }
    }

	
}
