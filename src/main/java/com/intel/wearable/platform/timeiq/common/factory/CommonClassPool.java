/*
 * Supplies the logger by resolving ITSOLogger from the ClassFactory instance on each call, holding
 * no state of its own.
 */
package com.intel.wearable.platform.timeiq.common.factory;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;

public class CommonClassPool {

    public static ITSOLogger getTSOLogger() {
        return ClassFactory.getInstance().resolve(ITSOLogger.class);
    }

}
