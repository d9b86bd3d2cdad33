/*
 * Holds the data snapshot exchanged as a map: update time, protocol version, connection status,
 * task lists, SXI lines and the current event status. initObjectFromMap and objectToMap convert
 * between this object and a Map of strings, numbers, lists and nested maps. Each nested task, line
 * and status converts itself through its own IMappable methods. The two methods are not mirror
 * images: objectToMap writes the local protocol constant in place of the stored version and leaves
 * out null fields, while initObjectFromMap expects some entries to be present.
 */
package com.intel.wearable.tlc.weardata;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class WearData implements IMappable {
	/**
	 * The value is passed through as is. The code shown does not fix its unit.
	 */
	private long updateTime;

	//format is 'major.minor.revision'
	private String phoneProtocolVersion;

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * No setter exists, so the only way this field gets a value is initObjectFromMap.
	 */
	public String getPhoneProtocolVersion() {
		return phoneProtocolVersion;
	}


	/**
	 * Kept as a Vector because initObjectFromMap and objectToMap both treat the "wearTasks" entry
	 * as a Vector.
	 */
	private Vector<WearTask> wearTasks;
	private List<SXILineData> sxiLines;
	private WearEventStatus wearEventStatus;
	private ConnectionStatus connectionStatus;

	public Vector<WearTask> getWearTasks() {
		return wearTasks;
	}

	public void setWearTasks(Vector<WearTask> wearTasks) {
		this.wearTasks = wearTasks;
	}

	public List<SXILineData> getSxiLines() {
		return sxiLines;
	}

	public void setSxiLines(List<SXILineData> sxiLines) {
		this.sxiLines = sxiLines;
	}

	/**
	 * Stored under "wearRoutineTasks" as any List. It is not included in toString.
	 */
	private List<WearTask> wearRoutineTasks;

	public WearEventStatus getWearEventStatus() {
		return wearEventStatus;
	}

	public void setWearEventStatus(WearEventStatus wearEventStatus) {
		this.wearEventStatus = wearEventStatus;
	}

	public ConnectionStatus getConnectionStatus() {
		return connectionStatus;
	}

	public void setConnectionStatus(ConnectionStatus connectionStatus) {
		this.connectionStatus = connectionStatus;
	}

	@Override
	public void initObjectFromMap(Map<String, Object> map) {
		// The entry must be present and hold a Long. A null fails when it is unboxed, and an
		// Integer fails the cast.
		updateTime=(Long)map.get("updateTime");

		phoneProtocolVersion =(String)map.get("phoneProtocolVersion");
		// The entry must be the exact name of a ConnectionStatus constant.
		connectionStatus =ConnectionStatus.valueOf((String)map.get("connectionStatus"));

		// The cast is to Vector, so a map that holds a different List type under "wearTasks" fails
		// here with ClassCastException.
		Vector<Map<String,Object>> wearTasksObject = ((Vector<Map<String,Object>>)map.get("wearTasks"));
		// If the entry is missing, the field is left as it was and not cleared. The same holds for
		// the two lists below.
		if( wearTasksObject != null){
			wearTasks=new Vector<WearTask>();
			for(Map<String,Object> item : wearTasksObject){
				WearTask wearTask=new WearTask();
				wearTask.initObjectFromMap(item);
				wearTasks.add(wearTask);
			}
		}


		List<Map<String,Object>> sxiLinesObject = (List<Map<String,Object>>)map.get("sxiLines");
		if(sxiLinesObject != null)
		{
			sxiLines = new ArrayList<SXILineData>();
			for(Map<String,Object> item : sxiLinesObject){
				SXILineData sxiLineData = new SXILineData();
				sxiLineData.initObjectFromMap(item);
				sxiLines.add(sxiLineData);
			}
		}

		List<Map<String,Object>> wearRoutineTasksObject = (List<Map<String,Object>>)map.get("wearRoutineTasks");
		if( wearRoutineTasksObject != null){
			wearRoutineTasks=new ArrayList<WearTask>();
			for(Map<String,Object> item : wearRoutineTasksObject){
				WearTask wearTask=new WearTask();
				wearTask.initObjectFromMap(item);
				wearRoutineTasks.add(wearTask);
			}
		}


		Object wearEventStatusObject=map.get("wearEventStatus");
		// A nested map is rebuilt into a new WearEventStatus. Otherwise the value is cast as is,
		// so a missing entry gives null and a WearEventStatus already stored in the map is kept.
		if(wearEventStatusObject instanceof Map){
			wearEventStatus=new WearEventStatus();
			wearEventStatus.initObjectFromMap((Map<String,Object>)wearEventStatusObject);
		} else {
			wearEventStatus=(WearEventStatus)wearEventStatusObject;
		}

	}

	@Override
	public Map<String, Object> objectToMap() {

		Map<String, Object> tempMap = new HashMap<String,Object>();

		tempMap.put("updateTime", updateTime);
		// Writes the local constant, not the field. So a version read in as "2.0.0" goes back out
		// as "1.0.0".
		tempMap.put("phoneProtocolVersion",WearConstants.PHONE_WEAR_PROTOCOL_VERSION);
		// Null fields are left out of the map rather than stored as null. The same goes for every
		// optional entry below.
		if(connectionStatus!=null){
			tempMap.put("connectionStatus",connectionStatus.name());
		}

		if(wearTasks!=null) {
			// Kept as a Vector so the result passes the Vector cast in initObjectFromMap.
			Vector<Map<String,Object>> wearTasksVector = new Vector<Map<String, Object>>();
			for (WearTask item: wearTasks) {
				wearTasksVector.add(item.objectToMap());
			}
			tempMap.put("wearTasks",wearTasksVector);
		}

		if(sxiLines!=null)
		{
			List<Map<String,Object>> sxiLinesVector = new ArrayList<Map<String,Object>>();
			for (SXILineData sxiLine : sxiLines)
			{
				sxiLinesVector.add(sxiLine.objectToMap());
			}
			tempMap.put("sxiLines", sxiLinesVector);
		}

		if(wearRoutineTasks != null)
		{
			List<Map<String,Object>> wearRoutineTasksVector = new ArrayList<Map<String,Object>>();
			for (WearTask wearRoutineTask : wearRoutineTasks)
			{
				wearRoutineTasksVector.add(wearRoutineTask.objectToMap());
			}
			tempMap.put("wearRoutineTasks",wearRoutineTasksVector);

		}



		if(wearEventStatus != null){
			tempMap.put("wearEventStatus",wearEventStatus.objectToMap());
		}
		return tempMap;
	}


	public List<WearTask> getWearRoutineTasks() {
		return wearRoutineTasks;
	}

	public void setWearRoutineTasks(List<WearTask> wearRoutineTasks) {
		this.wearRoutineTasks = wearRoutineTasks;
	}

	@Override
	public String toString() {
		return "WearData{" +
				"updateTime=" + updateTime +
				", phoneProtocolVersion=" + phoneProtocolVersion +
				", connectionStatus=" + connectionStatus +
				", wearTasks=" + wearTasks +
				", sxiLines=" + sxiLines +
				", wearEventStatus=" + wearEventStatus +
				'}'	;
	}
}
