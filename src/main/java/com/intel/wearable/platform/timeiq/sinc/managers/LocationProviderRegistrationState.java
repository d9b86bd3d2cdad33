/*
 * Names the three registration states of a location provider: unregistered, short or long.
 */
package com.intel.wearable.platform.timeiq.sinc.managers;

public enum LocationProviderRegistrationState {

    UNREGISTERED(),

    REGISTERED_SHORT(),

    REGISTERED_LONG();



    LocationProviderRegistrationState() {

    }
}
