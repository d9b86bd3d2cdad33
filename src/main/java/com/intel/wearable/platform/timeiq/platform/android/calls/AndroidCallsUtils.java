/*
 * Holds the projection and sort order shared by the call-log queries, and converts the current
 * cursor row into a CallData with a CallState derived from the log's type column.
 */
package com.intel.wearable.platform.timeiq.platform.android.calls;

import android.database.Cursor;
import android.provider.CallLog;

import com.intel.wearable.platform.timeiq.common.calls.CallData;
import com.intel.wearable.platform.timeiq.common.calls.CallState;

public class AndroidCallsUtils {

	/**
	 * createCallDataFromCursor reads each of these four columns by name, so any cursor passed to
	 * it must be queried with at least this projection.
	 */
	public static final String[] SELECTION_PROJECTION = new String[]{CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.TYPE, CallLog.Calls.DURATION};
	/**
	 * Sorting by date descending puts the newest calls first.
	 */
	public static final String SELECT_ORDER = CallLog.Calls.DATE + " DESC";

    public static CallData createCallDataFromCursor(Cursor cursor) {
        String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
        int type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
        long date = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));
        int durationInSeconds = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.DURATION));

        CallState state = convertState(type);

        return new CallData(number, date, state, durationInSeconds);
    }

    /**
     * Only the incoming, outgoing and missed types have their own state; any other type value
     * falls to FAILED.
     */
    private static CallState convertState(int type) {
        CallState state;
        switch (type)
        {
            case CallLog.Calls.INCOMING_TYPE:
            {
                state = CallState.INCOMING;
                break;
            }
            case CallLog.Calls.OUTGOING_TYPE:
            {
                state = CallState.OUTGOING;
                break;
            }
            case CallLog.Calls.MISSED_TYPE:
            {
                state = CallState.MISSED;
                break;
            }
            default:{
                state = CallState.FAILED;
            }
        }
        return state;
    }
}
