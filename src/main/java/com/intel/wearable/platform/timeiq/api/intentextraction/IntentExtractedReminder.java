/*
 * Holds the outcome of extracting a reminder from a message intent. It carries a status, the
 * reminder, the message direction and the contact tied to the message. The constructor sets all
 * four at once and each setter replaces one later. Nothing is validated, so any field may be null.
 */
package com.intel.wearable.platform.timeiq.api.intentextraction;

import com.intel.wearable.platform.timeiq.api.common.contact.ContactInfo;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents.IMMessageDirection;

/**
 * Reminder extracted from given intent
 *
 * Mainly has reminder but can also hold some additional data we want to hint about
 */
public class IntentExtractedReminder {

	private IntentExtractedReminderStatus status;
	private IReminder reminder;
	private IMMessageDirection direction;
	private ContactInfo messageContact;

	/**
	 * Stores each argument exactly as passed, so a caller can leave the reminder or contact null
	 * when the status is not SUCCESS.
	 */
	public IntentExtractedReminder(IntentExtractedReminderStatus status, IReminder reminder, IMMessageDirection direction,
								   ContactInfo messageContact) {
		this.status = status;
		this.reminder = reminder;
		this.direction = direction;
		this.messageContact = messageContact;

	}

	public IMMessageDirection getDirection() {
		return direction;
	}

	public void setDirection(IMMessageDirection direction) {
		this.direction = direction;
	}

	public ContactInfo getMessageContact() {
		return messageContact;
	}

	public void setMessageContact(ContactInfo messageContact) {
		this.messageContact = messageContact;
	}

	public IReminder getReminder() {
		return reminder;
	}

	public void setReminder(IReminder reminder) {
		this.reminder = reminder;
	}

	public IntentExtractedReminderStatus getStatus() {
		return status;
	}

	public void setStatus(IntentExtractedReminderStatus status) {
		this.status = status;
	}

	@Override
	public String toString() {
		// Prints direction first and then status, unlike the field order, so log parsers must not
		// assume declaration order.
		final StringBuilder sb = new StringBuilder("IntentExtractedReminder{");
		sb.append("direction=").append(direction);
		sb.append(", status=").append(status);
		sb.append(", reminder=").append(reminder);
		sb.append(", messageContact=").append(messageContact);
		sb.append('}');
		return sb.toString();
	}
}
