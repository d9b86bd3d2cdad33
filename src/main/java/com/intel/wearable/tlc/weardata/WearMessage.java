/*
 * Carries a command or audit event between devices as a map. It holds the message type and,
 * depending on the constructor used, audit, task action, add request or snooze fields. Numeric
 * fields are boxed Longs, so an unset one is null. objectToMap writes them as Longs, while
 * initObjectFromMap reads them as Doubles and truncates them to long. Enums go into the map by
 * constant name, and every other field except messageType is optional on read.
 */
package com.intel.wearable.tlc.weardata;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.api.reminders.snooze.SnoozeOptionCollection;
import com.intel.wearable.platform.timeiq.wear.WearTaskType;
import com.intel.wearable.tlc.weardata.audit.WearAuditAction;

import java.util.HashMap;
import java.util.Map;

public class WearMessage implements IMappable {

	/**
	 * Builds a message with snooze options, text and a source. The audit and task fields stay
	 * null.
	 */
	public WearMessage(WearMessageType messageType, SnoozeOptionCollection p_snoozeOption, String p_addText, String p_source) {
		super();
		this.messageType = messageType;
		this.snoozeOption = p_snoozeOption;
		this.addText = p_addText;
		this.source = p_source;
	}

	/**
	 * Builds an audit message: a timestamp, an audit action and a type.
	 */
	public WearMessage(long p_auditTimeStamp, WearAuditAction p_action, WearMessageType messageType) {
		super();
		this.auditTimeStamp = p_auditTimeStamp;
		this.auditAction = p_action;
		this.messageType = messageType;
	}

	/**
	 * Builds a task action message. It fills the audit time and session, action id, task type,
	 * action, arrival time and mode of travel.
	 */
	public WearMessage(WearMessageType messageType, long p_auditTimeStamp, long p_auditSessionId, String p_actionId, WearTaskType p_type, TaskAction p_action, long p_arrivalTime, TaskMot p_taskMot) {
		super();
		this.messageType = messageType;
		this.auditTimeStamp = p_auditTimeStamp;
		this.auditSessionId = p_auditSessionId;
		this.actionId = p_actionId;
		this.taskType = p_type;
		this.action = p_action;
		this.arrivalTime = p_arrivalTime;
		this.taskMot = p_taskMot;
	}

	/**
	 * No-arg constructor used before initObjectFromMap. It leaves every field null.
	 */
	public WearMessage() {
	}

	public WearMessage(WearMessageType messageType) {
		this.messageType=messageType;
	}

	private WearMessageType messageType;
	/**
	 * Boxed, so null means unset. This also applies to auditSessionId and arrivalTime.
	 */
	private Long auditTimeStamp;
	private Long auditSessionId;
	private String actionId;
	private WearTaskType taskType;
	private TaskAction action;
	private WearAuditAction auditAction;
	private Long arrivalTime;
	private SnoozeOptionCollection snoozeOption;
	private String addText;
	private String source;
	private TaskMot taskMot;

	@Override
	public void initObjectFromMap(Map<String, Object> p_map)
	{
		// messageType is required. It must be the name of a WearMessageType constant.
		messageType=WearMessageType.valueOf((String)p_map.get("messageType"));
		if (p_map.containsKey("auditTimeStamp")) {
			// The number must arrive as a Double and is truncated by longValue. For example,
			// 1.7E12 becomes 1700000000000, and 3.9 becomes 3.
			auditTimeStamp = ((Double)p_map.get("auditTimeStamp")).longValue();
		}
		if (p_map.containsKey("auditSessionId")) {
			auditSessionId = ((Double)p_map.get("auditSessionId")).longValue();
		}
				
		if (p_map.containsKey("actionId")) {
			actionId = (String)p_map.get("actionId");
		}
		if (p_map.containsKey("taskType")) {
			taskType = WearTaskType.valueOf((String)p_map.get("taskType"));
		}
		if (p_map.containsKey("action")) {
			action = TaskAction.valueOf((String)p_map.get("action"));
		}
		if (p_map.containsKey("auditAction")) {
			auditAction = WearAuditAction.valueOf((String)p_map.get("auditAction"));
		}
		if (p_map.containsKey("arrivalTime")) {
			arrivalTime = ((Double)p_map.get("arrivalTime")).longValue();
		}
		if (p_map.containsKey("addText")) {
			addText = ((String)p_map.get("addText"));
		}
		// Checked for null instead of containsKey. A nested map is rebuilt into a new
		// SnoozeOptionCollection.
		Map<String, Object> snoozeOptionObject=(Map<String, Object>) p_map.get("snoozeOption");
		if(snoozeOptionObject != null){
			snoozeOption = new SnoozeOptionCollection();
			snoozeOption.initObjectFromMap(snoozeOptionObject);
		}
		if (p_map.containsKey("source")) {
			source = ((String)p_map.get("source"));
		}
		if (p_map.containsKey("taskMot")) {
			taskMot = TaskMot.valueOf((String)p_map.get("taskMot"));
		}
	}


	
	@Override
	public Map<String, Object> objectToMap()
	{
		Map<String, Object> tempMap = new HashMap<String,Object>();
		if(messageType!=null){
			tempMap.put("messageType",messageType.name());
		}
		// Unlike the optional fields, these two (and arrivalTime below) are put without a null
		// check. When unset, the key is present with a null value.
		tempMap.put("auditTimeStamp",auditTimeStamp);
		tempMap.put("auditSessionId",auditSessionId);
		if(actionId!=null){
			tempMap.put("actionId",actionId);
		}
		if(taskType!=null){
			tempMap.put("taskType",taskType.name());
		}
		if(action!=null){
			tempMap.put("action",action.name());
		}
		if(auditAction!=null){
			tempMap.put("auditAction",auditAction.name());
		}
		tempMap.put("arrivalTime",arrivalTime);
		if(addText!=null){
			tempMap.put("addText",addText);
		}
		// Nested options are written as their own map, which is the form initObjectFromMap
		// rebuilds from.
		if(snoozeOption!=null){
			tempMap.put("snoozeOption",snoozeOption.objectToMap());
		}
		if(source != null){
			tempMap.put("source",source);
		}
		if(taskMot != null){
			tempMap.put("taskMot",taskMot.name());
		}
		return tempMap;
	}

	public WearMessageType getMessageType() {
		return messageType;
	}
	public void setMessageType(WearMessageType messageType) {
		this.messageType = messageType;
	}
	/**
	 * Returns a primitive, so the boxed field is unboxed here. The same holds for
	 * getAuditSessionId and getArrivalTime.
	 */
	public long getAuditTimeStamp() {
		return auditTimeStamp;
	}
	public void setAuditTimeStamp(long p_auditTimeStamp) {
		this.auditTimeStamp = p_auditTimeStamp;
	}
	public long getAuditSessionId() {
		return auditSessionId;
	}
	public void setAuditSessionId(long p_auditSessionId) {
		this.auditSessionId = p_auditSessionId;
	}
	public String getActionId() {
		return actionId;
	}
	public void setActionId(String p_actionId) {
		this.actionId = p_actionId;
	}
	public WearTaskType getTaskType() {
		return taskType;
	}
	public void setTaskType(WearTaskType p_type) {
		this.taskType = p_type;
	}
	public TaskAction getAction() {
		return action;
	}
	public void setAction(TaskAction p_action) {
		this.action = p_action;
	}
	public WearAuditAction getAuditAction() {
		return auditAction;
	}
	public void setAuditAction(WearAuditAction p_action) {
		this.auditAction = p_action;
	}
	public long getArrivalTime() {
		return arrivalTime;
	}
	public void setArrivalTime(long p_arrivalTime) {
		this.arrivalTime = p_arrivalTime;
	}
	public String getAddText() {
		return addText;
	}
	public void setAddText(String p_addText) {
		this.addText = p_addText;
	}
	public SnoozeOptionCollection getSnoozeOption() {
		return snoozeOption;
	}

	public void setSnoozeOption(SnoozeOptionCollection p_snoozeOption) {
		this.snoozeOption = p_snoozeOption;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String p_source) {
		this.source = p_source;
	}

	public TaskMot getTaskMot() {
		return taskMot;
	}

	public void setTaskMot(TaskMot taskMot) {
		this.taskMot = taskMot;
	}
}
