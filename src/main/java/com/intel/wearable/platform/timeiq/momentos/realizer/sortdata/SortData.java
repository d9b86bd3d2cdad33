/*
 * Bundles what a card sorter needs: the active moment, its display data and a priority, each set
 * through a setter after construction. Getters derive the moment, the interest, their types and
 * the times from the active moment's registered moment. They return null or -1 when no active
 * moment or display data is set. The sort time combines the active start time with the display
 * data's own data time. Subclasses supply a string used to break ties.
 */
package com.intel.wearable.platform.timeiq.momentos.realizer.sortdata;

import com.intel.wearable.platform.timeiq.momentos.ActiveMoment;
import com.intel.wearable.platform.timeiq.momentos.interests.Interest;
import com.intel.wearable.platform.timeiq.momentos.interests.InterestType;
import com.intel.wearable.platform.timeiq.momentos.moments.Moment;
import com.intel.wearable.platform.timeiq.momentos.moments.MomentType;
import com.intel.wearable.platform.timeiq.momentos.realizer.MomentPriority;
import com.intel.wearable.platform.timeiq.momentos.realizer.displaydata.DisplayData;

/**
 * holds data needed by the sorter;
 * the idea is that sorter gets an organized object which contains all needed fields to sort the data
 *
 */
public abstract class SortData {
    private ActiveMoment activeMoment;
    private DisplayData displayData;
    private MomentPriority priority;

    public void setActiveMoment(ActiveMoment activeMoment) {
        this.activeMoment = activeMoment;
    }

    public void setDisplayData(DisplayData displayData) {
        this.displayData = displayData;
    }

    /**
     * Subclasses build this from a fixed text or from fields of their display data. They fall back
     * to an empty string when those fields are missing.
     */
    public abstract String getComparisonBreakerString();

    public ActiveMoment getActiveMoment() {
        return activeMoment;
    }

    public Moment getMoment() {
        Moment returnValue = null;
        if(activeMoment != null){
            // Only the active moment is null-checked, so a set active moment must have a
            // registered moment.
            returnValue = activeMoment.getRegisteredMoment().getMoment();
        }
        return returnValue;
    }

    public DisplayData getDisplayData() {
        return displayData;
    }

    public Interest getInterest(){
        Interest returnValue = null;
        if(activeMoment != null){
            returnValue = activeMoment.getRegisteredMoment().getInterest();
        }
        return returnValue;
    }

    public InterestType getInterestType(){
        return getInterest() != null ? getInterest().getInterestType() : null;
    }

    public MomentType getMomentType() {
        return getMoment() != null ? getMoment().getType() : null;
    }

    /**
     * -1 marks a missing active moment, the same value used for a missing data time.
     */
    public long getRegistrationTime() {
        return activeMoment != null ? activeMoment.getRegisteredMoment().getRegistrationTime() : -1;
    }

    public long getActiveStartTime() {
        return activeMoment != null ? activeMoment.getActiveStartTime() : -1;
    }

    public long getDataTime(){
        return displayData != null ? displayData.getDataTime() : -1;
    }

    /**
     * Example: an active start of 1000 and a newest notification at 1500 give 1500. With no
     * display data the data time is -1, so the active start time wins. If both are missing the
     * result is -1.
     */
    public long getSortTime(){

        /*
         cards are sorted by the later of the active start time and the data timestamp
         */
        return Math.max(getActiveStartTime(), getDataTime());
    }

    public void setPriority(MomentPriority priority) {
        this.priority = priority;
    }

    public MomentPriority getPriority() {
        return priority;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SortData sortData = (SortData) o;

        // Priority is compared with ==, so by reference. The active moment and display data use
        // null-safe equals.
        return !(activeMoment != null ? !activeMoment.equals(sortData.activeMoment) : sortData.activeMoment != null) && !(displayData != null ? !displayData.equals(sortData.displayData) : sortData.displayData != null) && priority == sortData.priority;

    }

    @Override
    public int hashCode() {
        int result = activeMoment != null ? activeMoment.hashCode() : 0;
        result = 31 * result + (displayData != null ? displayData.hashCode() : 0);
        result = 31 * result + (priority != null ? priority.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("SortData{");
        sb.append("activeMoment=").append(activeMoment);
        sb.append(", displayData=").append(displayData);
        sb.append(", priority=").append(priority);
        sb.append('}');
        return sb.toString();
    }
}
