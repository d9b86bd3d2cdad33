/*
 * Answers every IDeviceInfo query with a fixed value and reads nothing from the running system, so
 * repeated calls return the same result. Each String getter returns a private constant whose text
 * equals that constant's own name, which makes such a value easy to spot in logs or stored
 * records. The numeric getters return zero and the permission getter returns false. No state
 * changes after construction, so one instance can be shared across threads.
 */
package com.intel.wearable.platform.timeiq.platform.java.common.system;

import com.intel.wearable.platform.timeiq.common.system.device.IDeviceInfo;

public class JavaDeviceInfo implements IDeviceInfo {

    /**
     * Sixteen String constants, one for each String getter below; each constant is read only by
     * its own getter.
     */
    private static final String DUMMY_MANUFACTURER = "DUMMY_MANUFACTURER";
    private static final String DUMMY_DEVICE_MODEL = "DUMMY_DEVICE_MODEL";
    private static final String DUMMY_OS_VERSION = "DUMMY_OS_VERSION";
    private static final String DUMMY_OS_VERSION_INCREMENTAL = "DUMMY_OS_VERSION_INCREMENTAL";
    private static final String DUMMY_SDK_VERSION = "DUMMY_SDK_VERSION";
    private static final String DUMMY_SDK_FULL_BUILD_DATE = "DUMMY_SDK_FULL_BUILD_DATE";
    private static final String DUMMY_SDK_SHORT_BUILD_DATE = "DUMMY_SDK_SHORT_BUILD_DATE";
    private static final String DUMMY_BRAND = "DUMMY_BRAND";
    private static final String DUMMY_PRODUCT = "DUMMY_PRODUCT";
    private static final String DUMMY_DEVICE_DESIGN = "DUMMY_DEVICE_DESIGN";
    private static final String DUMMY_OS_TYPE = "DUMMY_OS_TYPE";
    private static final String DUMMY_APP_VERSION = "DUMMY_APP_VERSION";
    private static final String DUMMY_NETWORK_OPERATOR_NAME = "DUMMY_NETWORK_OPERATOR_NAME";
    private static final String DUMMY_SIM_COUNTRY_ISO = "DUMMY_SIM_COUNTRY_ISO";
    private static final String DUMMY_DEVICE_IDENTIFIER = "DUMMY_DEVICE_IDENTIFIER";
    private static final String DUMMY_PACKAGE_NAME = "DUMMY_PACKAGE_NAME";

    /**
     * Returns 0 as the int SDK level, unlike getSDKVersion, which returns a String constant; a
     * caller comparing levels numerically always sees zero.
     */
    @Override
    public int getDeviceSDKVersion() {
        return 0;
    }

    @Override
    public String getManufacturer() {
        return DUMMY_MANUFACTURER;
    }

    @Override
    public String getDeviceModel() {
        return DUMMY_DEVICE_MODEL ;
    }

    @Override
    public String getOSVersion() {
        return DUMMY_OS_VERSION;
    }

    @Override
    public String getOSVersionIncremental() {
        return DUMMY_OS_VERSION_INCREMENTAL;
    }

    @Override
    public String getSDKVersion() {
        return DUMMY_SDK_VERSION;
    }

    @Override
    public String getSDKFullBuildDate() {
        return DUMMY_SDK_FULL_BUILD_DATE;
    }

    @Override
    public String getSDKShortBuildDate() {
        return DUMMY_SDK_SHORT_BUILD_DATE;
    }

    @Override
    public String getBrand() {
        return DUMMY_BRAND;
    }

    @Override
    public String getProduct() {
        return DUMMY_PRODUCT;
    }

    @Override
    public String getDeviceDesign() {
        return DUMMY_DEVICE_DESIGN;
    }

    /**
     * Reports zero uptime, so a caller computing time since boot from this value gets 0 on every
     * call.
     */
    @Override
    public long getSystemUptimeMillis() {
        return 0;
    }

    @Override
    public String getOSType() {
        return DUMMY_OS_TYPE;
    }

    @Override
    public String getAppVersion() {
        return DUMMY_APP_VERSION;
    }

    @Override
    public String getNetworkOperatorName() {
        return DUMMY_NETWORK_OPERATOR_NAME;
    }

    @Override
    public String getSimCountryIso() {
        return DUMMY_SIM_COUNTRY_ISO;

    }

    /**
     * The same constant is returned by every instance, so this identifier cannot tell one device
     * or install apart from another.
     */
    @Override
    public String getDeviceIdentifier() {
        return DUMMY_DEVICE_IDENTIFIER;
    }

    /**
     * Read as milliseconds since the Unix epoch, this 0 means the epoch itself.
     */
    @Override
    public long getFirstInstallTime() {
        return 0;
    }

    /**
     * Always reports that the phone permission is not granted.
     */
    @Override
    public boolean getHasPhonePermission() {
        return false;
    }

    @Override
    public String getPackageName() {
        return DUMMY_PACKAGE_NAME;
    }
}
