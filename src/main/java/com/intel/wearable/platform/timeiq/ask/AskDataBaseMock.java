/*
 * Fixed-answer IAskDataBase. getAsk by id and type ignores its arguments and returns whatever
 * setReturnValueFor_getAsk last stored, which is null until it is set. Every other method returns
 * null, so callers must not dereference those results.
 */
package com.intel.wearable.platform.timeiq.ask;

import com.intel.wearable.platform.timeiq.api.ask.AskDataType;
import com.intel.wearable.platform.timeiq.api.ask.IAskDataBase;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;

import java.util.EnumSet;
import java.util.List;

public class AskDataBaseMock implements IAskDataBase {

    ResultData<Ask> getAskRetVal;

    public void setReturnValueFor_getAsk(ResultData<Ask> retVal) {
        getAskRetVal = retVal;
    }

    @Override
    public Result addAsk(Ask ask) {
        return null;
    }

    @Override
    public ResultData<List<Ask>> getAsks(EnumSet<AskDataType> askTypes) {
        return null;
    }

    @Override
    public Result updateAsk(Ask ask) {
        return null;
    }

    @Override
    public ResultData<Ask> getAsk(String id, AskDataType askType) {
        return getAskRetVal;
    }

    @Override
    public ResultData<Ask> getAsk(String ask) {
        return null;
    }

    @Override
    public Result removeAsk(Ask ask) {
        return null;
    }
}
