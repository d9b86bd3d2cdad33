/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.intel.wearable.platform.timeiq.sinc.timeline;

public class TimeLineRoutinesModule {}
