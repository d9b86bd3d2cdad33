/*
 * Builds asks for a contact over a chosen transport: one overload wraps a BeEvent into an IAskBe,
 * the other wraps a BaseReminder into an IAskReminder with a declined flag.
 */
package com.intel.wearable.platform.timeiq.api.ask;

import com.intel.wearable.platform.timeiq.api.common.contact.ContactInfo;
import com.intel.wearable.platform.timeiq.api.events.BeEvent;
import com.intel.wearable.platform.timeiq.api.reminders.BaseReminder;

public interface IAskFactory {
  IAskBe createAsk(ContactInfo contact, AskTransport transport, BeEvent event, String senderAddress);

  IAskReminder createAsk(ContactInfo contact, AskTransport transport, BaseReminder reminder, boolean declined, String senderAddress);
}
