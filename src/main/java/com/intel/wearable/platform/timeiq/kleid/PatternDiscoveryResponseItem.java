package com.intel.wearable.platform.timeiq.kleid;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <pre>
 * class that represents one discovered pattern
 * consists of the pattern, score, support and list of nameType tuples
 *  "state:job&lt;=&gt;label,, event:job&lt;=&gt;label,, state:job&lt;=&gt;place
 *
 * A state - occurrence that starts at some time and keeps going for some duration
 * An event - single time occurrence
 * name - for example can be job,home,lunch depending on the pattern string representation
 * type - can be label,weather,ot any other attribute or behaviour of the relevant calendar event or place
 * in the day.
 * </pre>
 */
public class PatternDiscoveryResponseItem implements IMappable {


  /**
   * Printed by toString as the whole text of this item.
   */
  String patternStringRepresentation;
  double score;
  /**
   * Read with intValue, so a fractional number such as 3.9 is stored as 3.
   */
  int support;
  List<NameTypeTuple> stateEvents;

  public PatternDiscoveryResponseItem() {

  }

  public PatternDiscoveryResponseItem(String patternStringRepresentation, double score, int support, List<NameTypeTuple> stateEvents) {
    this.patternStringRepresentation = patternStringRepresentation;
    this.score = score;
    this.support = support;
    this.stateEvents = stateEvents;
  }

  public List<NameTypeTuple> getStateEvents() {
    return stateEvents;
  }

  public void setStateEvents(List<NameTypeTuple> stateEvents) {
    this.stateEvents = stateEvents;
  }

  @Override
  public String toString() {
    return patternStringRepresentation;
  }


  public String getPatternStringRepresentation() {
    return patternStringRepresentation;
  }

  public void setPatternStringRepresentation(String patternStringRepresentation) {
    this.patternStringRepresentation = patternStringRepresentation;
  }

  public double getScore() {
    return score;
  }

  public void setScore(double score) {
    this.score = score;
  }

  public int getSupport() {
    return support;
  }

  public void setSupport(int support) {
    this.support = support;
  }

  /**
   * Score and support keep their previous values, 0 for a new object, when their keys are absent.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void initObjectFromMap(Map<String, Object> map) {
    patternStringRepresentation = (String) map.get("patternStringRepresentation");
    final Number score = (Number) map.get("score");

    if (score != null) {
      this.score = score.doubleValue();
    }
    final Number support = (Number) map.get("support");

    if (support != null) {
      this.support = support.intValue();
    }
    // Each element must be a map in NameTypeTuple form; the list is always rebuilt, so earlier
    // entries are dropped.
    final List<Map<String, Object>> listOfStateEventsMaps = (List<Map<String, Object>>) map.get("stateEvents");
    stateEvents = new ArrayList<>();

    for (Map<String, Object> m : listOfStateEventsMaps) {
      final NameTypeTuple nameTypeTuple = new NameTypeTuple();
      nameTypeTuple.initObjectFromMap(m);
      stateEvents.add(nameTypeTuple);
    }
  }

  /**
   * The pattern string is left out when null; score, support and the list are always written.
   */
  @Override
  public Map<String, Object> objectToMap() {
    final Map<String, Object> map = new HashMap<>();

    if (patternStringRepresentation != null) {
      map.put("patternStringRepresentation", patternStringRepresentation);
    }
    map.put("score", score);

    map.put("support", support);

    final List<Map<String, Object>> stateEvents2 = new ArrayList<>();
    // Side effect: a null stateEvents field is replaced by an empty list, so equality with an
    // unserialized copy can change after this call.
    if (stateEvents == null) {
      stateEvents = new ArrayList<>();
    }
    for (NameTypeTuple nameTypeTuple : stateEvents) {
      stateEvents2.add(nameTypeTuple.objectToMap());
    }
    map.put("stateEvents", stateEvents2);
    return map;
  }

}
