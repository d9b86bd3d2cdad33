/*
 * Plain holder pairing a sentence with an actual and an expected IntentReminderResponse plus a
 * reason string, each with a getter and setter. It has no equals, hashCode or map conversion,
 * unlike the IMappable objects beside it.
 */
package com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents;

import com.intel.wearable.platform.timeiq.protocol.response.IntentReminderResponse;

public class JsonStatusObj {
	private String sentence;	
	private IntentReminderResponse result;
	private IntentReminderResponse expectedResult;
	private String reason;
	
	public JsonStatusObj() {
		
	}
	
	/**
	 * Shallow copy: the new object refers to the same IntentReminderResponse instances as the
	 * source, not duplicates; a null argument throws NullPointerException.
	 */
	public JsonStatusObj(JsonStatusObj statusObj) {
		this.sentence = statusObj.sentence;
		this.result = statusObj.result;
		this.expectedResult = statusObj.expectedResult;
		this.reason = statusObj.reason;
	}
	
	public JsonStatusObj(String sentence, IntentReminderResponse result, IntentReminderResponse expectedResult, String reason) {
		super();
		this.sentence = sentence;
		this.result = result;
		this.expectedResult = expectedResult;
		this.reason = reason;
	}
	
	public String getSentence() {
		return sentence;
	}
	
	public void setSentence(String sentence) {
		this.sentence = sentence;
	}

	public IntentReminderResponse getResult() {
		return result;
	}

	public void setResult(IntentReminderResponse status) {
		this.result = status;
	}

	public IntentReminderResponse getExpectedResult() {
		return expectedResult;
	}

	public void setExpectedResult(IntentReminderResponse expectedResult) {
		this.expectedResult = expectedResult;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

}
