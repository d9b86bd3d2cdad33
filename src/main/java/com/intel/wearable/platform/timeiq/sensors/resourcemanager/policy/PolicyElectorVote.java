/*
 * An elector's answer: allow, disallow, or no preference.
 */
package com.intel.wearable.platform.timeiq.sensors.resourcemanager.policy;

public enum PolicyElectorVote {
    ALLOW,
    DISALLOW,
    DONT_CARE
}
