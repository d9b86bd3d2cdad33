/*
 * Looks up whichever IResolverModule implementation has been registered in the shared ClassFactory
 * instance.
 */
package com.intel.wearable.platform.timeiq.resolver.factory;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.resolver.IResolverModule;

public class ResolverClassPool {

    public static IResolverModule getResolver() {
        return ClassFactory.getInstance().resolve(IResolverModule.class);
    }
}
