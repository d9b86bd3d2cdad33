/*
 * Permission manager for the plain Java platform that reports every permission as granted and
 * returns empty permission-name lists. Code gated on permissions therefore always proceeds;
 * JavaInitTestFacade binds it to IPermissionsManager.
 */
package com.intel.wearable.platform.timeiq.platform.java.permissions;

import com.intel.wearable.platform.timeiq.permissions.IPermissionsManager;

import java.util.ArrayList;
import java.util.List;

public class JavaPermissionsManager implements IPermissionsManager {
    @Override
    public boolean isCalendarMandatoryPermissionsGranted() {
        return true;
    }

    @Override
    public boolean isSMSReadPermissionsGranted() {
        return true;
    }


    @Override
    public boolean isSMSSendPermissionsGranted() {
        return true;
    }
    @Override
    public boolean isLocationMandatoryPermissionsGranted() {
        return true;
    }

    @Override
    public boolean isExternalStoragePermissionsGranted() {
        return true;
    }


    @Override
    public boolean isPhoneOptionalPermissionsGranted() {
        return true;
    }

    @Override
    public boolean isContactsMandatoryPermissionsGranted() {
        return true;
    }


    @Override
    public boolean isSMSOptionalPermissionsGranted() {
        return true;
    }

    @Override
    public boolean isReadCallLogsOptionalPermissionsGranted() {
        return true;
    }

    /**
     * Each call returns a new empty list, so a caller that adds to it changes no other caller's
     * list.
     */
    @Override
    public List<String> getSDKRequiredPermissionList() {
        return new ArrayList<>();
    }

    @Override
    public List<String> getPhoneOptionalPermissionList() {
        return new ArrayList<>();
    }

    @Override
    public boolean areAllMandatoryPermissionGranted() { return true;       }
}
