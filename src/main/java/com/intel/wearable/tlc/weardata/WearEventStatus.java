/*
 * Describes the status of one task event: id, SXI status, task type, arrival time, triggered flag,
 * conflicts, when, description, attendees and mode of travel. It converts to and from a flat Map
 * through IMappable. Enums are stored by their constant name, and strings and primitives are
 * stored as they are. objectToMap leaves out null fields. initObjectFromMap reads missing string
 * entries as null, but it requires the enum and primitive entries to be present.
 */
package com.intel.wearable.tlc.weardata;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.wear.WearTaskType;

import java.util.HashMap;
import java.util.Map;

public class WearEventStatus implements IMappable
{

  public boolean isTriggered()
  {
    return triggered;
  }

  public void setTriggered(boolean triggered)
  {
    this.triggered = triggered;
  }

  public String getTaskWhen()
  {
    return taskWhen;
  }

  public void setTaskWhen(String taskWhen)
  {
    this.taskWhen = taskWhen;
  }

  public String getTaskDescription()
  {
    return taskDescription;
  }

  public void setTaskDescription(String taskDescription)
  {
    this.taskDescription = taskDescription;
  }

  public String getTaskId()
  {
    return taskId;
  }

  public void setTaskId(String taskId)
  {
    this.taskId = taskId;
  }

  public String getTaskConflicts()
  {
    return taskConflicts;
  }

  public void setTaskConflicts(String taskConflicts)
  {
    this.taskConflicts = taskConflicts;
  }

  /**
   * taskConflicts, taskWhen and attendees are plain strings. Any format inside them is up to the
   * code that builds them.
   */
  private String taskId;
  private SXIStatus sxiStatus;
  private WearTaskType type;
  private long arrivalTime;
  private boolean triggered;
  private String taskConflicts;
  private String taskWhen;
  private String taskDescription;
  private String attendees;
  private TaskMot taskMot;
  
  
  public SXIStatus getSXIStatus()
  {
    return sxiStatus;
  }

  public void setSXIStatus(SXIStatus sxiStatus)
  {
    this.sxiStatus = sxiStatus;
  }
    
  public WearTaskType getType()
  {
    return type;
  }

  public void setType(WearTaskType type)
  {
    this.type = type;
  }
  
  public long getArrivalTime()
  {
    return arrivalTime;
  }

  public void setArrivalTime(long arrivalTime)
  {
    this.arrivalTime = arrivalTime;
  }

  public String getAttendees()
  {
    return attendees;
  }

  public void setAttendees(String attendees)
  {
    this.attendees = attendees;
  }

  public TaskMot getTaskMot()
  {
    return taskMot;
  }

  public void setTaskMot(TaskMot taskMot)
  {
    this.taskMot = taskMot;
  }

  @Override
  public void initObjectFromMap(Map<String, Object> p_map)
  {
    // valueOf throws NullPointerException if the entry is absent and IllegalArgumentException for
    // an unknown name. type below behaves the same way.
    sxiStatus = SXIStatus.valueOf((String)p_map.get("sxiStatus"));
    type = WearTaskType.valueOf((String)p_map.get("type"));
    // A missing string entry gives null. That matches objectToMap, which leaves null strings out.
    taskId=(String)p_map.get("taskId");
    taskConflicts=(String)p_map.get("taskConflicts");
    taskDescription=(String)p_map.get("taskDescription");
    taskWhen=(String)p_map.get("taskWhen");
    // Unboxing requires this entry. objectToMap always writes it, so maps from objectToMap satisfy
    // this.
    triggered=(Boolean)p_map.get("triggered");
    // The value must be a Long. A number stored as Integer or Double fails the cast.
    arrivalTime = ((Long)p_map.get("arrivalTime")).longValue();
    attendees = ((String) p_map.get("attendees"));
    // objectToMap leaves "taskMot" out when it is null, so a missing one reads as null.
    taskMot = p_map.get("taskMot") != null ? TaskMot.valueOf((String) p_map.get("taskMot")) : null;
  }
  
  @Override
  public Map<String, Object> objectToMap()
  {
    Map<String, Object> tempMap = new HashMap<String, Object>();
    
    // Enums are written by name(), which is what valueOf in initObjectFromMap expects when it
    // reads them back.
    if(sxiStatus!=null){
      tempMap.put("sxiStatus", sxiStatus.name());
    }
    if(type!=null){
      tempMap.put("type", type.name());
    }
    
    if(taskId!=null){
      tempMap.put("taskId", taskId);
    }
    
    if(taskConflicts!=null){
      tempMap.put("taskConflicts", taskConflicts);
    }
    if(taskDescription!=null){
      tempMap.put("taskDescription", taskDescription);
    }
    
    // Primitives cannot be null, so they are written every time. This lets initObjectFromMap unbox
    // them without a check.
    tempMap.put("triggered", triggered);
    tempMap.put("arrivalTime", arrivalTime);

    if(taskWhen!=null){
      tempMap.put("taskWhen", taskWhen);
    }

    if (attendees != null){
      tempMap.put("attendees", attendees);
    }

    if (taskMot != null){
      tempMap.put("taskMot", taskMot.name());
    }

    return tempMap;
  }

}
