/*
 * Passes each calendar-details call to an injected module and sends the module's result to an
 * audit utility. It then returns that same result to the caller. Every method follows the same
 * order: the module call runs first, so the audit always sees the finished outcome. The two
 * collaborators are held in fields and used by all five methods.
 */
package com.intel.wearable.platform.timeiq.common.calendar;

import com.intel.wearable.platform.timeiq.api.common.calendar.CalendarDetails;
import com.intel.wearable.platform.timeiq.api.common.calendar.ICalendarDetailsProvider;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.apiUsageAudit.IApiUsageUtil;

import java.util.List;

/**
 * <i>Calendar details provider</i> delegates to an {@link ICalendarDetailsProviderModule} and audits every call.
 *
 */
public class CalendarDetailsProvider implements ICalendarDetailsProvider {

    private ICalendarDetailsProviderModule calendarDetailsProviderModule;

    private IApiUsageUtil apiUsageUtil;

    /**
     * Constructor
     */
    public CalendarDetailsProvider() {
        // Gets both collaborators from the class factory and passes them to the checking
        // constructor, so a factory that returns null for either fails at construction.
        this(ClassFactory.getInstance().resolve(ICalendarDetailsProviderModule.class), ClassFactory.getInstance().resolve(IApiUsageUtil.class));
    }

    /**
     * @param calendarDetailsProviderModule - ICalendarDetailsProviderModule implementation.
     * @param apiUsageUtil - IApiUsageUtil implementation.
     */
    public CalendarDetailsProvider(ICalendarDetailsProviderModule calendarDetailsProviderModule, IApiUsageUtil apiUsageUtil) {
        // None of the five methods checks these fields for null, so a missing collaborator is
        // rejected here with IllegalStateException rather than causing a later failure.
        if(calendarDetailsProviderModule == null || apiUsageUtil == null){
            throw new IllegalStateException();
        }
        this.calendarDetailsProviderModule = calendarDetailsProviderModule;
        this.apiUsageUtil = apiUsageUtil;
    }

    @Override
    public ResultData<List<CalendarDetails>> getAvailableCalendars() {
        ResultData<List<CalendarDetails>> result = calendarDetailsProviderModule.getAvailableCalendars();
        // The audit gets the same result object that is returned, after the module has finished,
        // so failed results are audited too.
        apiUsageUtil.sendAudit(result);
        return result;
    }

    @Override
    public ResultData<CalendarDetails> getWriteCalendar() {
        ResultData<CalendarDetails> result = calendarDetailsProviderModule.getWriteCalendar();
        apiUsageUtil.sendAudit(result);
        return result;
    }

    @Override
    public Result setWriteCalendar(String calendarId) {
        // The calendarId, including null or an empty string, goes to the module unchanged; any
        // validation happens there.
        Result result = calendarDetailsProviderModule.setWriteCalendar(calendarId);
        apiUsageUtil.sendAudit(result);
        return result;
    }

    @Override
    public ResultData<List<CalendarDetails>> getReadCalendars() {
        ResultData<List<CalendarDetails>> result = calendarDetailsProviderModule.getReadCalendars();
        apiUsageUtil.sendAudit(result);
        return result;
    }

    @Override
    public Result setReadCalendars(List<String> calendarIds) {
        // The list is passed through unchanged, so the module decides how unknown or duplicate ids
        // are handled.
        Result result = calendarDetailsProviderModule.setReadCalendars(calendarIds);
        apiUsageUtil.sendAudit(result);
        return result;
    }
}
