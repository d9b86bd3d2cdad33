/*
 * Answers whether the app holds Android runtime permissions, grouped as calendar, location,
 * contacts, SMS, phone, call log and external storage, and gives callers the permission names for
 * each group so they can request them. Every is...Granted method goes through isPermissionGranted,
 * which asks ContextCompat about the one Context held by the instance. A group counts as granted
 * only when every permission in it is granted. areAllMandatoryPermissionGranted combines the
 * contacts, calendar and location checks. The Context, set by one of three constructors, is the
 * only state.
 */
package com.intel.wearable.platform.timeiq.platform.android.permissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import com.intel.wearable.platform.timeiq.permissions.IPermissionsManager;

import java.util.ArrayList;
import java.util.List;

public class AndroidPermissionsManager implements IPermissionsManager {

    /**
     * The Context every permission check runs against; when it comes from IPlatformServices, the
     * getContext result is cast, so an object that is not a Context fails with ClassCastException
     * at construction.
     */
    private Context context;

    public AndroidPermissionsManager(IPlatformServices platformServices) {
        context = (Context)platformServices.getContext();
    }

    public AndroidPermissionsManager() {
        // Resolves IPlatformServices from the shared ClassFactory and delegates to the constructor
        // above, so that type must be registered in the factory before this constructor is used.
        this(ClassFactory.getInstance().resolve(IPlatformServices.class));
    }

    public AndroidPermissionsManager(Context pContext) {
        context = pContext;
    }

    @Override
    public boolean isCalendarMandatoryPermissionsGranted() {
        // Both read and write must be granted; the && short-circuits, so WRITE_CALENDAR is not
        // checked when READ_CALENDAR is denied.
        return isPermissionGranted(android.Manifest.permission.READ_CALENDAR) &&
                isPermissionGranted(android.Manifest.permission.WRITE_CALENDAR);
    }

    public List<String> getCalendarMandatoryPermissionList() {
        // Builds a new list on each call, so a caller may add to or clear it without changing what
        // later calls return; its entries match the two checked by
        // isCalendarMandatoryPermissionsGranted.
        List<String> permissions = new ArrayList<>();
        permissions.add(android.Manifest.permission.READ_CALENDAR);
        permissions.add(android.Manifest.permission.WRITE_CALENDAR);
        return permissions;
    }

    @Override
    public boolean isSMSReadPermissionsGranted() {
        return isPermissionGranted(android.Manifest.permission.READ_SMS);
    }

    @Override
    public boolean isSMSSendPermissionsGranted() {
        return isPermissionGranted(android.Manifest.permission.SEND_SMS);
    }

    @Override
    public boolean isLocationMandatoryPermissionsGranted() {
        return isPermissionGranted(android.Manifest.permission.ACCESS_COARSE_LOCATION) &&
                isPermissionGranted(android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public List<String> getLocationMandatoryPermissionList() {
        List<String> permissions = new ArrayList<>();
        permissions.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        permissions.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
        return permissions;
    }

    @Override
    public boolean isSMSOptionalPermissionsGranted() {
        // Requires both SMS permissions, whereas isSMSReadPermissionsGranted and
        // isSMSSendPermissionsGranted each test only one of them.
        return isPermissionGranted(android.Manifest.permission.READ_SMS) &&
                isPermissionGranted(android.Manifest.permission.SEND_SMS);
    }

    public List<String> getSMSOptionalPermissionList() {
        List<String> permissions = new ArrayList<>();
        permissions.add(android.Manifest.permission.READ_SMS);
        permissions.add(android.Manifest.permission.SEND_SMS);
        return permissions;
    }

    @Override
    public boolean isExternalStoragePermissionsGranted() {
        return isPermissionGranted(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public List<String> getExternalStoragePermissionList() {
        List<String> permissions = new ArrayList<>();
        permissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return permissions;
    }

    @Override
    public boolean isContactsMandatoryPermissionsGranted() {
        return isPermissionGranted(android.Manifest.permission.READ_CONTACTS) &&
                isPermissionGranted(android.Manifest.permission.GET_ACCOUNTS);
    }

    public List<String> getContactsMandatoryPermissionList() {
        List<String> permissions = new ArrayList<>();
        permissions.add(android.Manifest.permission.READ_CONTACTS);
        permissions.add(android.Manifest.permission.GET_ACCOUNTS);
        return permissions;
    }

    @Override
    public boolean isReadCallLogsOptionalPermissionsGranted() {
        return isPermissionGranted(android.Manifest.permission.READ_CALL_LOG);
    }

    @Override
    public boolean isPhoneOptionalPermissionsGranted() {
        // All three must be granted; READ_CALL_LOG here is the same permission that
        // isReadCallLogsOptionalPermissionsGranted tests on its own.
        return isPermissionGranted(android.Manifest.permission.READ_CALL_LOG) &&
                isPermissionGranted(android.Manifest.permission.CALL_PHONE) &&
                isPermissionGranted(android.Manifest.permission.READ_PHONE_STATE);
    }

    @Override
    public List<String> getPhoneOptionalPermissionList() {
        List<String> permissions = new ArrayList<>();
        permissions.add(android.Manifest.permission.READ_CALL_LOG);
        permissions.add(android.Manifest.permission.CALL_PHONE);
        permissions.add(android.Manifest.permission.READ_PHONE_STATE);
        return permissions;
    }

    private boolean isPermissionGranted(String permission){
        // Any result other than PERMISSION_GRANTED, which for checkSelfPermission means
        // PERMISSION_DENIED, yields false.
        if (ContextCompat.checkSelfPermission(context,
                permission)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    @Override
    public boolean areAllMandatoryPermissionGranted() {
        // Covers the contacts, calendar and location groups only; the SMS, phone and storage
        // groups do not affect the result.
        return isContactsMandatoryPermissionsGranted() &&
                isCalendarMandatoryPermissionsGranted() &&
                isLocationMandatoryPermissionsGranted();
    }

    @Override
    public List<String> getSDKRequiredPermissionList() {
        return new ArrayList<>();//no additional requirements for sdk
    }

    public String[] getMandatoryPermissionList(){
        // Returns a new array on each call with ten entries: calendar, SMS, location and contacts
        // permissions plus CALL_PHONE and READ_PHONE_STATE, a wider set than
        // areAllMandatoryPermissionGranted checks.
        return new String[]{
                android.Manifest.permission.READ_CALENDAR,
                android.Manifest.permission.WRITE_CALENDAR,
                android.Manifest.permission.READ_SMS,
                android.Manifest.permission.SEND_SMS,
                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.READ_CONTACTS,
                android.Manifest.permission.GET_ACCOUNTS,
                android.Manifest.permission.CALL_PHONE,
                android.Manifest.permission.READ_PHONE_STATE
        };
    }

    public String[] getOptionalPermissionList(){
        // READ_CALL_LOG is the only entry, and it does not appear in getMandatoryPermissionList.
        return new String[]{
                android.Manifest.permission.READ_CALL_LOG,
        };
    }

}
