/*
 * Kinds of text message handled here; SMS is the only one.
 */
package com.intel.wearable.platform.timeiq.common.textmessage.dataobj;

public enum TextMessageType {

    SMS

}
