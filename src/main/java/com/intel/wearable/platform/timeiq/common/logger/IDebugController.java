/*
 * Contract for switching the logger between a persisted override level and the build default, and
 * for reporting whether an override is active.
 */
package com.intel.wearable.platform.timeiq.common.logger;

import com.intel.wearable.platform.timeiq.api.common.result.Result;

public interface IDebugController {
    boolean isDebugEnabled();

    boolean isDebugLogLevelEnabled();

    void setCompositeLogger(TSOCompositeLogger tsoCompositeLogger);

    Result overrideMinimalLogLevel(LOG_LEVEL logLevel);

    Result resetMinimalLogLevel();

    Result start();
}
