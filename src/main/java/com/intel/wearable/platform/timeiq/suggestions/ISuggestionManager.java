/*
 * Contract for getting suggestions of chosen types from a timeline, blocking one suggestion by
 * type, short date and ID, and clearing suggestions.
 */
package com.intel.wearable.platform.timeiq.suggestions;

import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLine;

import java.util.EnumSet;
import java.util.List;

public interface ISuggestionManager{
    ResultData<List<BaseSuggestionData>> getSuggestions(ITimeLine timeline, EnumSet<SuggestionType> types);

    Result blockSuggestion(SuggestionType type, Integer shortDate, String ID);

    Result cleanSuggestions();
}
