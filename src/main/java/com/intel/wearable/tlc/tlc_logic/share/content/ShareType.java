/*
 * SharedContentParser picks the value: LOCATION comes with LocationShareContent, the others with
 * TextShareContent.
 */
package com.intel.wearable.tlc.tlc_logic.share.content;

/**
 * What a text shared from another app holds: a place (a map link), a list (several lines) or a
 * plain text.
 */
public enum ShareType {
    TEXT, LIST, LOCATION
}
