/*
 * Kind of note change that one audit entry records.
 */
package com.intel.wearable.platform.timeiq.usernote;

enum UserNoteChangeType {
    ADDED,
    UPDATED,
    REMOVED,
    TOUCH
}
