/*
 * Supplies one elector's vote on the static policy as a PolicyElectorVote.
 */
package com.intel.wearable.platform.timeiq.sensors.resourcemanager.policy;

public interface IPolicyElector {

    PolicyElectorVote getElectorVoteForStaticPolicy();
}
