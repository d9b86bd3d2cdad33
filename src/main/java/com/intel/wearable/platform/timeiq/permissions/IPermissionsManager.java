package com.intel.wearable.platform.timeiq.permissions;

import java.util.List;

/**
 * Permissions Manager that manages permissions for the Application.
 */
public interface IPermissionsManager {

    /**
     * Checks All the mandatory permissions
     *
     * @return True if all the mandatory permissions granted
     */
    boolean areAllMandatoryPermissionGranted();

    /**
     * Checks all the Calendar mandatory  permissions
     *
     * @return True if all the Calendar mandatory permissions granted
     */
    boolean isCalendarMandatoryPermissionsGranted();

    /**
     * Checks all the Location mandatory  permissions
     *
     * @return True if all the Location mandatory permissions granted
     */
    boolean isLocationMandatoryPermissionsGranted();

    /**
     * Checks all the ExternalStorage mandatory  permissions
     *
     * @return True if all the isExternalStoragePermissions granted
     */
    boolean isExternalStoragePermissionsGranted();

    /**
     * Checks Permissions from a list indicating the permissions that are required for TSO SDK
     *
     * @return a list of permissions required bu SDK
     */
    List<String> getSDKRequiredPermissionList();

    /**
     * Checks all the SMS Send Optional permissions
     *
     * @return True if all the SMS optional Send permissions granted
     */
    boolean isSMSSendPermissionsGranted();

    /**
     * Checks all the SMS Read Optional permissions
     *
     * @return True if all the SMS optional Read permissions granted
     */
    boolean isSMSReadPermissionsGranted();


    /**
     * Checks all the SMS  optional  permissions
     *
     * @return True if all the SMS optional permissions granted
     */
    boolean isSMSOptionalPermissionsGranted();

    /**
     * Checks all the Phone Optional permissions
     *
     * @return True if all the Phone optional permissions granted
     */
    boolean isPhoneOptionalPermissionsGranted();

    /**
     * Checks all the Phone Optional Call log permission
     *
     * @return True if all the Phone optional permissions granted
     */
    boolean isReadCallLogsOptionalPermissionsGranted();

    /**
     * Returns the permission names of the Phone optional group as strings.
     */
    List<String> getPhoneOptionalPermissionList();

    /**
     * Checks all the Contact Manager mandatory permissions
     *
     * @return True if all the Contact mandatory  permissions granted
     */
    boolean isContactsMandatoryPermissionsGranted();

}
