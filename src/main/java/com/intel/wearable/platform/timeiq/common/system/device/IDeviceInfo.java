package com.intel.wearable.platform.timeiq.common.system.device;

/**
 * Facts about the device, its OS and the hosting app.
 */
public interface IDeviceInfo {

    int getDeviceSDKVersion();

    String getManufacturer();

    String getDeviceModel();

    String getOSVersion();

    String getOSVersionIncremental();

    String getSDKVersion();

    String getSDKFullBuildDate();

    String getSDKShortBuildDate();

    String getBrand();

    String getProduct();

    String getDeviceDesign();

    long getSystemUptimeMillis();

    String getNetworkOperatorName();

    String getSimCountryIso();

    /**
     * The name of an eOSType constant.
     */
    String getOSType();

    String getAppVersion();

    String getDeviceIdentifier();

    long getFirstInstallTime();

    boolean getHasPhonePermission();

    String getPackageName();
}
