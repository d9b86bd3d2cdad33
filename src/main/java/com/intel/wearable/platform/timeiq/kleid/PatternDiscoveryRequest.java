package com.intel.wearable.platform.timeiq.kleid;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

/**
 * Request sent to the KLEiD pattern discovery service: which of the user's actions (a type such as
 * "CALL" and a name such as the contact called) to find time patterns for. Answered by a
 * {@link PatternDiscoveryResponse}.
 */
public class PatternDiscoveryRequest implements IMappable {

  /**
   * Unique user identifier
   */
  String userId;
  /**
   * Name of the action, e.g. the contact name for a call
   */
  String actionName;
  /**
   * Kind of the action, e.g. "CALL"
   */
  String actionType;

  public PatternDiscoveryRequest() {
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public void setActionName(String actionName) {
    this.actionName = actionName;
  }

  public void setActionType(String actionType) {
    this.actionType = actionType;
  }

  @Override
  public String toString() {
    return "PatternDiscoveryRequest{userId='" + userId + "', actionName='" + actionName + "', actionType='" + actionType + "'}";
  }

  @Override
  public void initObjectFromMap(Map<String, Object> map) {
    userId = (String) map.get("userId");
    actionName = (String) map.get("actionName");
    actionType = (String) map.get("actionType");
  }

  @Override
  public Map<String, Object> objectToMap() {
    final Map<String, Object> map = new HashMap<>();
    if (userId != null) {
      map.put("userId", userId);
    }
    if (actionName != null) {
      map.put("actionName", actionName);
    }
    if (actionType != null) {
      map.put("actionType", actionType);
    }
    return map;
  }
}
