/*
 * Marker interface with no members, so implementers share only the type.
 */
package com.intel.wearable.platform.timeiq.common.textmessage;

public interface ITextIntentExtractorHub {
}
