/*
 * Writes every log call to standard output as one timestamped line, with the stack trace of any
 * attached Throwable appended after it. Each level method (i, d, w, monitor, e) forwards to
 * writeToLog with its LOG_LEVEL constant. No level filtering is done. resetLog keeps no state and
 * does nothing.
 */
package com.intel.wearable.platform.timeiq.platform.java.sensors.logger;

import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.logger.LOG_LEVEL;
import com.intel.wearable.platform.timeiq.common.utils.time.DateFormatType;
import com.intel.wearable.platform.timeiq.common.utils.time.PlacesTimeFormatUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Implementation of logger for stdout
 */
public class TSOLoggerStdoutImpl implements ITSOLogger {


    private static final String TAG = TSOLoggerStdoutImpl.class.getSimpleName();


    @Override
    public void resetLog() {
        // no implementation in this logger

    }


    @Override
    public void i(String tag, String message) {
        writeToLog(LOG_LEVEL.INFO, tag, message, null);

    }

    @Override
    public void d(String tag, String message) {
        writeToLog(LOG_LEVEL.DEBUG, tag, message, null);

    }

    @Override
    public void w(String tag, String message) {
        writeToLog(LOG_LEVEL.WARNING, tag, message, null);

    }

    @Override
    public void w(String tag, String message, Throwable tr) {
        writeToLog(LOG_LEVEL.WARNING, tag, message, tr);

    }

    @Override
    public void monitor(String tag, String message) {
        writeToLog(LOG_LEVEL.MONITOR, tag, message, null);

    }

    @Override
    public void e(String tag, String message) {
        writeToLog(LOG_LEVEL.ERROR, tag, message, null);

    }

    @Override
    public void e(String tag, String message, Throwable tr) {
        writeToLog(LOG_LEVEL.ERROR, tag, message, tr);

    }


    /**
     * Builds the text "timestamp, LEVEL , tag : message" plus a newline, and appends the trace
     * when exception is non-null. The parameter holds the level that is printed, not a threshold.
     * Null tag or message are concatenated as the text "null".
     */
    private void writeToLog(LOG_LEVEL minimumLog, String tag, String message, Throwable exception) {

        // The time is read on every call, so each line shows when it was written, not when the
        // event happened.
        String timestamp = PlacesTimeFormatUtil.convertTimeStampToDateString(System.currentTimeMillis(), DateFormatType.TRIMMED);


        StringBuilder sb = new StringBuilder();
        sb.append(timestamp + ", " + minimumLog.toString() + " , " + tag + " : " + message + "\n");
        if (exception != null) {

            // printStackTrace is sent into a StringWriter so the trace becomes part of the same
            // buffered text and is printed in the single println below.
            StringWriter errors = new StringWriter();
            exception.printStackTrace(new PrintWriter(errors));
            errors.toString();
            sb.append("*Exception* : " + errors.toString() + "\n");

        }

        // println adds its own line break after the newline already appended, so each entry ends
        // with a blank line.
        System.out.println(sb);

    }


}
