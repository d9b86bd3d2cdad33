/*
 * Holds a single provider-name string constant whose value equals its name.
 */
package com.intel.wearable.platform.timeiq.resolver.dataobjects;

public class ResolverProviders {
    public static final String MANUAL = "MANUAL";

}
