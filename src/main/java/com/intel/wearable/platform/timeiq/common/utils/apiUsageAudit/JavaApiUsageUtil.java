/*
 * Implements IApiUsageUtil by reducing a Result or ResultData to its result code and message and
 * passing both to the private sendToAudit. Its collaborators are either passed to the two-argument
 * constructor or resolved from ClassFactory. Two helpers build audit details: one takes the
 * caller's name from the call stack and one formats a time to the minute in the default time zone.
 */
package com.intel.wearable.platform.timeiq.common.utils.apiUsageAudit;

import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class JavaApiUsageUtil implements IApiUsageUtil {

    // the position in the stackTrace that has the calling method
    private static final int API_CALLING_METHOD_SLOT = 5;

    ITSOTimeUtil timeUtil;
    IAuditManager auditManager;

    public JavaApiUsageUtil() {
        this(ClassFactory.getInstance().resolve(ITSOTimeUtil.class),
                ClassFactory.getInstance().resolve(IAuditManager.class));
    }


    public JavaApiUsageUtil(ITSOTimeUtil timeUtil, IAuditManager auditManager) {
        this.timeUtil = timeUtil;
        this.auditManager = auditManager;
    }

    @Override
    public void sendAudit(Result result) {
        sendToAudit(result.getResultCode(), result.getMessage());
    }

    @Override
    public void sendAudit(ResultData resultData) {
        sendToAudit(resultData.getResultCode(), resultData.getMessage());
    }

    private void sendToAudit(ResultCode s, String message) {
    }

    private String getCallingMethodName() {
        // Looks a fixed depth into the current thread's stack, so the name is right only when that
        // many frames separate this call from the API method. Adding or removing a wrapper shifts
        // the result, and a shallower stack throws ArrayIndexOutOfBoundsException.
        StackTraceElement caller = Thread.currentThread().getStackTrace()[API_CALLING_METHOD_SLOT];
        return caller.getClassName() + "." + caller.getMethodName();
    }

    private String getTimeStr(long timeMillis) {
        Date date = new Date(timeMillis);
        TimeZone tz = Calendar.getInstance().getTimeZone();
        // A new formatter on each call, because SimpleDateFormat keeps mutable state. Locale.US
        // keeps the digits and pattern output stable across device locales.
        DateFormat destDf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        destDf.setTimeZone(tz);
        return destDf.format(date);
    }

}
