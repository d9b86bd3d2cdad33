/*
 * Read-only view of an ask's identity, asker, contact, direction, state, transport and data kind;
 * isOverdue takes the current time from the caller.
 */
package com.intel.wearable.platform.timeiq.api.ask;

import com.intel.wearable.platform.timeiq.api.common.contact.ContactInfo;

public interface IAsk {
  String getId();

  String getAskerNickname();

  ContactInfo getContact();

  AskType getType();

  AskState getState();

  AskTransport getTransport();

  AskDataType getAskDataType();

  boolean isOverdue(long currentTime);

  boolean isSendWhenTriggered();
}
