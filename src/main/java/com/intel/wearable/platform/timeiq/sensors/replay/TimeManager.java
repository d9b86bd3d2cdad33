/*
 * Declares a public class with no fields, constructors or methods.
 */
package com.intel.wearable.platform.timeiq.sensors.replay;

public class TimeManager {
}
