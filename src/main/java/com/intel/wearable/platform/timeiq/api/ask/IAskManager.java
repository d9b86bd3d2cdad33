/*
 * Top-level ask contract: lookups by ask id, event id or reminder id, listing filtered by AskType
 * and a set of AskStates, sending, and calls that move an ask through confirm, done, decline,
 * cancel, remove and resend. Every call reports through Result or ResultData.
 */
package com.intel.wearable.platform.timeiq.api.ask;

import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.events.BeEvent;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.triggers.BaseTrigger;

import java.util.Collection;
import java.util.EnumSet;

public interface IAskManager {
  ResultData<IAsk> getAsk(String id, AskDataType dataType);

  ResultData<IAsk> getAsk(String askId);

  ResultData<IAskBe> getAskByEventId(String eventId);

  ResultData<IAskReminder> getAskByReminderId(String reminderId);

  ResultData<Collection<IAsk>> getAsks(AskType askType, EnumSet<AskState> states);

  Result ask(IAsk ask);

  Result confirmAsk(String askId, boolean acceptedByUser);

  /**
   * BE asks can be confirmed with just a place or with a whole BeEvent, while reminder asks are
   * confirmed with a trigger.
   */
  Result confirmAskBe(String askId, boolean acceptedByUser, TSOPlace place);

  Result confirmAskBe(String askId, boolean acceptedByUser, BeEvent event);

  Result confirmAskReminder(String askId, boolean acceptedByUser, BaseTrigger trigger);

  Result doneAsk(String askId, boolean doneByUser);

  Result declineAsk(String askId, boolean declineByUser);

  Result cancelAsk(String askId, boolean byUser);

  Result removeAsk(String askId);

  Result resendFailedAsk(String askId);

  /**
   * Plugs in the parser that renders asks as SMS text.
   */
  void setAskToSmsParser(IAskToSmsParser askToSmsParser);
}
