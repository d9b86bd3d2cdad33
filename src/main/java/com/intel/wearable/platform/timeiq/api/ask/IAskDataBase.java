/*
 * Storage contract for concrete Ask objects: add, fetch by id (optionally limited to one
 * AskDataType), list by a set of data types, update and remove, reporting through Result or
 * ResultData.
 */
package com.intel.wearable.platform.timeiq.api.ask;

import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.ask.Ask;

import java.util.EnumSet;
import java.util.List;

public interface IAskDataBase {
  Result addAsk(Ask ask);

  ResultData<Ask> getAsk(String askId);

  ResultData<Ask> getAsk(String askId, AskDataType dataType);

  ResultData<List<Ask>> getAsks(EnumSet<AskDataType> dataTypes);

  Result removeAsk(Ask ask);

  Result updateAsk(Ask ask);
}
