package com.intel.wearable.platform.timeiq.platform.android.common.system;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

/**
 * Snapshot of device and SDK build facts for auditing. It converts to and from a map whose keys
 * are the field names.
 */
public final class DeviceDataAuditObj implements IMappable {

    private int deviceSDKVersion;
    private String manufacturer;
    private String deviceModel;
    private String osVersion;// ex 5.1, for API level use deviceSDKVersion
    private String osVersionIncremental;
//    Represents the build version. It should change after each TimeIQ build version
    private String sdkVersion;
    private String sdkFullBuildDate;
    private String sdkShortBuildDate;
    private String brand;
    private String product;
    private String deviceDesign;//HW manufacture device design
    private long systemUptimeMillis;
    private String networkOperatorName;
    private String source;
    private String loginType;
    private String simCountryIso;
    private String deviceIdentifier;
    private Boolean hasPhonePermission;
    private String packageName;

    /**
     *
     * @param deviceSDKVersion
     * @param manufacturer - The manufacturer of the product/hardware.
     * @param model - The end-user-visible name for the end product.
     * @param osVersion - The user-visible version string.
     * @param osVersionIncremental - The internal value used by the underlying source control to represent this build. E.g, a perforce changelist number or a git hash.
     * @param sdkVersion
     * @param sdkFullBuildDate
     * @param sdkShortBuildDate
     * @param brand - The consumer-visible brand with which the product/hardware will be associated, if any.
     * @param product -  The name of the overall product.
     * @param deviceDesign - The name of the industrial design.
     * @param systemUptimeMillis
     * @param operatorName - The alphabetic name of current registered operator.
     * @param passEvent - The source of the audit.
     * @param loginType - This defines the platform that connects to TimeIQ.
     * @param simCountryIso - The ISO country code equivalent for the SIM provider&apos;s country code.
     * @param deviceIdentifier - The  Android ID.
     * @param hasPhonePermission - Whether the app has phone permission Returns: True if the app
     *                           has permission to perform basic telephony functions.
     * @param packageName - The package Name.
     */
    public DeviceDataAuditObj(int deviceSDKVersion, String manufacturer, String model, String osVersion,
                              String osVersionIncremental, String sdkVersion, String sdkFullBuildDate, String sdkShortBuildDate,
                              String brand, String product, String deviceDesign, long systemUptimeMillis,
                              String operatorName, String passEvent, String loginType, String simCountryIso, String deviceIdentifier,
                              boolean hasPhonePermission, String packageName) {
        this.deviceSDKVersion = deviceSDKVersion;
        this.manufacturer = manufacturer;
        this.deviceModel = model;
        this.osVersion = osVersion;
        this.osVersionIncremental = osVersionIncremental;
        this.sdkVersion = sdkVersion;
        this.sdkFullBuildDate = sdkFullBuildDate;
        this.sdkShortBuildDate = sdkShortBuildDate;
        this.brand = brand;
        this.product = product;
        this.deviceDesign = deviceDesign;
        this.systemUptimeMillis = systemUptimeMillis;
        this.networkOperatorName = operatorName;
        this.source = passEvent;
        this.loginType = loginType;
        this.simCountryIso = simCountryIso;
        this.deviceIdentifier = deviceIdentifier;
        // The parameter is autoboxed. The field is a Boolean so that loading from a map can leave
        // it null.
        this.hasPhonePermission = hasPhonePermission;
        this.packageName = packageName;
    }


    /**
     * A null map leaves the object unchanged. An absent string key resets its field to null,
     * except source and loginType, which keep their current value. Absent numeric keys also keep
     * their current value. A value of the wrong type throws ClassCastException.
     */
    @Override
    public void initObjectFromMap(Map<String, Object> valuesMap) {
        if (valuesMap != null) {
//          fix JSON changes conversion for int and long type
            Number num = ((Number) valuesMap.get("deviceSDKVersion"));
            if (num!=null) {
                this.deviceSDKVersion = num.intValue();
            }
            this.manufacturer = (String)valuesMap.get("manufacturer");
            this.deviceModel = (String)valuesMap.get("deviceModel");
            this.osVersion = (String)valuesMap.get("osVersion");
            this.osVersionIncremental = (String)valuesMap.get("osVersionIncremental");
            this.sdkVersion = (String)valuesMap.get("sdkVersion");
            this.sdkFullBuildDate = (String)valuesMap.get("sdkFullBuildDate");
            this.sdkShortBuildDate = (String)valuesMap.get("sdkShortBuildDate");
            this.brand = (String)valuesMap.get("brand");
            this.product = (String)valuesMap.get("product");
            this.deviceDesign = (String)valuesMap.get("deviceDesign");
            // Same as above, using longValue, so uptime keeps its full 64-bit range.
            num = ((Number) valuesMap.get("systemUptimeMillis"));
            if (num!=null) {
                this.systemUptimeMillis = num.longValue();
            }
            this.networkOperatorName = (String)valuesMap.get("networkOperatorName");
            // This checks containsKey, not null, so a key present with a null value still clears
            // the field.
            if (valuesMap.containsKey("source"))
                this.source = (String)valuesMap.get("source");
            if (valuesMap.containsKey("loginType"))
                this.loginType = (String)valuesMap.get("loginType");
            this.simCountryIso = (String)valuesMap.get("simCountryIso");
            this.deviceIdentifier = (String)valuesMap.get("deviceIdentifier");
            // Stays null when the key is missing; no false default is applied.
            this.hasPhonePermission = (Boolean)valuesMap.get("hasPhonePermission");
            this.packageName = (String)valuesMap.get("packageName");
        }
    }


    @Override
    public Map<String, Object> objectToMap() {
        // deviceSDKVersion and systemUptimeMillis are stored boxed, as Integer and Long.
        Map<String, Object> valuesMap = new HashMap<String, Object>();
        valuesMap.put("deviceSDKVersion", deviceSDKVersion);
        valuesMap.put("manufacturer", manufacturer);
        valuesMap.put("deviceModel", deviceModel);
        valuesMap.put("osVersion", osVersion);
        valuesMap.put("osVersionIncremental", osVersionIncremental);
        valuesMap.put("sdkVersion", sdkVersion);
        valuesMap.put("sdkFullBuildDate", sdkFullBuildDate);
        valuesMap.put("sdkShortBuildDate", sdkShortBuildDate);
        valuesMap.put("brand", brand);
        valuesMap.put("product", product);
        valuesMap.put("deviceDesign", deviceDesign);
        valuesMap.put("systemUptimeMillis", systemUptimeMillis);
        valuesMap.put("networkOperatorName", networkOperatorName);
        // Left out when null, so reading this map back keeps an existing source or loginType,
        // matching initObjectFromMap.
        if (source != null)
            valuesMap.put("source", source);
        if (loginType != null)
            valuesMap.put("loginType", loginType);
        valuesMap.put("simCountryIso", simCountryIso);
        valuesMap.put("deviceIdentifier", deviceIdentifier);
        valuesMap.put("hasPhonePermission", hasPhonePermission);
        valuesMap.put("packageName", packageName);
        return valuesMap;
    }


}
