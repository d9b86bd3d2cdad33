/*
 * Holds the result of an action prediction (the winning action, its score, the state and event
 * tuples behind it, per-action scores and support counts, an explanation and a request id) and
 * maps it to and from a string-keyed map. Nested NameTypeTuple entries go through their own map
 * methods, so the event list travels as a list of maps. initObjectFromMap accepts a null map and a
 * missing event list. objectToMap always emits the score and an event list, empty if there are no
 * events.
 */
package com.intel.wearable.platform.timeiq.kleid;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <pre>
 * Class that represents the response from KLEiD server
 * it contains the winning action and it's score + support
 * and also explanation and general representation of the combination of states that triggered recognizing
 * this action
 * </pre>
 */
public class KleidActionPredictionResponse implements IMappable {

  /**
   * The winning action
   */
  String winner;

  /**
   * The score of the winning action
   */
  double winnerUnnormalizedScore;

  /**
   * all state + event that "won" the action
   * <p>
   * for example, if the action is "goesTo:home" and winning situation is
   * (dayOfWeek: Wednsday + dayPart: anytime + placeLabel: job) --> goesTo:home
   * then the state events will look like:
   * state:dayOfWeek:Wednsday
   * state:dayPart:anytime
   * event:placeLabel:job
   */
  List<NameTypeTuple> winnerStateEvents;
  /**
   * The score of each action
   */
  private Map<String, Double> scorePerAction;
  /**
   * The support (track record of all samples that match this action)
   */
  private Map<String, Integer> supportPerAction;
  /**
   * string explanation for the winning action
   */
  private String explanation;

  /**
   * request id
   */
  private String requestId;


  public KleidActionPredictionResponse() {

  }

  public KleidActionPredictionResponse(String winner, double winnerUnnormalizedScore, String explanation) {
    this.winner = winner;
    this.winnerUnnormalizedScore = winnerUnnormalizedScore;
    this.explanation = explanation;
  }

  public List<NameTypeTuple> getWinnerStateEvents() {
    return winnerStateEvents;
  }

  public void setWinnerStateEvents(List<NameTypeTuple> winnerStateEvents) {
    this.winnerStateEvents = winnerStateEvents;
  }

  public double getWinnerUnnormalizedScore() {
    return winnerUnnormalizedScore;
  }

  public void setWinnerUnnormalizedScore(double winnerUnnormalizedScore) {
    this.winnerUnnormalizedScore = winnerUnnormalizedScore;
  }

  public String getWinner() {
    return winner;
  }

  public void setWinner(String winner) {
    this.winner = winner;
  }

  public Map<String, Double> getScorePerAction() {
    return scorePerAction;
  }

  public void setScorePerAction(Map<String, Double> scorePerAction) {
    this.scorePerAction = scorePerAction;
  }

  public Map<String, Integer> getSupportPerAction() {
    return supportPerAction;
  }

  public void setSupportPerAction(Map<String, Integer> supportPerAction) {
    this.supportPerAction = supportPerAction;
  }

  public String getExplanation() {
    return explanation;
  }

  public void setExplanation(String explanation) {
    this.explanation = explanation;
  }

  public String getRequestId() {
    return requestId;
  }

  public void setRequestId(String requestId) {
    this.requestId = requestId;
  }

  @SuppressWarnings("unchecked")
  @Override
  public void initObjectFromMap(Map<String, Object> map) {
    // The two per-action maps are parsed inside the try, so a bad value, such as a non-map under
    // scorePerAction, does not stop the rest of the parse. In that case the field has already been
    // set to a new, possibly partly filled map.
    if (map != null) {
      try {
        if (map.containsKey("scorePerAction")) {
          scorePerAction = new HashMap<>();
          // Keys go through String.valueOf, so a numeric key such as 1 becomes "1". Values are
          // inserted through a raw Map, so whatever boxed type the source holds is stored as-is.
          for (Map.Entry<?, ?> entry : ((Map<?, ?>) map.get("scorePerAction")).entrySet()) {
            ((Map) scorePerAction).put(String.valueOf(entry.getKey()), entry.getValue());
          }
        }
        if (map.containsKey("supportPerAction")) {
          supportPerAction = new HashMap<>();
          // Same copy as for scores: keys are stringified and values are inserted unchecked into a
          // new map.
          for (Map.Entry<?, ?> entry : ((Map<?, ?>) map.get("supportPerAction")).entrySet()) {
            ((Map) supportPerAction).put(String.valueOf(entry.getKey()), entry.getValue());
          }
        }
      } catch (Exception ex) {
        // malformed score / support maps are ignored
      }
    }
    // Checked again because the rest of parsing sits outside the guarded block above; with a null
    // map every field keeps its current value.
    if (map == null) {
      return;
    }
    final List<Map<String, Object>> listOfWinnerStateEventsMaps = (List<Map<String, Object>>) map.get("winnerStateEvents");
    // The list is always replaced, so after parsing it is never null; a missing key yields an
    // empty list.
    winnerStateEvents = new ArrayList<>();

    for (Map<String, Object> m : listOfWinnerStateEventsMaps != null ? listOfWinnerStateEventsMaps : new ArrayList<Map<String, Object>>()) {
      final NameTypeTuple nameTypeTuple = new NameTypeTuple();
      nameTypeTuple.initObjectFromMap(m);
      winnerStateEvents.add(nameTypeTuple);
    }
    winner = (String) map.get("winner");
    explanation = (String) map.get("explanation");
    requestId = (String) map.get("requestId");

    // If the score key is absent, the previous value is kept, which is 0.0 for a newly constructed
    // object.
    final Number score = (Number) map.get("winnerUnnormalizedScore");
    if (score != null) {
      winnerUnnormalizedScore = score.doubleValue();
    }
  }

  @Override
  public String toString() {
    final StringBuffer sb = new StringBuffer("KleidActionPredictionResponse{");
    sb.append("winner='").append(winner).append('\'');
    sb.append(", winnerUnnormalizedScore=").append(winnerUnnormalizedScore);
    sb.append(", winnerStateEvents=").append(winnerStateEvents);
    sb.append(", scorePerAction=").append(scorePerAction);
    sb.append(", supportPerAction=").append(supportPerAction);
    sb.append(", explanation='").append(explanation).append('\'');
    sb.append(", requestId='").append(requestId).append('\'');
    sb.append('}');
    return sb.toString();
  }

  @SuppressWarnings("RedundantIfStatement")
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof KleidActionPredictionResponse)) return false;

    final KleidActionPredictionResponse that = (KleidActionPredictionResponse) o;

    // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, which matches
    // the bit-pattern hash below.
    if (Double.compare(that.winnerUnnormalizedScore, winnerUnnormalizedScore) != 0) return false;
    if (winner != null ? !winner.equals(that.winner) : that.winner != null) return false;
    if (winnerStateEvents != null ? !winnerStateEvents.equals(that.winnerStateEvents) : that.winnerStateEvents != null)
      return false;
    if (scorePerAction != null ? !scorePerAction.equals(that.scorePerAction) : that.scorePerAction != null)
      return false;
    if (supportPerAction != null ? !supportPerAction.equals(that.supportPerAction) : that.supportPerAction != null)
      return false;
    if (explanation != null ? !explanation.equals(that.explanation) : that.explanation != null) return false;
    if (requestId != null ? !requestId.equals(that.requestId) : that.requestId != null) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result;
    long temp;
    result = winner != null ? winner.hashCode() : 0;
    // Hashes the raw bit pattern of the score, folded to 32 bits, so the hash agrees with the
    // Double.compare test in equals.
    temp = Double.doubleToLongBits(winnerUnnormalizedScore);
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    result = 31 * result + (winnerStateEvents != null ? winnerStateEvents.hashCode() : 0);
    result = 31 * result + (scorePerAction != null ? scorePerAction.hashCode() : 0);
    result = 31 * result + (supportPerAction != null ? supportPerAction.hashCode() : 0);
    result = 31 * result + (explanation != null ? explanation.hashCode() : 0);
    result = 31 * result + (requestId != null ? requestId.hashCode() : 0);
    return result;
  }

  @Override
  public Map<String, Object> objectToMap() {
    final Map<String, Object> map = new HashMap<>();

    if (winner != null) {
      map.put("winner", winner);
    }
    if (explanation != null) {
      map.put("explanation", explanation);
    }
    if (requestId != null) {
      map.put("requestId", requestId);
    }
    // Written unconditionally because the score is a primitive and has no null state.
    map.put("winnerUnnormalizedScore", winnerUnnormalizedScore);


    if (scorePerAction != null) {
      // Copies the entries into a new Map<String, Object>, so the output holds no reference to
      // this object's own score map.
      final Map<String, Object> scoreMap = new HashMap<>();

      for (Map.Entry<String, Double> entry : scorePerAction.entrySet()) {
        scoreMap.put(entry.getKey(), entry.getValue());
      }

      map.put("scorePerAction", scoreMap);
    }

    if (supportPerAction != null) {
      // Same copy as for scores, giving the output its own support map.
      final Map<String, Object> supportMap = new HashMap<>();

      for (Map.Entry<String, Integer> entry : supportPerAction.entrySet()) {
        supportMap.put(entry.getKey(), entry.getValue());
      }

      map.put("supportPerAction", supportMap);
    }
    List<Map<String, Object>> listOfMaps = new ArrayList<>();
    // A null event list is replaced by an empty one on the object itself. Calling this method
    // therefore changes the object, which then no longer equals a copy still holding null.
    if (winnerStateEvents == null) {
      winnerStateEvents = new ArrayList<>();
    }
    for (NameTypeTuple nameTypeTuple : winnerStateEvents) {
      listOfMaps.add(nameTypeTuple.objectToMap());
    }
    // Always present in the output, as an empty list when there are no events.
    map.put("winnerStateEvents", listOfMaps);

    return map;
  }
}
