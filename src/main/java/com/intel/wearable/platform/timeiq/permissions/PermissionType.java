/*
 * Six permission categories; reordering the constants changes their ordinal() values and the order
 * of values().
 */
package com.intel.wearable.platform.timeiq.permissions;

//permission types
public enum PermissionType {
    CALENDAR,
    SMS,
    LOCATION,
    EXTERNAL_STORAGE,
    CONTACTS,
    PHONE
}
