/*
 * Carries a message text, its direction and a sender phone, and converts them to and from a
 * string-keyed map through IMappable. Equality and hashing look only at text and direction, so two
 * messages that differ only in phone compare equal. The phone field is transient, which keeps it
 * out of Java serialization, yet both map methods still copy it.
 */
package com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

public class IMMessageObj implements IMappable{

	private String messageText;
	private IMMessageDirection imMessageDirection;
	private transient String senderPhone;

	public IMMessageObj() {
		super();
	}

	/**
	 * Argument order is phone first, then text; the two-argument constructor leaves senderPhone
	 * null.
	 */
	public IMMessageObj( String senderPhone,String messageText, IMMessageDirection imMessageDirection) {
		super();
		this.senderPhone = senderPhone;
		this.messageText = messageText;
		this.imMessageDirection = imMessageDirection;
	}

	public IMMessageObj(String messageText, IMMessageDirection imMessageDirection) {
		super();
		this.messageText = messageText;
		this.imMessageDirection = imMessageDirection;
	}

	public String getSenderPhone() {
		return senderPhone;
	}

	public void setSenderPhone(String senderPhone) {
		this.senderPhone = senderPhone;
	}

	public String getMessageText() {
		return messageText;
	}

	public void setMessageText(String messageText) {
		this.messageText = messageText;
	}

	public IMMessageDirection getImMessageDirection() {
		return imMessageDirection;
	}

	public void setImMessageDirection(IMMessageDirection imMessageDirection) {
		this.imMessageDirection = imMessageDirection;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((imMessageDirection == null) ? 0 : imMessageDirection.hashCode());
		result = prime * result + ((messageText== null) ? 0 : messageText.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		IMMessageObj other = (IMMessageObj) obj;
		if (imMessageDirection != other.imMessageDirection)
			return false;
		if (messageText == null) {
			if (other.messageText != null)
				return false;
		} else if (!messageText.equals(other.messageText))
			return false;
		return true;
	}

	@Override
	public void initObjectFromMap(Map<String, Object> data) {
		// Expects a non-null map; missing text or phone keys become null, while a missing
		// direction key keeps the current direction. An unknown direction name makes valueOf throw
		// IllegalArgumentException after text and phone are already set.
		messageText= (String) data.get("messageText");
		senderPhone = (String) data.get("senderPhone");
		String directionStr = (String) data.get("imMessageDirection");
		if (directionStr != null) {
			imMessageDirection = IMMessageDirection.valueOf(directionStr);
		}
	}

	@Override
	public Map<String, Object> objectToMap() {
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("messageText", messageText);
		// Text and phone are always written, even when null, so both keys are always present.
		map.put("senderPhone", senderPhone);
		// A null direction is left out of the map rather than stored as a null value.
		if (imMessageDirection != null) {
			map.put("imMessageDirection", imMessageDirection.name());	
		}
		return map;
	}

}
