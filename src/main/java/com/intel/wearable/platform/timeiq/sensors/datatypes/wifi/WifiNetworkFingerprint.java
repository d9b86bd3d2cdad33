/*
 * Builds fingerprints from BSSID strings and levels through the static convert methods, which pack
 * each pair with convertToBssidWithLevel into bssls. objectToMap serializes only ssid and bssls.
 * getBssids and getLevels unpack bssls on first use into transient arrays cached on the instance.
 */
package com.intel.wearable.platform.timeiq.sensors.datatypes.wifi;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * a bssid is a 48 bits object and the level is only needed to be a short (16 bits) object so both values can be concatenated in a single long64 bit field,
 * which is stored as a hex string.
 */


public class WifiNetworkFingerprint implements IMappable {
	/**
	 * Keeps the low 48 bits, where a packed value holds the BSSID.
	 */
	private static final long BSSID_MASK = 0x0000_FFFF_FFFF_FFFFL;	

    public static final String BSSLS = "bssls";
    public static final String SSID_FIELD = "ssid";

    private String ssid;
    private String[] bssls; // each item format: BSSID (48 bits) and level (16 bits)
    private transient long[] bssids;
    private transient short[] levels;


    public WifiNetworkFingerprint() {}

    /**
     * Each packed value is written by Long.toHexString without leading zeros, so
     * 0x003C001122334455 becomes "3c001122334455". A null array leaves bssls null.
     */
    public WifiNetworkFingerprint(String ssid, long[] bssidsWithLevels) {
        this.ssid = ssid;
        if(bssidsWithLevels == null){
            this.bssls = null;
        }
        else{
            this.bssls = new String[bssidsWithLevels.length];
            for (int i=0;i<bssidsWithLevels.length;i++){
                this.bssls[i] = Long.toHexString(bssidsWithLevels[i]);
            }
        }
    }

    public static WifiNetworkFingerprint convert(String ssid, String bssid, int level) {
        long[] bssidsWithLevels = {convertToBssidWithLevel(bssid,level)};
        return new WifiNetworkFingerprint(ssid, bssidsWithLevels);
    }
    /**
     * Entries follow the collection's iteration order. A null collection gives a fingerprint with
     * null bssls, and a spot with a null BSSID makes convertBssid throw NullPointerException.
     */
    public static WifiNetworkFingerprint convert(String ssid, Collection<AssociatedWifiSpot> associatedWifiSpots) {
        long[] bssidsWithLevels = null;
        if(associatedWifiSpots != null){
            bssidsWithLevels = new long[associatedWifiSpots.size()];
            int i =0;
            for (final AssociatedWifiSpot nextSpot : associatedWifiSpots){
                bssidsWithLevels[i] = convertToBssidWithLevel(nextSpot.getBssid(),nextSpot.getLevel());
                i++;
            }
        }
        return new WifiNetworkFingerprint(ssid, bssidsWithLevels);
    }

    public String[] getBssls() {
        return bssls;
    }

    //bssid is a 6 byte object so needs to be converted to long
    //we will use the next 2 bytes in long for level (which is negative and short)
    public static long convertToBssidWithLevel(String bssidStr, int level){
        long bssid = convertBssid(bssidStr);
        // Clamps level into -32768..0, so a positive reading is stored as 0; negating it then
        // gives a non-negative value for the top 16 bits. Example: BSSID "00:11:22:33:44:55" with
        // level -60 gives 60 = 0x3C, shifted to 0x003C000000000000 and OR-ed with 0x001122334455
        // to give 0x003C001122334455.
        level = Math.max(Math.min(level, 0),Short.MIN_VALUE);
        long lvl = (long)(-level);
        long bssidWithLevel = (lvl << 48) | bssid;
        return bssidWithLevel;
    }

    /**
     * Left-pads with zeros to at least 12 hex digits, the width of a bare BSSID, so 0x1234 becomes
     * "000000001234". Longer values are returned unchanged.
     */
    public static String convertToString(long bssidWithLevel){
        String bssidWithLevelStr = Long.toHexString(bssidWithLevel);        
        if(bssidWithLevelStr.length() < 12){
            final String zeros = "000000000000";
            bssidWithLevelStr =  zeros.substring(0, 12-bssidWithLevelStr.length())+bssidWithLevelStr;
        }
        return  bssidWithLevelStr;
    }

    /**
     * The input must be non-null. Non-hex content makes Long.decode throw NumberFormatException.
     */
    public static long convertBssid(final String bssidStr){
        /* the "#" prefix makes Long.decode parse the value as hex */
        String bssidNumber = bssidStr.replaceAll(":", "");
        if(!bssidNumber.startsWith("#")){
            bssidNumber = "#" + bssidNumber;
        }
        final long bssidVal = Long.decode(bssidNumber);
        return bssidVal;
    }

    public String getSsid() {
        return this.ssid;
    }

    public short[] getLevels() {
        if(this.levels == null){
            calculateTransientMembers();
        }
        return levels;
    }

    public long[] getBssids() {
        if(this.bssids == null){
            calculateTransientMembers();
        }
        return bssids;
    }

    /**
     * Reverses convertToBssidWithLevel: "3c001122334455" decodes to BSSID 0x001122334455 with 60
     * in the upper bits, giving level -60. Both arrays are index-aligned with bssls.
     */
    private void calculateTransientMembers(){
        if(this.bssls != null){
            this.bssids = new long[bssls.length];
            this.levels = new short[bssls.length];
            for(int i=0;i<bssls.length;i++){
                final long bssidWithLevel = Long.decode("#" + bssls[i]);
                this.bssids[i] = bssidWithLevel & BSSID_MASK;
                // the upper 16 bits hold the negated level
                this.levels[i] = (short)((bssidWithLevel >> 48) * (-1));
            }
        }
    }
    @Override
    public void initObjectFromMap(Map<String, Object> mapRepresentaion) {
        this.ssid = (String) mapRepresentaion.get(SSID_FIELD);
        this.bssls = MapConversionUtils.getStringArray(mapRepresentaion, BSSLS);
    }

    /**
     * The bssls array itself goes into the map, so the map and the fingerprint share it. Null
     * fields are omitted.
     */
    @Override
    public Map<String, Object> objectToMap() {
        final Map<String, Object> retVal = new HashMap<String, Object>();
        if (this.ssid != null) {
            retVal.put(SSID_FIELD, this.ssid);
        }
        if (this.bssls != null) {
            retVal.put(BSSLS, this.bssls);
        }
        return retVal;
    }

    /**
     * Equal when the SSIDs match and the bssls arrays hold the same strings in the same order.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o instanceof WifiNetworkFingerprint) {
            WifiNetworkFingerprint other = (WifiNetworkFingerprint) o;
            return (this.ssid.equals(other.ssid) && Arrays.equals(this.bssls, other.bssls));
        }
        return false;
    }

    /**
     * Hashes the SSID, the entry count and only the first entry, so equal fingerprints hash alike.
     */
    @Override
    public int hashCode() {
        int result = this.ssid.hashCode();
        if (this.bssls != null) {
            result = 31 * result + this.bssls.length;
            if (this.bssls.length > 0) {
                result = 31 * result + this.bssls[0].hashCode();
            }
        }
        return result;
    }

    /**
     * Lists each access point's BSSID in hex and decimal with its level, using the lazily unpacked
     * arrays.
     */
    @Override
    public String toString() {
        final StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("{ssid=").append(this.ssid);
        final short[] levels = this.getLevels();
        final long[] bssids = this.getBssids();
        if (bssls != null) {
            for (int i=0;i<bssls.length;i++){
                strBuilder.append("; bssid=").append(Long.toHexString(bssids[i])).append(" (").append(bssids[i]).append(")");
                strBuilder.append("; level=").append(levels[i]);
            }
        }
        strBuilder.append("}");
        return strBuilder.toString();    
    }
}
