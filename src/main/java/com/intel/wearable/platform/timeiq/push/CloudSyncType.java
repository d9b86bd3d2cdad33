package com.intel.wearable.platform.timeiq.push;

/**
 * Sync kinds travel as the constant name, so renaming one breaks decoding.
 */
public enum CloudSyncType
{
    POPUP_MESSAGE,
    SYNC_PLACES,
    GET_PLACES,
    FLUSH_AUDIT,
    SEND_FEEDBACK,
    GET_SXI, //get SmartX info
    REMOVE_DUPLICATE_HOME_WORK, //remove Duplicate Home/Work from my context.
    RENAME_PLACE // rename place
}
