/*
 * A logger that discards every entry and only records, in a public flag, whether either e overload
 * was called.
 */
package com.intel.wearable.platform.timeiq.common.logger;

public class TSOLoggerMock implements ITSOLogger {


    /**
     * Set by either e overload and never cleared by this class.
     */
    public boolean isErrorWritten = false;

    @Override
    public void i(String tag, String message) {
    }

    @Override
    public void d(String tag, String message) {

    }

    @Override
    public void w(String tag, String message) {

    }

    @Override
    public void w(String tag, String message, Throwable throwable) {

    }

    @Override
    public void monitor(String tag, String message) {

    }

    @Override
    public void e(String tag, String message) {
        isErrorWritten = true;
    }

    @Override
    public void e(String tag, String message, Throwable throwable) {
        isErrorWritten = true;
    }

    @Override
    public void resetLog() {

    }
}
