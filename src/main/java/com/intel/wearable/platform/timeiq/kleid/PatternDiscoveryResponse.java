/*
 * Holds a pattern discovery result: a winner explanation string, the winning
 * PatternDiscoveryResponseItem and the list of all discovered items, converted to and from a
 * string-keyed map. Each item is serialised through its own map methods, so the winner and each
 * list entry travel as nested maps. On input, a key that is absent leaves the matching field as it
 * was. On output, null fields are left out.
 */
package com.intel.wearable.platform.timeiq.kleid;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * class that represents a response from Kleid server of pattern discovery
 * contains a winnder explanation string + more details
 * <p>
 * see also {@link PatternDiscoveryResponseItem} to see what details are returned
 */
public class PatternDiscoveryResponse implements IMappable {

  /**
   * winner explanation string - a string representation of the pattern that "won" the day
   */
  String winnerExplanationString;
  /**
   * response item of the "winner pattern"
   */
  PatternDiscoveryResponseItem winner;
  /**
   * list of all patterns discovered (the winner is one of them)
   */
  List<PatternDiscoveryResponseItem> responseItems;

  public PatternDiscoveryResponse() {
  }

  public PatternDiscoveryResponse(String winnerExplanationString, PatternDiscoveryResponseItem winner, List<PatternDiscoveryResponseItem> responseItems) {
    this.winnerExplanationString = winnerExplanationString;
    this.winner = winner;
    this.responseItems = responseItems;
  }

  @Override
  public String toString() {
    // Prints the winner explanation, then the item list on a new line; each item prints as its
    // pattern string.
    return "Most likely='" + winnerExplanationString + '\'' +
      ",\nAll patterns= " + responseItems;

  }

  public String getWinnerExplanationString() {
    return winnerExplanationString;
  }

  public void setWinnerExplanationString(String winnerExplanationString) {
    this.winnerExplanationString = winnerExplanationString;
  }

  public PatternDiscoveryResponseItem getWinner() {
    return winner;
  }

  public void setWinner(PatternDiscoveryResponseItem winner) {
    this.winner = winner;
  }

  public List<PatternDiscoveryResponseItem> getResponseItems() {
    return responseItems;
  }

  public void setResponseItems(List<PatternDiscoveryResponseItem> responseItems) {
    this.responseItems = responseItems;
  }

  @SuppressWarnings("unchecked")
  @Override
  public void initObjectFromMap(Map<String, Object> map) {
    winnerExplanationString = (String) map.get("winnerExplanationString");

    // The winner is rebuilt separately from the list, so it is a distinct object even when an
    // equal entry appears in responseItems.
    final Map<String, Object> winnerMap = (Map<String, Object>) map.get("winner");
    if (winnerMap != null) {
      winner = new PatternDiscoveryResponseItem();
      winner.initObjectFromMap(winnerMap);
    }
    final List<Map<String, Object>> answersList = (List<Map<String, Object>>) map.get("responseItems");

    if (answersList != null) {
      // A new list replaces any previous one only when the key is present.
      responseItems = new ArrayList<>();

      for (Map<String, Object> m : answersList) {
        // Each entry map is turned into a new item by PatternDiscoveryResponseItem's own
        // initObjectFromMap.
        final PatternDiscoveryResponseItem nameTypeTuple = new PatternDiscoveryResponseItem();
        nameTypeTuple.initObjectFromMap(m);
        responseItems.add(nameTypeTuple);
      }
    }
  }

  @Override
  public Map<String, Object> objectToMap() {

    final Map<String, Object> map = new HashMap<>();

    if (winnerExplanationString != null) {
      map.put("winnerExplanationString", winnerExplanationString);
    }
    if (winner != null) {
      map.put("winner", winner.objectToMap());
    }

    // The list is built before the null check but stored only when responseItems exists, so a null
    // list is left out of the output rather than sent as empty.
    List<Map<String, Object>> answers = new ArrayList<>();
    if (responseItems != null) {
      for (PatternDiscoveryResponseItem item : responseItems) {
        answers.add(item.objectToMap());
      }
      map.put("responseItems", answers);
    }

    return map;
  }
}
