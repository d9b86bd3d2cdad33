/*
 * Declares a class with no fields, constructors or methods.
 */
package com.intel.wearable.platform.timeiq.ask;

public class K2KTimeSlotCoordinator {
}
