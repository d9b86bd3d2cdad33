/*
 * Shared fixed identifiers for asks: two contact-ID strings, and predefined Home and Work places
 * for the receiver, each keyed by a user-defined PlaceID.
 */
package com.intel.wearable.platform.timeiq.api.ask;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SemanticTag;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SourceDataType;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;

public class AskConstants {
  public static final String ASK_SENDER_CONTACT_ID = "-123";
  public static final String ASK_UNKNOWN_CONTACT_ID = "-456";

  /**
   * The PlaceIDs must stay above the places that use them, because static fields initialise in
   * textual order and reordering would pass null.
   */
  public static final PlaceID ASK_RECEIVER_HOME_PLACE_ID = new PlaceID("_ask_receiver_home", SourceDataType.USER_DEFINED);
  public static final PlaceID ASK_RECEIVER_WORK_PLACE_ID = new PlaceID("_ask_receiver_work", SourceDataType.USER_DEFINED);

  /**
   * Only the name, the PlaceID and the semantic tag are set; every other constructor argument is
   * null.
   */
  public static final TSOPlace ASK_RECEIVER_HOME_PLACE = new TSOPlace("Home", null, null, null, ASK_RECEIVER_HOME_PLACE_ID, null, null, null, SemanticTag.PLACE_SEMATIC_HOME, null, null, null, null, null, null, null, null);
  public static final TSOPlace ASK_RECEIVER_WORK_PLACE = new TSOPlace("Work", null, null, null, ASK_RECEIVER_WORK_PLACE_ID, null, null, null, SemanticTag.PLACE_SEMATIC_WORK, null, null, null, null, null, null, null, null);

}
