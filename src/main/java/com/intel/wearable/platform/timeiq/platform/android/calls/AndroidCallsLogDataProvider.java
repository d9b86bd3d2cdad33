/*
 * Answers time-range queries over the device call log, filtered by call type and optionally by
 * number. Each public method builds an SQL selection string and hands it to getCallsUsingSelect.
 * That method runs the selection against CallLog.Calls, turns every row into a CallData through
 * AndroidCallsUtils, and keeps the rows newest first. The number-filtered variants for incoming
 * and outgoing calls throw UnsupportedOperationException instead of querying.
 */
package com.intel.wearable.platform.timeiq.platform.android.calls;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import com.intel.wearable.platform.timeiq.api.calls.ICallsLogDataProvider;
import com.intel.wearable.platform.timeiq.common.calls.CallData;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;

import java.util.ArrayList;
import java.util.List;

public class AndroidCallsLogDataProvider implements ICallsLogDataProvider {

    private static final String TAG = "AndroidCallsLogDataProvider";
    private Context context;

    public AndroidCallsLogDataProvider() {
        // The context is resolved once at construction, so IPlatformServices must already be
        // registered with the ClassFactory.
        context = (Context) ClassFactory.getInstance().resolve(IPlatformServices.class).getContext();
    }

    @Override
    public List<CallData> getMissedCalls(long timeFrom, long timeTo) {
        // Both bounds are inclusive and are concatenated as numbers into the selection. For
        // example, timeFrom 1000 and timeTo 5000 produce "( date >= 1000 AND date <= 5000 AND type
        // = <MISSED_TYPE> )".
        String selectQuery = "( " + CallLog.Calls.DATE + " >= " + timeFrom + " AND " + CallLog.Calls.DATE + " <= " + timeTo + " AND " + CallLog.Calls.TYPE + " = " + CallLog.Calls.MISSED_TYPE + " )";

        return getCallsUsingSelect(selectQuery, null);
    }

    @Override
    public List<CallData> getMissedCalls(long timeFrom, long timeTo, String number) {
        String selectQuery = "( " + CallLog.Calls.DATE + " >= " + timeFrom + " AND " + CallLog.Calls.DATE + " <= " + timeTo + " AND " + CallLog.Calls.TYPE + " = " + CallLog.Calls.MISSED_TYPE + " AND " + CallLog.Calls.NUMBER +" LIKE ? )";

        // The number is passed as a bound argument wrapped in %, so LIKE matches any stored number
        // containing it; "555" matches "+15551234". A null number becomes the literal text
        // "%null%".
        return getCallsUsingSelect(selectQuery, new String[]{"%" + number + "%"});
    }

    @Override
    public List<CallData> getFailedCalls(long timeFrom, long timeTo) {
        // A failed call here means an outgoing entry whose duration is exactly zero seconds, not a
        // separate call-log type.
        String selectQuery = "( " + CallLog.Calls.DATE + " >= " + timeFrom + " AND " + CallLog.Calls.DATE + " <= " + timeTo + " AND " + CallLog.Calls.TYPE + " = " + CallLog.Calls.OUTGOING_TYPE + " AND " + CallLog.Calls.DURATION + " = 0 )";

        return getCallsUsingSelect(selectQuery, null);
    }

    @Override
    public List<CallData> getFailedCalls(long timeFrom, long timeTo, String number) {
        // Same rule as the range-only variant, narrowed to numbers containing the given text
        // through the bound LIKE argument.
        String selectQuery = "( " + CallLog.Calls.DATE + " >= " + timeFrom + " AND " + CallLog.Calls.DATE + " <= " + timeTo + " AND " + CallLog.Calls.TYPE + " = " + CallLog.Calls.OUTGOING_TYPE + " AND " + CallLog.Calls.DURATION + " = 0 " + " AND " + CallLog.Calls.NUMBER +" LIKE ?)";

        return getCallsUsingSelect(selectQuery, new String[]{"%" + number + "%"});
    }

    @Override
    public List<CallData> getIncomingCalls(long timeFrom, long timeTo) {
        String selectQuery = "( " + CallLog.Calls.DATE + " >= " + timeFrom + " AND " + CallLog.Calls.DATE + " <= " + timeTo + " AND " + CallLog.Calls.TYPE + " = " + CallLog.Calls.INCOMING_TYPE + " )";

        return getCallsUsingSelect(selectQuery, null);
    }


    @Override
    public List<CallData> getIncomingCalls(long timeFrom, long timeTo, String number) {
        // Callers must not use the number filter for incoming calls; it always throws.
        throw new UnsupportedOperationException("Currently not implemented");
    }

    @Override
    public List<CallData> getOutgoingCalls(long timeFrom, long timeTo) {
        String selectQuery = "( " + CallLog.Calls.DATE + " >= " + timeFrom + " AND " + CallLog.Calls.DATE + " <= " + timeTo + " AND " + CallLog.Calls.TYPE + " = " + CallLog.Calls.OUTGOING_TYPE + " )";

        return getCallsUsingSelect(selectQuery, null);
    }

    @Override
    public List<CallData> getOutgoingCalls(long timeFrom, long timeTo, String number) {
        throw new UnsupportedOperationException("Currently not implemented");
    }

    /**
     * The result is never null: it is empty when nothing matches or when the cursor is null.
     */
    private List<CallData> getCallsUsingSelect(String selectQuery, String[] selectionArgs) {
        List<CallData> callDatas = new ArrayList<>();
        Cursor managedCursor = null;
        try {
            managedCursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                    AndroidCallsUtils.SELECTION_PROJECTION, selectQuery, selectionArgs, AndroidCallsUtils.SELECT_ORDER);

			// A null cursor is only logged as a warning, and an empty list is returned.
			if (managedCursor!=null)
			{
	            while (managedCursor.moveToNext()) {
	                CallData callData = AndroidCallsUtils.createCallDataFromCursor(managedCursor);
	                callDatas.add(callData);
	            }
			}
			else
			{
				TSOLogger.get().w(TAG, "Got null cursor when query calls with selection: "+selectQuery);
			}

        } finally {
            // The cursor is closed in finally so it is released even if row conversion throws.
            if (managedCursor != null) {
                managedCursor.close();
            }
        }

        return callDatas;
    }
}
