/*
 * Chooses which class the ClassFactory returns for IResolverModule: ResolverModule for normal use,
 * or ResolverModuleStub for testing. ResolverClassPool.getResolver resolves that same interface
 * key, so one of these registrations is what it later depends on.
 */
package com.intel.wearable.platform.timeiq.resolver.factory;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.resolver.IResolverModule;
import com.intel.wearable.platform.timeiq.resolver.ResolverModule;
import com.intel.wearable.platform.timeiq.resolver.ResolverModuleStub;

public class ResolverFactoryInitializer {


    public static void initFactoryGeneral(ClassFactory classFactory) {
        classFactory.register(IResolverModule.class, ResolverModule.class);
  }



    public static void initFactoryGeneral4Testing(ClassFactory classFactory)
    {
        classFactory.register(IResolverModule.class, ResolverModuleStub .class);
    }
}
