/*
 * Pairs an event name with an event type, maps the pair to and from a two-key map, and gives value
 * equality over both strings.
 */
package com.intel.wearable.platform.timeiq.kleid;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

/**
 * a simple name:type tuple
 * used for patterns and actionPredictionResponse
 */
public class NameTypeTuple implements IMappable {

  String eventName, eventType;

  public NameTypeTuple(String eventName, String eventType) {
    this.eventName = eventName;
    this.eventType = eventType;
  }

  public NameTypeTuple() {
  }

  @Override
  public String toString() {
    // Renders, for example, a tuple with name home and type label as <Name='home', Type='label'>.
    return '<' +
      "Name='" + eventName + '\'' +
      ", Type='" + eventType + '\'' +
      '>';
  }

  @Override
  public void initObjectFromMap(Map<String, Object> map) {
    // A missing key leaves the field null; a non-string value throws ClassCastException.
    eventName = (String) map.get("eventName");
    eventType = (String) map.get("eventType");
  }

  @Override
  public Map<String, Object> objectToMap() {
    Map<String, Object> map = new HashMap<>();
    // Both keys are always written, with null values when unset, unlike the response classes,
    // which skip null fields.
    map.put("eventName", eventName);
    map.put("eventType", eventType);
    return map;
  }

  public String getEventName() {
    return eventName;
  }

  public void setEventName(String eventName) {
    this.eventName = eventName;
  }

  public String getEventType() {
    return eventType;
  }

  public void setEventType(String eventType) {
    this.eventType = eventType;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof NameTypeTuple)) return false;

    NameTypeTuple that = (NameTypeTuple) o;

    if (eventName != null ? !eventName.equals(that.eventName) : that.eventName != null) return false;
    if (eventType != null ? !eventType.equals(that.eventType) : that.eventType != null) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Uses the usual 31-multiplier combination where a null field contributes 0; for example, a
    // tuple with both fields null hashes to 0.
    int result = eventName != null ? eventName.hashCode() : 0;
    result = 31 * result + (eventType != null ? eventType.hashCode() : 0);
    return result;
  }
}
