/*
 * Base test case that, after the functional setup, caches the JSON utilities and logger for
 * subclasses.
 */
package com.intel.wearable.platform.timeiq.testing.forTests;

import com.intel.wearable.platform.timeiq.common.externallibs.IJSONUtils;
import com.intel.wearable.platform.timeiq.common.factory.CommonClassPool;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.test.FunctionalTestCase;

public class IMappableTestCase extends FunctionalTestCase {

    protected IJSONUtils m_JSONUtils;
    protected ITSOLogger m_logger;

    @Override
    protected void setUp() throws Exception {
        // super.setUp must run first because it fills the ClassFactory; resolving IJSONUtils
        // before that would find no pool set up.
        super.setUp();
        m_JSONUtils = ClassFactory.getInstance().resolve(IJSONUtils.class);
        m_logger = CommonClassPool.getTSOLogger();

    }
}
