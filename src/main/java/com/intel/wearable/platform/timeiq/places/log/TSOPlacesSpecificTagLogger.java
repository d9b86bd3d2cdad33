/*
 * Prints log messages to standard output, but only while logging is on and only for tags chosen at
 * construction. Every level method (i, d, w, e, monitor) goes through one shared gate, so the tag
 * decides what is shown, not the level.
 */
package com.intel.wearable.platform.timeiq.places.log;

import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * this logger is used for local only logging for specific tags.
 */
public class TSOPlacesSpecificTagLogger implements ITSOLogger {

    private boolean loggingMode;
    /**
     * Null lets every non-null tag pass. An empty set, which is what calling the constructor with
     * no tag arguments produces, filters everything out.
     */
    private final Set<String> tags;

    public TSOPlacesSpecificTagLogger(boolean loggingMode, String... tags) {
        this.loggingMode = loggingMode;
        if (tags == null) {
            this.tags = null;
        } else {
            this.tags = new HashSet<>(Arrays.asList(tags));
        }
    }

    public void setLoggingMode(boolean loggingMode) {
        this.loggingMode = loggingMode;
    }

    /**
     * Only the message text is printed; the tag is used for filtering and does not appear in the
     * output.
     */
    private void writeToLog(String tag, String msg) {
        if (!loggingMode || filterOut(tag)) {
            return;
        }
        System.out.println(msg);
    }


    @Override
    public void i(String tag, String msg) {
        writeToLog(tag, msg);
    }

    @Override
    public void d(String tag, String msg) {
        writeToLog(tag, msg);
    }

    @Override
    public void w(String tag, String msg) {
        writeToLog(tag, msg);
    }

    @Override
    public void w(String tag, String msg, Throwable error) {
      writeToLog(tag, msg);
    }

    @Override
    public void monitor(String tag, String msg) {
        writeToLog(tag, msg);
    }

    @Override
    public void e(String tag, String msg) {
        writeToLog(tag, msg);
    }

    @Override
    public void e(String tag, String msg, Throwable error) {
        writeToLog(tag, msg);
    }

    @Override
    public void resetLog() {

    }

    private boolean filterOut(String tag) {
        return tag == null || (tags != null && !tags.contains(tag));

    }
}
