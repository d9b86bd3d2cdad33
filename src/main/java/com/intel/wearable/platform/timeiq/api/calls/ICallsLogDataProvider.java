/*
 * Read interface over a call log that returns CallData for incoming, outgoing, missed or failed
 * calls between two times. Each kind has an overload that also narrows the results to one phone
 * number.
 */
package com.intel.wearable.platform.timeiq.api.calls;

import com.intel.wearable.platform.timeiq.common.calls.CallData;

import java.util.List;

public interface ICallsLogDataProvider {
    List<CallData> getIncomingCalls(long from, long to);
    List<CallData> getIncomingCalls(long from, long to, String number);
    List<CallData> getOutgoingCalls(long from, long to);
    List<CallData> getOutgoingCalls(long from, long to, String number);
    List<CallData> getMissedCalls(long from, long to);
    List<CallData> getMissedCalls(long from, long to, String number);
    List<CallData> getFailedCalls(long from, long to);
    List<CallData> getFailedCalls(long from, long to, String number);

}
