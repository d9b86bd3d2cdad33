/*
 * Pairs a priority and display data with the active moments grouped under one interest; Realizer
 * builds one per interest and appends that interest's later moments through addActiveMoment.
 */
package com.intel.wearable.platform.timeiq.momentos.realizer;

import com.intel.wearable.platform.timeiq.momentos.ActiveMoment;
import com.intel.wearable.platform.timeiq.momentos.realizer.displaydata.DisplayData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 *  Realized Data represents the output of realizing a moment to desired format.
 *
 */
public class RealizedData{

    private final List<ActiveMoment> activeMoments;
    private final MomentPriority priority;
    private final DisplayData displayData;

    public RealizedData( ActiveMoment activeMoment, MomentPriority priority, DisplayData displayData) {
        // Copied into an ArrayList because Arrays.asList is fixed-size and addActiveMoment must be
        // able to append.
        this( new ArrayList<>( Arrays.asList(activeMoment)) , priority , displayData);
    }

    public RealizedData(List<ActiveMoment> activeMoments, MomentPriority priority, DisplayData displayData) {
        this.displayData = displayData;
        this.priority = priority;
        // The list is stored as passed, so addActiveMoment appends to the caller's list, which
        // must therefore be modifiable.
        this.activeMoments = activeMoments;
    }

    public List<ActiveMoment> getActiveMoments() {
        // Read-only view; only code in this package can add moments.
        return Collections.unmodifiableList( activeMoments );
    }

    public MomentPriority getPriority() {
        return priority;
    }

    public DisplayData getDisplayData() {
        return displayData;
    }

    void addActiveMoment( ActiveMoment activeMoment) {
        this.activeMoments.add( activeMoment);
    }
}
