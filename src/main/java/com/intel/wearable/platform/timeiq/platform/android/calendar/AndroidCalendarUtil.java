/*
 * Reads every calendar row from the Android Calendar provider and wraps each one as an
 * AndroidCalendar, returning them in a new list. No query is made when the calendar mandatory
 * permissions are missing; the list is returned empty. A null cursor is logged and also gives an
 * empty list.
 */
package com.intel.wearable.platform.timeiq.platform.android.calendar;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.intel.wearable.platform.timeiq.api.common.calendar.CalendarDetails;
import com.intel.wearable.platform.timeiq.common.calendar.ICalendar;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.permissions.IPermissionsManager;

import java.util.ArrayList;
import java.util.List;

public class AndroidCalendarUtil {
	
	private static final String TAG = AndroidCalendarUtil.class.getSimpleName();
	
	
	/**
	 * contextObject must be an Android Context or the cast throws ClassCastException; each call
	 * builds a fresh list and a fresh AndroidCalendar per row.
	 */
	public static List<ICalendar> getAllAvailableCalendars(Object contextObject)
	{
		Context context = (Context) contextObject;
		List<ICalendar> calendarsToReturn = new ArrayList<>();
		// return empty list if there are no calendar mandatory permissions.
		if (!ClassFactory.getInstance().resolve(IPermissionsManager.class).isCalendarMandatoryPermissionsGranted()) {
			return calendarsToReturn;
		}
		
		ContentResolver cr = context.getContentResolver();
		Uri uri = CalendarContract.Calendars.CONTENT_URI; 

	    // Columns are later looked up by name through getColumnIndex, so their order here does not
	    // matter.
	    String[] COLUMNS = new String[]{
	    	CalendarContract.Calendars._ID,
    	    CalendarContract.Calendars.ACCOUNT_NAME,
    	    CalendarContract.Calendars.NAME,
    	    CalendarContract.Calendars.OWNER_ACCOUNT,
    	    CalendarContract.Calendars.ACCOUNT_TYPE,
    	    CalendarContract.Calendars.CALENDAR_DISPLAY_NAME
	    };	
	    Cursor managedCursor = null;
	    try {
	    	// No selection and no sort order, so every calendar the provider exposes is returned,
	    	// in the provider's default order.
	    	managedCursor = cr.query(uri, COLUMNS, null, null, null);
		    if (managedCursor!=null)
		    {
		    	
				while (managedCursor.moveToNext()) {
		
					String callCalendarId     = managedCursor.getString(managedCursor.getColumnIndex(CalendarContract.Calendars._ID));
					String callCalendarName   = managedCursor.getString(managedCursor.getColumnIndex(CalendarContract.Calendars.NAME));
					String callDisplayName = managedCursor.getString(managedCursor.getColumnIndex(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME));
					String accountName        = managedCursor.getString(managedCursor.getColumnIndex(CalendarContract.Calendars.ACCOUNT_NAME));
					String accountType       = managedCursor.getString(managedCursor.getColumnIndex(CalendarContract.Calendars.ACCOUNT_TYPE));
		
					// Fallback: when NAME is null or empty the display name is used instead, which
					// may itself be null.
					if (callCalendarName == null || callCalendarName.isEmpty())
					{
						TSOLogger.get().d(TAG, "Calendar "+callCalendarId+" name is empty, using Display name: "+ callDisplayName);
						callCalendarName = callDisplayName;
					}

					TSOLogger.get().d(TAG, "Calendar found with the following params: calendarId: " + callCalendarId + " calendarName: " + callCalendarName + " accountName: " + accountName +
							" accountType: " + accountType);
					// The account name and type travel with the id so calendars from different
					// accounts with the same name stay distinguishable.
					CalendarDetails calendarDetails = new CalendarDetails(callCalendarId, callCalendarName, accountName, accountType);
		            AndroidCalendar calendar = new AndroidCalendar(context, calendarDetails);
		            calendarsToReturn.add(calendar);
		        }
		    }
		    else
		    {
		    	TSOLogger.get().e(TAG, "Got null on cursor with uri: "+uri);
		    }
	    }
	    finally {
	    	// Closing in finally releases the cursor even if building a calendar throws midway
	    	// through the loop.
	    	if (managedCursor!=null) {
	    		managedCursor.close();
	    	}
	    }
	    
	    
	    return calendarsToReturn;
	    
	}
}
