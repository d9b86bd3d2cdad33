/*
 * Static access point that returns whatever IResolverModule ResolverClassPool.getResolver()
 * supplies.
 */
package com.intel.wearable.platform.timeiq.resolver;

import com.intel.wearable.platform.timeiq.resolver.factory.ResolverClassPool;

public class ResolverEngine {
    public static IResolverModule getInstance() {
        return ResolverClassPool.getResolver();
    }
}
