/*
 * Produces calendar usage insights about tomorrow's meetings by asking a web service. generateData
 * computes tomorrow's span and fetches calendar events from the events engine on the caller's
 * thread. It then submits startWorkAsync to the insights manager's executor. startWorkAsync builds
 * a request from the events that are not free, skips it if it matches the one already sent that
 * day, posts it, and filters and sorts the returned insights into InsightDataItems. The listener
 * is told only after a successful web call. Other failures clear mData in place without telling
 * it, so setListener must be called before the first successful run.
 */
package com.intel.wearable.platform.timeiq.insights.providers;

import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.events.Availability;
import com.intel.wearable.platform.timeiq.api.events.CalendarEvent;
import com.intel.wearable.platform.timeiq.api.events.IEvent;
import com.intel.wearable.platform.timeiq.api.events.IEventsEngine;
import com.intel.wearable.platform.timeiq.api.events.TSOEventType;
import com.intel.wearable.platform.timeiq.api.events.TSOEventsResponse;
import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.network.http.HttpProviderSettings;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProvider;
import com.intel.wearable.platform.timeiq.common.preferences.IBuildPrefs;
import com.intel.wearable.platform.timeiq.common.protocol.datatypes.calendar.UniqueCalendarEvent;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.insights.CalendarInsightsRequest;
import com.intel.wearable.platform.timeiq.insights.CalendarInsightsResponse;
import com.intel.wearable.platform.timeiq.insights.IInsightsManager;
import com.intel.wearable.platform.timeiq.insights.IInsightsProviderListener;
import com.intel.wearable.platform.timeiq.insights.InsightDataItem;
import com.intel.wearable.platform.timeiq.insights.InsightSourceType;
import com.intel.wearable.platform.timeiq.insights.UBIInsightType;
import com.intel.wearable.platform.timeiq.insights.UserModelInsight;
import com.intel.wearable.platform.timeiq.insights.providers.interfaces.ICalendarUBIInsightsProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * calculate the calendar ubi insights
 */
public class CalendarUBIInsightsProvider implements ICalendarUBIInsightsProvider {
    private static final String TAG = "CalendarUBIInsightsProvider";
    /**
     * Constant gate on the whole web path; if it were false, every run would take the last else
     * branch, clearing mData and logging an events-engine error.
     */
    private static final Boolean ENABLE_UBI = true;
    private ArrayList<InsightDataItem> mData = new ArrayList<>();
    private IInsightsProviderListener mListener;
    private IInsightsManager mInsightsManager;
    private final ITSOLogger mLogger;
    private final IEventsEngine mEventsEngine;
    private final ITSOTimeUtil mTimeUtil;
    private final IHttpProvider mHttpProvider;
    private final IAuthorizationManager mAuthorizationManager;
    private final IBuildPrefs mBuildPrefs;

    /**
     * Together with mLastRequestTime, this remembers a request sent at or after the display hour,
     * so an identical request later the same day is skipped.
     */
    private CalendarInsightsRequest mLastRequest;
    private long mLastRequestTime;

    /**
     * Local hour (16:00) from which insights are added to the result and the sent request is
     * remembered; before it, runs still call the web service but yield no items.
     */
    private final int INSIGHT_BUSY_DAY_SHOW_ROUTINE_FROM_HOUR = 16;

    public CalendarUBIInsightsProvider() {
        ClassFactory classFactory = ClassFactory.getInstance();
        mInsightsManager = classFactory.resolve(IInsightsManager.class);
        mLogger = classFactory.resolve(ITSOLogger.class);
        mEventsEngine = classFactory.resolve(IEventsEngine.class);
        mTimeUtil = classFactory.resolve(ITSOTimeUtil.class);
        mHttpProvider = classFactory.resolve(IHttpProvider.class);
        mAuthorizationManager = classFactory.resolve(IAuthorizationManager.class);
        mBuildPrefs = classFactory.resolve(IBuildPrefs.class);
    }

    /**
     * subscribing to listener to inform the controller when data is changed
     * @param insightsProviderListener the listener
     */
    @Override
    public void setListener(IInsightsProviderListener insightsProviderListener) {
        mListener = insightsProviderListener;
    }

    /**
     * get all insights calculated
     * @return data items
     */
    @Override
    public ArrayList<InsightDataItem> getLatestInsightsData() {
        mLogger.d(TAG, "getLatestInsightsData() called");
        return mData;
    }

    /**
     * main function: start async worker to calculate insights
     */
    @Override
    public void generateData() {
        mLogger.d(TAG, "generateData() called");
        final ArrayList<InsightDataItem> retVal = new ArrayList<>();
        //get the calendar events of tomorrow
        final Calendar tomorrowCalendar = Calendar.getInstance();
        tomorrowCalendar.setTimeInMillis(mTimeUtil.getCurrentTimeMillis());
        tomorrowCalendar.add(Calendar.DAY_OF_YEAR, 1);
        tomorrowCalendar.set(Calendar.HOUR_OF_DAY, 0);
        tomorrowCalendar.set(Calendar.MINUTE, 0);
        tomorrowCalendar.set(Calendar.SECOND, 0);
        final long from = tomorrowCalendar.getTimeInMillis();
        tomorrowCalendar.set(Calendar.HOUR_OF_DAY, 23);
        tomorrowCalendar.set(Calendar.MINUTE, 59);
        tomorrowCalendar.set(Calendar.SECOND, 59);
        final long to = tomorrowCalendar.getTimeInMillis();

        // Events are fetched before submitting, and the runnable captures both this result and
        // retVal; the executor thread only does the request and the filtering.
        final ResultData<TSOEventsResponse> eventsResponseResultData = mEventsEngine.getEventsByDates(TSOEventType.CALENDAR, from, to);
        mLogger.d(TAG, "generateData() called from " + from + " to " + to);
        mInsightsManager.submitToExecutorService(new Runnable() {
            @Override
            public void run() {
                startWorkAsync(retVal, eventsResponseResultData);
            }
        });
    }

    private void startWorkAsync(ArrayList<InsightDataItem> retVal, ResultData<TSOEventsResponse> eventsResponseResultData){
        mLogger.d(TAG, "startWorkAsync() called");
        //set time to have current hour
        Calendar calendar = Calendar.getInstance();
        if(ENABLE_UBI && eventsResponseResultData.isSuccess()) {
            //send request to calendar insights server only when there are events
            if (eventsResponseResultData.getData().getEventsList() != null && eventsResponseResultData.getData().getEventsList().size() > 0) {
                String tsoUrl = HttpProviderSettings.m_TSOCloudCalendarInsightsUrl;
                CalendarInsightsRequest request = generateRequest(eventsResponseResultData);

                //skip the request if it is the same as the last one sent today
                if(mLastRequest != null && mTimeUtil.isInSameDay(mTimeUtil.getCurrentTimeMillis(), mLastRequestTime) && (mLastRequest.getFutureMeetings() == null || mLastRequest.getFutureMeetings().equals(request.getFutureMeetings()))){
                    mLogger.d(TAG, "startWorkAsync() => current request is equal to last request - ignoring the request");
                } else {

                    mLogger.d(TAG, "startWorkAsync() sending request");

                    // Recorded before sending, once insights may be shown that day, so a failed
                    // call still suppresses an identical request later that day.
                    if (calendar.get(Calendar.HOUR_OF_DAY) >= INSIGHT_BUSY_DAY_SHOW_ROUTINE_FROM_HOUR) {
                        mLastRequest = request;
                        mLastRequestTime = mTimeUtil.getCurrentTimeMillis();
                    }

                    // Posts the request to the calendar insights URL and parses the reply as a
                    // CalendarInsightsResponse.
                    ResultData<CalendarInsightsResponse> responseFromWS = mHttpProvider.sendAndReceive(request, CalendarInsightsResponse.class, tsoUrl);

                    if(responseFromWS.isSuccess()){
                        List<UserModelInsight> insights = responseFromWS.getData().getInsights();
                        //sort by UBI type
                        Collections.sort(insights, new Comparator<UserModelInsight>() {
                            @Override
                            public int compare(UserModelInsight lhs, UserModelInsight rhs) {
                                return lhs.getuBIInsightType().compareTo(rhs.getuBIInsightType());
                            }
                        });

                        for (UserModelInsight insight : insights) {

                            // Read again for each insight. When true, every insight type passes;
                            // otherwise only the types allowed by isUBIInsightActive are kept.
                            boolean enableAllInsights = mBuildPrefs.getBoolean("ENABLE_ALL_UBI_INSIGHTS");

                            if (!enableAllInsights) { // In case build flag false and we don't support the insight type, continue
                                if(!isUBIInsightActive(insight)) {
                                    continue;
                                }
                            }

                            //show insights only from the configured hour of the day
                            if (calendar.get(Calendar.HOUR_OF_DAY) < INSIGHT_BUSY_DAY_SHOW_ROUTINE_FROM_HOUR) {
                                continue;
                            }

                            // The id joins the source type, the UBI type and the insight's
                            // original object key with " @ ", so two insight types about the same
                            // event stay distinct.
                            String insightId = getSourceType() + " @ " + insight.getuBIInsightType() + " @ " + insight.getOriginalObjKey();
                            String objectId = null;
                            // A busy-day insight points at tomorrow's earliest event, found by
                            // arrival time, instead of at its own key.
                            if(insight.getuBIInsightType() == UBIInsightType.MORE_MEETINGS_THAN_USUAL) {
                                //calendar insight is Meeting Insights (busy day) - use the first event of the day
                                objectId = getFirstEventId(eventsResponseResultData.getData().getEventsList());
                            } else {
                                // all other insights, just return eventId
                                objectId = insight.getOriginalObjKey();
                            }
                            InsightDataItem item = new InsightDataItem(insightId, objectId, insight, getSourceType(), insight.getInsightActionType());
                            item.setUBIInsightType(insight.getuBIInsightType());
                            retVal.add(item);

                            mLogger.d(TAG, "startWorkAsync() => Item added with id : " + insightId + " and object id " + objectId);
                        }
                        // Replaces the whole list before notifying, so the listener reads the new
                        // items through getLatestInsightsData.
                        mData = retVal;
                        mListener.onProviderUpdated(getSourceType());
                    } else{
                        // clear() empties the existing list object, so a list handed out earlier
                        // by getLatestInsightsData also becomes empty.
                        mData.clear();
                        mLogger.e(TAG, "startWorkAsync() => can't get insights from web service : " + tsoUrl);
                    }
                }
            }
            else{
                mData.clear();
                mLogger.d(TAG, "startWorkAsync() => No calendar events, no need to send request.");
            }
        } else{
            mData.clear();
            mLogger.e(TAG, "startWorkAsync() => can't get events by date from EventsEngine");
        }
        mLogger.d(TAG, "startWorkAsync() ended");
    }

    /**
     * Sorts the given list in place by arrival time and returns the first event's id; the caller
     * only reaches it with a non-empty list. Within one day, the largest arrival difference
     * (86,399,000 ms) fits easily in the int the comparator casts to.
     */
    String getFirstEventId(List<IEvent> events){
        Collections.sort(events, new Comparator<IEvent>() {
            @Override
            public int compare(IEvent lhs, IEvent rhs) {
                return (int)(lhs.getArrivalTime() - rhs.getArrivalTime());
            }
        });

        String firstEventId = events.get(0).getId();
        mLogger.d(TAG, "got first event id for that day " + firstEventId);
        return firstEventId;
    }


    @Override
    public InsightSourceType getSourceType() {
        return InsightSourceType.CalendarUBIInsights;
    }


    /**
     * Builds a request holding only the CALENDAR events whose availability is not AVAILABLE. Each
     * event's end is its arrival plus its duration; for example, arrival 1000 with duration
     * 3600000 gives an end of 3601000. Each kept event gets the event id as its primary key, and
     * the user id comes from the authorization manager.
     */
    private CalendarInsightsRequest generateRequest(ResultData<TSOEventsResponse> eventsResponseResultData){
        mLogger.d(TAG, "generateRequest() called");
        CalendarInsightsRequest request = new CalendarInsightsRequest();

        List<UniqueCalendarEvent> calendarEvents = new ArrayList<UniqueCalendarEvent>();
        for(IEvent iEvent: eventsResponseResultData.getData().getEventsList()){
            // The event-type check guards the cast to CalendarEvent below; other event types are
            // left out of the request.
            if(iEvent.getEventType() == TSOEventType.CALENDAR) {
                CalendarEvent event = (CalendarEvent) iEvent;
                if(event.getAvailability() != Availability.AVAILABLE) { // if not free (really busy, tentative, etc.)
                    UniqueCalendarEvent calendarEvent = new UniqueCalendarEvent(event.getSubject(),
                            event.getArrivalTime(), event.getArrivalTime()+iEvent.getDuration(),
                            event.getOrganizerEmail(),
                            event.getLocationField(),
                            event.getAttendees(),
                            false,
                            event.isAllDayEvent(),
                            event.isRecurrent(),
                            event.getTimeZone(),
                            false);

                    calendarEvent.setPrimaryKey(event.getId());
                    calendarEvents.add(calendarEvent);
                }
            }
        }
        request.setFutureMeetings(calendarEvents);
        request.setUserId(mAuthorizationManager.getUserInfo().getIdentifier());
        return request;
    }

    /**
     * the event engine updated the timeline - initiate async work
     */
    @Override
    public void onSincTimelineCreatedMsg() {
        mLogger.d(TAG, "onSincTimelineCreatedMsg() called");
        generateData();
    }


    /**
     * decide if the insight type is enabled
     */
    private boolean isUBIInsightActive(UserModelInsight insight) {

        UBIInsightType uBIInsightType = insight.getuBIInsightType();
        boolean isUBIInsightActive = false;
        switch (uBIInsightType) {

            case MORE_MEETINGS_THAN_USUAL:
            case OUTSTANDING_PARTICIPANT_OUTSIDE_ORG:
                isUBIInsightActive =  true;
                break;
            case LESS_MEETINGS_THAN_USUAL:
            case OUTSTANDING_PARTICIPANT_UNCOMMON:
            case NON_USUAL_DAY:
            default:
                isUBIInsightActive =  false;
        }

        return isUBIInsightActive;
    }
}
