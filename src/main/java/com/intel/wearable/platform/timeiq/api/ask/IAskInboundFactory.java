/*
 * Derives an inbound Ask from a sent Ask and the receiving contact's information.
 */
package com.intel.wearable.platform.timeiq.api.ask;

import com.intel.wearable.platform.timeiq.api.common.contact.ContactInfo;
import com.intel.wearable.platform.timeiq.ask.Ask;

public interface IAskInboundFactory {
  Ask newInbound(Ask sendAsk, ContactInfo contactInfo);
}
