/*
 * Registers SuggestionManager as the ISuggestionManager implementation in a ClassFactory; the
 * testing entry point applies the same registration.
 */
package com.intel.wearable.platform.timeiq.suggestions;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;

public class SuggestionsFactoryInitializer {

    public static void initFactoryGeneral(ClassFactory cf) {

        cf.register(ISuggestionManager.class, SuggestionManager.class);
    }

    public static void initFactoryGeneral4Testing(ClassFactory cf) {
        initFactoryGeneral(cf);
    }

}
