/*
 * Maps a ResultCode from the travel-time calculation to the matching alert-termination result, and
 * only two codes have a mapping.
 */
package com.intel.wearable.platform.timeiq.ttlAlerts;

import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.UpdateAlertResultType;

public class ResultEnumConverter {

    public static UpdateAlertResultType convert(ResultCode rC) {
        // Stays null for a null code and for every code other than the two cases below, so callers
        // must handle a null result.
        UpdateAlertResultType result = null;

        if (rC != null) {
            switch (rC) {
                case TTL_IS_OVERDUE:
                    result = UpdateAlertResultType.AlertTerminated_EventIsOverdue;
                    break;
                case TTL_CANNOT_REACH_DESTINATION_IN_TIME:
                    result = UpdateAlertResultType.AlertTerminated_CannotReachDestinationInTime;
                    break;
                default:
                    break;

            }
        }

        return result;
    }
}
