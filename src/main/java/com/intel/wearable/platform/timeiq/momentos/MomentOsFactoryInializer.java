/*
 * Registers the moment subsystem's implementations with a ClassFactory so that later resolve calls
 * can build them. It has to run before MomentOsInitializer.init, which resolves and starts the
 * notifiers registered here. Interfaces are bound to implementations, such as MomentsRegistry to
 * DaoBasedMomentsRegistry and IRealizer to Realizer, while concrete classes are registered as
 * themselves.
 */
package com.intel.wearable.platform.timeiq.momentos;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.momentos.interests.changenotifiers.MusicPlayerChangeNotifier;
import com.intel.wearable.platform.timeiq.momentos.interests.changenotifiers.WhatsNextChangeNotifier;
import com.intel.wearable.platform.timeiq.momentos.moments.state.MomentStateResolverFactory;
import com.intel.wearable.platform.timeiq.momentos.moments.state.StateResolver;
import com.intel.wearable.platform.timeiq.momentos.realizer.IRealizer;
import com.intel.wearable.platform.timeiq.momentos.realizer.PriorityCalculator;
import com.intel.wearable.platform.timeiq.momentos.realizer.Realizer;
import com.intel.wearable.platform.timeiq.momentos.registry.DaoBasedMomentsRegistry;
import com.intel.wearable.platform.timeiq.momentos.registry.MomentsRegistry;

public class MomentOsFactoryInializer {

    public static void initFactoryGeneral(ClassFactory classFactory) {
        // ActiveMomentsProvider's factory constructor resolves MomentsRegistry and StateResolver,
        // so both must be registered before that provider is resolved.
        classFactory.register(MomentsRegistry.class, DaoBasedMomentsRegistry.class);

        classFactory.register(PriorityCalculator.class, PriorityCalculator.class)
                .asMultiInstance();

        classFactory.register(IRealizer.class, Realizer.class).asMultiInstance();

        classFactory.register(ActiveMomentsProvider.class).asMultiInstance();


        classFactory.register(MomentStateResolverFactory.class).asMultiInstance();
        classFactory.register(StateResolver.class).asMultiInstance();
        classFactory.register(MomentStateResolverFactory.class).asMultiInstance();

        // change notifiers
        classFactory.register(WhatsNextChangeNotifier.class);
        // The notifiers here are registered without asMultiInstance, unlike the providers and
        // resolvers above.
        classFactory.register(MusicPlayerChangeNotifier.class);

        // This is the notifier that MomentOsInitializer resolves and starts last.
        classFactory.register(ActiveMomentsNotifier.class);

    }
}
