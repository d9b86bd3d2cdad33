package com.intel.wearable.platform.timeiq.common.logger;

/**
 * The SDK's logger: info, debug, warning, error and monitor messages, each under a tag.
 */
public interface ITSOLogger {

    void i(String tag, String message);

    void d(String tag, String message);

    void w(String tag, String message);

    void w(String tag, String message, Throwable throwable);

    void e(String tag, String message);

    void e(String tag, String message, Throwable throwable);

    void monitor(String tag, String message);

    void resetLog();
}
