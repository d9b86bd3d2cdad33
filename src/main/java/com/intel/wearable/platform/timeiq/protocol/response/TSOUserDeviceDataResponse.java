/*
 * Holds descriptive data about a device and its installed SDK: model, maker, OS and SDK versions,
 * network operator, uptime and login type. Apart from deviceIdentifier, which has a setter, the
 * fields are set only by the full constructor or by initObjectFromMap. initObjectFromMap and
 * objectToMap move the same fourteen fields to and from a String-keyed map, using the field names
 * as keys. equals and hashCode cover all fourteen fields, while toString prints only three.
 */
package com.intel.wearable.platform.timeiq.protocol.response;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

public class TSOUserDeviceDataResponse implements IMappable {

    private String deviceDesign;
    private String loginType;
    /**
     * Milliseconds, kept as a primitive, so it reads 0 rather than null when it is absent from a
     * decoded map.
     */
    private long systemUptimeMillis;
    private String networkOperatorName;
    private String sdkVersion;
    private String brand;
    private String osVersion;
    private String osVersionIncremental;
    private String deviceModel;
    private String manufacturer;
    /**
     * Numeric, unlike sdkVersion, which is a String; it is 0 when it is not decoded.
     */
    private int deviceSDKVersion;
    private String sdkShortBuildDate;
    private String product;
    private String deviceIdentifier;

    /**
     * Leaves every String field null and both numeric fields 0 until initObjectFromMap or
     * setDeviceIdentifier fills them.
     */
    public TSOUserDeviceDataResponse() {
        /* NOP */
    }

    /**
     * Takes deviceIdentifier first, although the fields declare it last; the other arguments
     * follow declaration order. Many adjacent parameters are Strings, so swapped arguments still
     * compile, and callers must follow this signature's order rather than the field order.
     */
    public TSOUserDeviceDataResponse(String deviceIdentifier, String deviceDesign, String loginType,
                                     long systemUptimeMillis, String networkOperatorName, String sdkVersion,
                                     String brand, String osVersion, String osVersionIncremental, String deviceModel,
                                     String manufacturer, int deviceSDKVersion, String sdkShortBuildDate, String product) {
        super();
        this.deviceDesign = deviceDesign;
        this.loginType = loginType;
        this.systemUptimeMillis = systemUptimeMillis;
        this.networkOperatorName = networkOperatorName;
        this.sdkVersion = sdkVersion;
        this.brand = brand;
        this.osVersion = osVersion;
        this.osVersionIncremental = osVersionIncremental;
        this.deviceModel = deviceModel;
        this.manufacturer = manufacturer;
        this.deviceSDKVersion = deviceSDKVersion;
        this.sdkShortBuildDate = sdkShortBuildDate;
        this.product = product;
        this.deviceIdentifier = deviceIdentifier;
    }

    /**
     * @return the deviceDesign
     */
    public String getDeviceDesign() {
        return deviceDesign;
    }

    /**
     * @return the loginType
     */
    public String getLoginType() {
        return loginType;
    }

    /**
     * @return the systemUptimeMillis
     */
    public long getSystemUptimeMillis() {
        return systemUptimeMillis;
    }

    /**
     * @return the networkOperatorName
     */
    public String getNetworkOperatorName() {
        return networkOperatorName;
    }

    /**
     * @return the sdkVersion
     */
    public String getSdkVersion() {
        return sdkVersion;
    }

    /**
     * @return the brand
     */
    public String getBrand() {
        return brand;
    }

    /**
     * @return the osVersion
     */
    public String getOsVersion() {
        return osVersion;
    }

    /**
     * @return the osVersionIncremental
     */
    public String getOsVersionIncremental() {
        return osVersionIncremental;
    }

    /**
     * @return the deviceModel
     */
    public String getDeviceModel() {
        return deviceModel;
    }

    /**
     * @return the manufacturer
     */
    public String getManufacturer() {
        return manufacturer;
    }

    /**
     * @return the deviceSDKVersion
     */
    public int getDeviceSDKVersion() {
        return deviceSDKVersion;
    }

    /**
     * @return the sdkShortBuildDate
     */
    public String getSdkShortBuildDate() {
        return sdkShortBuildDate;
    }

    public String getProduct() {
        return product;
    }

    public String getDeviceIdentifier() {
        return deviceIdentifier;
    }

    /**
     * The only setter, so the identifier can be assigned after construction, for example on an
     * object built with the no-argument constructor.
     */
    public void setDeviceIdentifier(String deviceIdentifier) {
        this.deviceIdentifier = deviceIdentifier;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // A null map leaves all fields untouched. Otherwise every field is overwritten, and a
        // missing String key becomes null.
        if (map != null) {
            this.deviceIdentifier = (String) map.get("deviceIdentifier");
            this.deviceModel = (String) map.get("deviceModel");
            this.manufacturer = (String) map.get("manufacturer");
            this.brand = (String) map.get("brand");
            this.deviceDesign = (String) map.get("deviceDesign");
            this.loginType = (String) map.get("loginType");
            this.networkOperatorName = (String) map.get("networkOperatorName");
            this.sdkVersion = (String) map.get("sdkVersion");
            this.sdkShortBuildDate = (String) map.get("sdkShortBuildDate");
            this.osVersion = (String) map.get("osVersion");
            this.osVersionIncremental = (String) map.get("osVersionIncremental");
            this.product = (String) map.get("product");
            Object obj = map.get("systemUptimeMillis");
            // Only a boxed Long is accepted; any other type, such as Integer 5000 or String
            // "5000", leaves the field at 0L.
            this.systemUptimeMillis = (obj != null && obj instanceof Long) ? (long) obj : 0L;
            obj = map.get("deviceSDKVersion");
            // The same rule applies here: only an Integer is taken, so a Long 23 gives 0.
            this.deviceSDKVersion = (obj != null && obj instanceof Integer) ? (int) obj : 0;
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        // Writes every key even when its value is null. The two primitives are autoboxed to Long
        // and Integer, exactly the types initObjectFromMap accepts, so a map from this method
        // decodes back to an equal object.
        Map<String, Object> map = new HashMap<>();
        map.put("deviceIdentifier", deviceIdentifier);
        map.put("deviceModel", deviceModel);
        map.put("manufacturer", manufacturer);
        map.put("brand", brand);
        map.put("deviceDesign", deviceDesign);
        map.put("loginType", loginType);
        map.put("systemUptimeMillis", systemUptimeMillis);
        map.put("networkOperatorName", networkOperatorName);
        map.put("sdkVersion", sdkVersion);
        map.put("sdkShortBuildDate", sdkShortBuildDate);
        map.put("osVersion", osVersion);
        map.put("osVersionIncremental", osVersionIncremental);
        map.put("deviceSDKVersion", deviceSDKVersion);
        map.put("product", product);
        return map;
    }

    @Override
    public boolean equals(final Object obj) {

        boolean ret = false;

        // Requires the exact same class, so a subclass instance never equals a plain one. The two
        // primitives are compared first, then each String null-safely.
        if (this == obj) {
            ret = true;
        } else if (!(obj == null || (getClass() != obj.getClass()))) {
            final TSOUserDeviceDataResponse other = (TSOUserDeviceDataResponse) obj;
            ret = (systemUptimeMillis == other.systemUptimeMillis) && (deviceSDKVersion == other.deviceSDKVersion)
                    && ((deviceIdentifier != null) ? deviceIdentifier.equals(other.deviceIdentifier)
                    : other.deviceIdentifier == null) && ((deviceDesign != null) ? deviceDesign.equals(other.deviceDesign)
                    : other.deviceDesign == null)
                    && ((loginType != null) ? loginType.equals(other.loginType) : other.loginType == null)
                    && ((networkOperatorName != null) ? networkOperatorName.equals(other.networkOperatorName)
                    : other.networkOperatorName == null)
                    && ((sdkVersion != null) ? sdkVersion.equals(other.sdkVersion) : other.sdkVersion == null)
                    && ((brand != null) ? brand.equals(other.brand) : other.brand == null)
                    && ((osVersion != null) ? osVersion.equals(other.osVersion) : other.osVersion == null)
                    && ((osVersionIncremental != null) ? osVersionIncremental.equals(other.osVersionIncremental)
                    : other.osVersionIncremental == null)
                    && ((deviceModel != null) ? deviceModel.equals(other.deviceModel) : other.deviceModel == null)
                    && ((manufacturer != null) ? manufacturer.equals(other.manufacturer) : other.manufacturer == null)
                    && ((sdkShortBuildDate != null) ? sdkShortBuildDate.equals(other.sdkShortBuildDate)
                    : other.sdkShortBuildDate == null)
                    && ((product != null) ? product.equals(other.product) : other.product == null);
        }
        return ret;
    }

    @Override
    public int hashCode() {
        // Combines the same fourteen fields as equals with the usual multiply-by-31 scheme. The
        // fields are taken in a different order from the one equals checks them in.
        int result = (deviceDesign != null) ? deviceDesign.hashCode() : 0;
        result = 31 * result + ((deviceIdentifier != null) ? deviceIdentifier.hashCode() : 0);
        result = 31 * result + ((loginType != null) ? loginType.hashCode() : 0);
        // Folds the long into an int by XOR-ing its high and low 32 bits, as Long.hashCode does.
        // For 4294967301 (2^32 + 5), the high half 1 XOR the low half 5 gives 4.
        result = 31 * result + (int) (systemUptimeMillis ^ (systemUptimeMillis >>> 32));
        result = 31 * result + ((networkOperatorName != null) ? networkOperatorName.hashCode() : 0);
        result = 31 * result + ((sdkVersion != null) ? sdkVersion.hashCode() : 0);
        result = 31 * result + ((brand != null) ? brand.hashCode() : 0);
        result = 31 * result + ((osVersion != null) ? osVersion.hashCode() : 0);
        result = 31 * result + ((osVersionIncremental != null) ? osVersionIncremental.hashCode() : 0);
        result = 31 * result + ((deviceModel != null) ? deviceModel.hashCode() : 0);
        result = 31 * result + ((manufacturer != null) ? manufacturer.hashCode() : 0);
        result = 31 * result + deviceSDKVersion;
        result = 31 * result + ((sdkShortBuildDate != null) ? sdkShortBuildDate.hashCode() : 0);
        result = 31 * result + ((product != null) ? product.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Prints only deviceIdentifier, brand and manufacturer, so two objects with the same
        // printout can still differ in the other eleven fields.
        return "TSOUserDeviceDataResponse{" +
                "deviceIdentifier='" + deviceIdentifier + '\'' +
                ", brand='" + brand + '\'' +
                ", manufacturer='" + manufacturer + '\'' +
                '}';
    }
}
