// Stand-in for the maker's cloud SDK (not served): holds the configuration that the client uses.
package com.intel.wearable.cloudsdk.core;

public class k {

    private static volatile ah s_config = new ah();

    /** sets the configuration built by ah.b() */
    public static void a(ah config) {
        if (config != null) {
            s_config = config;
        }
    }

    static ah config() {
        return s_config;
    }
}
