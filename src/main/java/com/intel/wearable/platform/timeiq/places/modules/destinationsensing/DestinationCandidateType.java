/*
 * Kinds of candidate source; MEETING selects MeetingDestinationCandidate on load.
 */
package com.intel.wearable.platform.timeiq.places.modules.destinationsensing;

public enum DestinationCandidateType {
    MANUAL_PLACE,
    MEETING,
    DETECTED_PLACE,
    SEARCHED_PLACE
}
