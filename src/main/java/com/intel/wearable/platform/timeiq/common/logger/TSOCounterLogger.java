package com.intel.wearable.platform.timeiq.common.logger;

/**
 * the TSOCounterLogger is an ITSOLogger implementation to track the calls on the API
 */
public class TSOCounterLogger implements ITSOLogger {

    /**
     * Package-private, so readable directly within this package; monitorCalls has no getter and
     * can only be read this way.
     */
    int iCalls;
    int dCalls;
    int wCalls;
    int wxCalls;
    int monitorCalls;
    int eCalls;
    int exCalls;

    /**
     * @return the number of calls to i()
     */
    public int getICalls() {
        return iCalls;
    }

    /**
     * @return the number of calls to d()
     */
    public int getDCalls() {
        return dCalls;
    }

    /**
     * @return the number of calls to w() with no Throwable parameter
     */
    public int getwCalls() {
        return wCalls;
    }

    /**
     * @return the number of calls to w() with Throwable parameter
     */
    public int getWxCalls() {
        return wxCalls;
    }

    /**
     * @return the number of calls to e() with no Throwable parameter
     */
    public int getECalls() {
        return eCalls;
    }

    /**
     * @return the number of calls to e() with Throwable parameter
     */
    public int getExCalls() {
        return exCalls;
    }

    @Override
    public void i(String className, String msg) {
        // Only counts; arguments are ignored and nothing is written. Behind a composite logger, it
        // counts only calls that passed the level filter.
        iCalls++;
    }

    @Override
    public void d(String className, String msg) {
        dCalls++;
    }

    @Override
    public void w(String className, String msg) {
        wCalls++;
    }

    @Override
    public void w(String className, String msg, Throwable throwable) {
        wxCalls++;
    }

    @Override
    public void monitor(String className, String msg) {
        monitorCalls++;
    }

    @Override
    public void e(String className, String msg) {
        eCalls++;
    }

    @Override
    public void e(String className, String msg, Throwable throwable) {
        exCalls++;
    }

    @Override
    public void resetLog() {
        // Zeroes every counter, including monitorCalls.
        iCalls = 0;
        dCalls = 0;
        wCalls = 0;
        wxCalls = 0;
        monitorCalls = 0;
        eCalls = 0;
        exCalls = 0;
    }
}
