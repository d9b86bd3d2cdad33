/*
 * Registers the ask module's implementations against their interfaces in a ClassFactory, so later
 * resolve calls return these classes. The testing variant runs the general registration first and
 * then adds an SMS parser.
 */
package com.intel.wearable.platform.timeiq.ask.factory;

import com.intel.wearable.platform.timeiq.api.ask.IAskDataBase;
import com.intel.wearable.platform.timeiq.api.ask.IAskFactory;
import com.intel.wearable.platform.timeiq.api.ask.IAskInboundFactory;
import com.intel.wearable.platform.timeiq.api.ask.IAskManager;
import com.intel.wearable.platform.timeiq.api.ask.IAskToSmsParser;
import com.intel.wearable.platform.timeiq.ask.AskDataBase;
import com.intel.wearable.platform.timeiq.ask.AskFactory;
import com.intel.wearable.platform.timeiq.ask.AskInboundFactory;
import com.intel.wearable.platform.timeiq.ask.AskManager;
import com.intel.wearable.platform.timeiq.ask.DefaultAskToSmsParser;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;

public class AskFactoryInitializer {

    /**
     * Maps the factory, database, inbound factory and manager interfaces. It registers no
     * IAskToSmsParser.
     */
    public static void initFactoryGeneral(ClassFactory classFactory){

        classFactory.register(IAskFactory.class, AskFactory.class);
        classFactory.register(IAskDataBase.class, AskDataBase.class);
        classFactory.register(IAskInboundFactory.class, AskInboundFactory.class);
        classFactory.register(IAskManager.class, AskManager.class);



    }

    public static void initFactoryGeneral4Testing(ClassFactory classFactory){
        initFactoryGeneral(classFactory);
        // Registered after the general set, so DefaultAskToSmsParser is resolved for
        // IAskToSmsParser in test setups.
        classFactory.register(IAskToSmsParser.class, DefaultAskToSmsParser.class);

    }


}
