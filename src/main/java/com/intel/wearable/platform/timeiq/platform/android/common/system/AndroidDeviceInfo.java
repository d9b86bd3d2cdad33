/*
 * Answers IDeviceInfo queries from Build constants, SystemClock, the package manager and the
 * telephony service. Package and telephony reads go through the Context supplied by
 * IPlatformServices. Telephony values are returned only when IPermissionsManager reports the phone
 * permission, and are null otherwise. Package lookups fall back to null or INVALID_TIME when there
 * is no context or the package is not found. The shared instance behind getInstance is created at
 * class load, with its dependencies taken from ClassFactory.
 */
package com.intel.wearable.platform.timeiq.platform.android.common.system;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.eOSType;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import com.intel.wearable.platform.timeiq.common.system.device.IDeviceInfo;
import com.intel.wearable.platform.timeiq.permissions.IPermissionsManager;
import com.intel.wearable.platform.timeiq.platform.android.common.StringUtils;

public final class AndroidDeviceInfo implements IDeviceInfo {
    private final IPlatformServices mPlatformServices;
    private final IPermissionsManager mPermissionsManager;
    /**
     * getFirstInstallTime returns this when there is no context or the package lookup fails.
     */
    private final long INVALID_TIME = -1;

    public AndroidDeviceInfo(IPlatformServices platformServices, IPermissionsManager permissionsManager) {
        mPlatformServices = platformServices;
        mPermissionsManager = permissionsManager;
    }

    /**
     * Built during class initialization through the no-arg constructor, so the ClassFactory
     * lookups run when the class is first loaded. getInstance returns this one object, but the
     * public constructors can still create others.
     */
    private static AndroidDeviceInfo instance = new AndroidDeviceInfo();

    public AndroidDeviceInfo() {
        this(ClassFactory.getInstance());
    }

    public AndroidDeviceInfo(ClassFactory classF) {
        this(classF.resolve(IPlatformServices.class),
            classF.resolve(IPermissionsManager.class));

    }

    public static AndroidDeviceInfo getInstance() {
        return instance;
    }

    @Override
    public int getDeviceSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    @Override
    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    @Override
    public String getDeviceModel() {
        return Build.MODEL;
    }

    @Override
    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public String getOSVersionIncremental() {
        return Build.VERSION.INCREMENTAL;
    }

    @Override
    public String getSDKVersion() {
        // Returns a fixed string; unlike getAppVersion, it does not read the host package.
        return "2.801.316.2018-06-06";
    }

    @Override
    public String getSDKFullBuildDate() {
        return "2018-06-06";
    }

    @Override
    public String getSDKShortBuildDate() {
        return "2018-06-06";
    }

    @Override
    public String getBrand() {
        return Build.BRAND;
    }

    @Override
    public String getProduct() {
        return Build.PRODUCT;
    }

    @Override
    public String getDeviceDesign() {
        return Build.DEVICE;
    }

    @Override
    public long getSystemUptimeMillis() {
        // Milliseconds since boot, not counting time spent in deep sleep.
        return SystemClock.uptimeMillis();
    }

    @Override
    public String getNetworkOperatorName() {
        TelephonyManager telManager = getTelephonyManager();
        // Null whenever the phone permission is missing, because getTelephonyManager then returns
        // null.
        return telManager == null ? null : telManager.getNetworkOperatorName();
    }

    @Override
    public String getSimCountryIso() {
        TelephonyManager telManager = getTelephonyManager();
        return telManager == null ? null : telManager.getSimCountryIso();
    }

    @Override
    public String getOSType() {
        return eOSType.ANDROID.name();
    }

    /**
     * get current app version
     * @return app version
     */
    @Override
    public String getAppVersion() {
        String appVer = null;
        Context context = (Context) mPlatformServices.getContext();
        if (context != null) {
            PackageInfo pInfo = null;
            try {
                // Flag 0 asks for no extra package data. versionName can still be null if the app
                // declares none.
                pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                appVer = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // The lookup failure is only printed, and the method then returns null.
                e.printStackTrace();
            }
        }
        return appVer;
    }

    @Override
    public String getDeviceIdentifier() {
        TelephonyManager telManger = getTelephonyManager();
        // The raw device ID is never returned, only the result of StringUtils.sha256 on it.
        return telManger == null ? null : StringUtils.sha256(telManger.getDeviceId());
    }

    @Override
    public long getFirstInstallTime() {
        long res = INVALID_TIME;
        Context context = (Context) mPlatformServices.getContext();
        if(context != null){
            PackageInfo pInfo = null;
            try {
                pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                // firstInstallTime is in milliseconds since the epoch.
                res = pInfo.firstInstallTime;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return res;

    }

    @Override
    public boolean getHasPhonePermission() {
        return mPermissionsManager.isPhoneOptionalPermissionsGranted();
    }

    @Override
    public String getPackageName() {
        Context context = (Context) mPlatformServices.getContext();
        if (context != null) {
            return context.getPackageName();
        }
        return null;
    }

    private TelephonyManager getTelephonyManager() {
        // Every telephony read is gated on the phone permission here. The context is cast without
        // a null check, so when permission is granted getContext() must return a Context.
        return getHasPhonePermission() ? (TelephonyManager) ((Context)mPlatformServices.getContext()).getSystemService(Context.TELEPHONY_SERVICE) : null;
    }
}
